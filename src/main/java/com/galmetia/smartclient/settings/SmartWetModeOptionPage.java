/*
 * Shows a two-row list for the smart wet mode reminder and stores the choice in app config. A
 * stored option of 0 selects the first row, and any other value selects the second. Tapping a row
 * writes 0 or 1 according to its label, moves the check mark, and, if the second row is chosen
 * while system notifications are off, opens a dialog leading to notification settings. The adapter
 * draws the check image only on the selected row.
 */
package com.galmetia.smartclient.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLog;

public class SmartWetModeOptionPage extends HostedFragment{

    private ListView listView;
    private OptionAdapter adapter;

    /**
     * If the layout has its own action bar, it is titled and its back button triggers the
     * activity's back press, and the shared bar is hidden. Otherwise the shared bar is retitled,
     * and errors are logged.
     */
    private void initActionBar(View v) {
        try {
            ActionBar bar = (ActionBar) v.findViewById(R.id.settings_action_bar);
            if (bar != null) {

                AppLog.debug("SmartWetModeOptionPage onCreateView: settings_action_bar init");

                bar.setTitleScene(getResources().getString(R.string.settings_smart_wet_mode_app_notification), 2, -1, false);
                bar.setMenuMode(2);

                bar.setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLog.debug("SmartWetModeOptionPage settings_action_bar:onClick(to SettingsPage)");
                        getActivity().onBackPressed();
                    }
                });


                ActionBar.getInstance().hide();
            } else {
                ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_smart_wet_mode_app_notification), 2, -1, false);
                ActionBar.getInstance().setMenuMode(2);
            }

        } catch (Exception e) {
            AppLog.error("SmartWetModeOptionPage onCreateView: initActionBar()" + e + "," + Utils.getStackTrace(e));
        }

    }


    public static SmartWetModeOptionPage newInstance() {
        return new SmartWetModeOptionPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);

        View rootView = inflater.inflate(R.layout.smart_wet_mode_opt_page, container, false);
        initActionBar(rootView);

        listView = (ListView)rootView.findViewById(R.id.smart_wet_opt_list);

        ArrayList<OptionItem> items = new ArrayList<>();

        items.add(new OptionItem(R.string.settings_smart_wet_mode_reminder_everytime));
        items.add(new OptionItem(R.string.settings_smart_wet_mode_reminder_never));

        int option = AppConfig.getInstance().getSmartWetModeOption();
        // For example, a stored 1 or 2 both select index 1; only 0 selects index 0.
        int selectedIndex = (option != 0) ? 1 : 0;

        adapter = new OptionAdapter(host, items);
        adapter.setSelectedIndex(selectedIndex);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Config is written by matching the row's label resource, while the highlight uses
                // the position, so the two agree only while the rows stay in this order.
                OptionItem item = adapter.getItem(position);

                int itemSelected = 0;
                if(item.labelRes == R.string.settings_smart_wet_mode_reminder_everytime){
                    AppConfig.getInstance().setSmartWetModeOption(0);
                }else if(item.labelRes == R.string.settings_smart_wet_mode_reminder_never){
                    AppConfig.getInstance().setSmartWetModeOption(1);
                    itemSelected = 1;
                }

                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();

                // Only the row that stores 1 can open the notification-settings dialog, and only
                // when notifications are disabled.
                if(!Utils.isNotificationEnabled() && itemSelected == 1) {
                    DialogHelper.showNotificationSettingDialog(getActivity());
                }

            }
        });

        return rootView;
    }


    /**
     * Keeps one selected index for all rows; callers must notify the adapter after changing it, as
     * the click handler does.
     */
    private static class OptionAdapter extends ArrayAdapter<OptionItem> {

        private LayoutInflater inflater;
        private int selectedIndex = 0;

        public OptionAdapter(Context context, List<OptionItem> objects) {
            super(context, R.layout.select_smart_wet_item_list, objects);
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedIndex(int index){
            selectedIndex = index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Recycled rows reuse the ViewHolder kept in the tag. The check image visibility is
            // set on every bind, so a reused row never keeps a stale mark. INVISIBLE, unlike GONE,
            // keeps the image's space in the layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_smart_wet_item_list, null);

                holder = new ViewHolder();
                holder.text = (FlatButton) convertView.findViewById(R.id.text);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.check_img);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            OptionItem item = getItem(position);
            String label = getContext().getString(item.labelRes);
            holder.text.setText(label);

            if(position == selectedIndex){
                holder.checkImage.setVisibility(View.VISIBLE);
            }else{
                holder.checkImage.setVisibility(View.INVISIBLE);
            }


            return convertView;
        }

        private static class ViewHolder {
            ImageView checkImage;
            FlatButton text;
        }
    }

    /**
     * Holds only a string resource id; the label text is resolved each time the row is bound.
     */
    private static class OptionItem {

        public OptionItem(int labelRes){
            this.labelRes = labelRes;
        }

        public int labelRes;
    }

}
