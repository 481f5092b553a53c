/*
 * Lists settings rows grouped into sections for a PinnedHeaderListView. The map's sections are
 * flattened, in the LinkedHashMap's iteration order, into one range of positions, so getCount,
 * getItem and locateSection all walk the sections and subtract each section's size. getView builds
 * each row from its ListItem: it shows the section title on a section's first row, hides the
 * divider after the last row of every section but the final one, and fills in the name, address,
 * checkbox and status. A tap on a row reaches that item's own ItemClickListener through the row's
 * tag.
 */
package com.galmetia.smartclient.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CheckBox;
import com.galmetia.smartclient.control.FlatButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

public class ScooterListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
	private LinkedHashMap<String, ArrayList<ListItem>> sections;
	/**
	 * Scratch buffer that locateSection fills on each getView call and later calls overwrite, so
	 * rows must be bound one at a time.
	 */
	private int positionInfo[] = new int[3];
	private View.OnClickListener clickListener;
	/**
	 * One row of the list. The factories store title upper-cased, so they need a non-null title.
	 */
	public static class ListItem {
		public int id;
		public String title; // section header
		public String name;
		String address;
		/**
		 * Colour resource used only for the address text; setColorRes changes it.
		 */
		int colorRes = R.color.text_color_grey;
		boolean hasCheckBox; // show checkbox
		boolean hasStatus;   // show statusText
		boolean checked;
		boolean hasIndicator;// show indicator at right-hand
		ItemClickListener itemClickListener;

		public String statusText;


		void setColorRes(int id) {
			colorRes = id;
		}

		/**
		 * Row that shows the right-hand indicator together with statusText, and has no checkbox.
		 */
		public static ListItem createWithIndicator(int id, String title,
												   String name, String address,
												   String statusText,
												   ItemClickListener listener) {

			ListItem item = new ListItem();
			item.id = id;
			item.title = title.toUpperCase();
			item.name = name;
			item.address = address;
			item.statusText = statusText;
			item.hasCheckBox = false;
			item.checked = false;
			item.hasIndicator = true;
			item.itemClickListener = listener;

			return item;
		}

		/**
		 * statusColor becomes hasStatus, which decides whether statusText is shown; when it is
		 * false the text is kept but stays hidden.
		 */
		public static ListItem createWithStatus(int id, String title, String name,
												String address, String statusText,
												boolean statusColor,
												ItemClickListener listener) {
			ListItem item = new ListItem();
			item.id = id;
			item.title = title.toUpperCase();
			item.name = name;
			item.address = address;

			item.hasCheckBox = false;
			item.checked = false;
			item.hasIndicator = false;
			item.itemClickListener = null;

			item.statusText = statusText;
			item.hasStatus = statusColor;
			item.itemClickListener = listener;

			return item;
		}

		/**
		 * A resource id of 0 stands for no text: that field becomes null, and getView hides it.
		 */
		public static ListItem createWithResources(Context context, int id, String title,
				int nameId,
				int addressId,
				boolean hasCheckBox,
				boolean checked, ItemClickListener listener) {
			Resources res = context.getResources();
			String name = nameId == 0 ? null : res.getString(nameId);
			String address = addressId == 0 ? null : res.getString(addressId);

			return create(context, id, title, name, address, hasCheckBox, checked,
					listener);
		}

		/**
		 * Here the name comes as text and the address from a resource, where 0 means none;
		 * statusText is left unset.
		 */
		public static ListItem createWithStatusResource(Context context, int id, String title,
											String name,
											int addressId,
											boolean hasCheckBox,
											boolean checked, ItemClickListener listener) {
			Resources res = context.getResources();
			String address = addressId == 0 ? null : res.getString(addressId);
			return create(context, id, title, name, address, hasCheckBox, checked,
					listener);
		}

		public static ListItem create(Context context, int id, String title,
									  String name,
									  String address,
									  boolean hasCheckBox,
									  boolean checked, ItemClickListener listener) {
			ListItem item = new ListItem();
			item.id = id;
			item.title = title.toUpperCase();
			item.name = name;
			item.address = address;
			item.hasCheckBox = hasCheckBox;
			item.checked = checked;
			item.hasIndicator = false;
			item.itemClickListener = listener;

			return item;

		}



	}

	public interface ItemClickListener {
		void onItemClick(View v, ListItem i);
	}

	public ScooterListAdapter(Context context, LinkedHashMap<String, ArrayList<ListItem>> sections) {
		this.sections = sections;
		// All rows share this one click listener. A row finds its ListItem in the tag that getView
		// sets, and a view whose tag is not a ListItem is ignored.
		clickListener = (View v) -> {
			if(!(v.getTag() instanceof ScooterListAdapter.ListItem))
				return;
			ScooterListAdapter.ListItem item = (ScooterListAdapter.ListItem)v.getTag();
			if (item.itemClickListener != null)
				item.itemClickListener.onItemClick(v, item);
		};
	}

	// result: [position in section, section size, section index]
	private void locateSection(int position, int result[]) {

		// With sections of sizes 2 and 3, position 3 skips the first section (3 - 2 = 1) and ends
		// as [1, 3, 1]. A position at or past the total sets -1 in the first two slots and leaves
		// result[2] as it was.
		int secPos = 0;
		Iterator<ArrayList<ListItem>> i = sections.values().iterator();
		while (i.hasNext()) {
			ArrayList<ListItem> array = i.next();

			if (position >= array.size()) {
				position -= array.size();
				secPos += 1;
				continue;
			}

			result[0] = position;
			result[1] = array.size();
			result[2] = secPos;
			return;
		}
		result[0] = result[1] = -1;
	}


	/**
	 * Returns the first item with this id, searching in section order, or null when none has it.
	 */
	ListItem findItemById(int id) {
		Iterator<ArrayList<ListItem>> secIter = sections.values().iterator();
		while (secIter.hasNext()) {
			ArrayList<ListItem> secList = secIter.next();
			for (ListItem i : secList)
				if (i.id == id)
					return i;
		}
		return null;
	}

	@Override
	public int getCount() {
		int walkCount = 0;

		for (ArrayList<ListItem> array : sections.values()) {
			walkCount += array.size();
		}

		return walkCount;
	}


	@Override
	public Object getItem(int position) {
		// Uses the same flattening as locateSection and returns null past the last item.
		for (ArrayList<ListItem> array : sections.values()) {
			if (position < array.size()) {
				return array.get(position);
			}

			position -= array.size();
		}

		return null;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {

	}

	@Override
	public int getPinnedHeaderState(int section) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// A new row is inflated on every call and convertView is never reused, so nothing from an
		// earlier row carries over.
		View v = inflater.inflate(R.layout.setting_item, parent, false);
		ListItem item = (ListItem)getItem(position);

		locateSection(position, positionInfo);

		View sectionHead = v.findViewById(R.id.list_header_container);
		View divider = v.findViewById(R.id.list_divider);
		divider.setVisibility(View.VISIBLE);
		if (positionInfo[0] == 0) { // first item of a section, show header
			sectionHead.setVisibility(View.VISIBLE);

			FlatButton headerTitle = (FlatButton)v.findViewById(R.id.list_header_title);
			headerTitle.setText(item.title);
		} else {
			sectionHead.setVisibility(View.GONE);
		}
		// With sections of sizes 2 and 3, position 1 ends the first section and loses its divider,
		// while position 4 ends the final section and keeps its divider.
		if (positionInfo[2] < sections.values().size() - 1) {
			if (positionInfo[0] == positionInfo[1] - 1) {
				divider.setVisibility(View.GONE);
			}
		}
		String text;
		FlatButton infoText = (FlatButton)v.findViewById(R.id.name);
		text = item.name;
		if (text != null && text.length() > 0) {
			infoText.setText(item.name);
		}
		else {
			infoText.setVisibility(View.GONE);
		}


		infoText = (FlatButton)v.findViewById(R.id.address);
		text = item.address;
		if (text != null && text.length() > 0) {
			infoText.setText(item.address);
			infoText.setTextColor(parent.getContext().getResources().getColor(item.colorRes));
		}
		else {
			// Without an address the name may wrap to two lines, and its height follows the text.
			infoText.setVisibility(View.GONE);
			infoText = (FlatButton)v.findViewById(R.id.name);

			infoText.setMaxLines(2);
			ViewGroup.LayoutParams params = infoText.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			infoText.setLayoutParams(params);
		}



		if (item.hasCheckBox) {
			CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);
			cb.setVisibility(View.VISIBLE);
			cb.setCheck(item.checked);
		}
		// The indicator case is checked first, so an item with hasIndicator shows both the
		// indicator and the status even when hasStatus is false.
		if (item.hasIndicator) {
			v.findViewById(R.id.right_indicator).setVisibility(View.VISIBLE);
			FlatButton status = (FlatButton)v.findViewById(R.id.status_text);
			status.setVisibility(View.VISIBLE);

			status.setText(item.statusText);

		}
		else if(item.hasStatus){
			FlatButton status = (FlatButton)v.findViewById(R.id.status_text);
			status.setVisibility(View.VISIBLE);
			status.setText(item.statusText);
		}
		// The tag and the listener go on layout_root, which is where the shared click listener
		// reads the item back.
		View layoutRoot = v.findViewById(R.id.layout_root);
		layoutRoot.setTag(item);
		layoutRoot.setOnClickListener(clickListener);

		return v;
	}

}
