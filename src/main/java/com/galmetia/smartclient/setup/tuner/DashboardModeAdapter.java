package com.galmetia.smartclient.setup.tuner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.galmetia.smartclient.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Pager adapter for the cards of a tuner's EdgeViewPager: dashboard modes, turn-assist modes,
 * sound and light themes, tyre sizes. A card shows its picture or subtitle, its title and a
 * "new" mark; the selected card is highlighted and a card that is not selectable is dimmed.
 * A tap (selectItem) asks the listener whether the card may be chosen, reports it, then marks it
 * as selected.
 */
public class DashboardModeAdapter extends PagerAdapter {

    public interface ModeItemListener {
        boolean canSelect(int index);

        /**
         * Called before the selection moves, so getSelectedIndex() still gives the card selected
         * before the tap.
         */
        void onItemClicked(int index);
    }

    public static class PatternItem {
        public String title;
        public String subtitle;
        public int drawableResId;
        /** What the card stands for (a mode, a tyre size ...), as given to addItem. */
        public Object value;
        /** Shows the "new" mark until the user picks the card. */
        public boolean active;
        /** False while the item is not ready (e.g. theme files still downloading). */
        public boolean selectable = true;
    }

    private final ArrayList<PatternItem> items = new ArrayList<>();
    private int selectedIndex = -1;
    private ModeItemListener listener;

    public void addItem(String title, int drawableResId, Object value) {
        PatternItem item = new PatternItem();
        item.title = title;
        item.drawableResId = drawableResId;
        item.value = value;
        items.add(item);
    }

    public void addItem(String title, String subtitle, boolean active, boolean selectable) {
        PatternItem item = new PatternItem();
        item.title = title;
        // subtitle is the path of the theme's downloaded text file; the card shows its text.
        String text = null;
        if (subtitle != null) {
            try {
                text = FilesKt.readText(new File(subtitle), Charsets.UTF_8);
            } catch (Exception e) {
                // The file is missing or not written yet: the card shows no text.
            }
        }
        item.subtitle = text;
        item.active = active;
        item.selectable = selectable;
        items.add(item);
    }

    public PatternItem getItem(int index) {
        return items.get(index);
    }

    public void clearItems() {
        items.clear();
        selectedIndex = -1;
    }

    public void setItemListener(ModeItemListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Marks a card as selected without asking or telling the listener, e.g. from the scooter's
     * current setting.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * A user's pick: ignored for an unknown or unselectable card, or when the listener refuses.
     */
    public void selectItem(int index) {
        if (index < 0 || index >= items.size() || !items.get(index).selectable) {
            return;
        }
        if (listener != null) {
            if (!listener.canSelect(index)) {
                return;
            }
            listener.onItemClicked(index);
        }
        setSelectedIndex(index);
    }

    public void release() {
        listener = null;
        items.clear();
        selectedIndex = -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Cards are rebuilt on every notifyDataSetChanged, so a changed selection or mark shows at
     * once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        PatternItem item = items.get(position);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedIndex ? R.color.tuner_card_selected : R.color.tuner_card_normal));
        card.setAlpha(item.selectable ? 1f : 0.5f);
        int words = ContextCompat.getColor(context, R.color.tuner_card_text);

        if (item.drawableResId != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(item.drawableResId);
            card.addView(image);
        }
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText(item.title);
        title.setTextColor(words);
        card.addView(title);
        if (item.subtitle != null) {
            TextView subtitle = new TextView(context);
            subtitle.setGravity(Gravity.CENTER);
            subtitle.setText(item.subtitle);
            subtitle.setTextColor(words);
            card.addView(subtitle);
        }
        if (item.active) {
            TextView mark = new TextView(context);
            mark.setGravity(Gravity.CENTER);
            mark.setText(R.string.tuner_card_new);
            mark.setTextColor(words);
            card.addView(mark);
        }

        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
