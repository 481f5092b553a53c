/*
 * Lists the weather providers from the provider list JSON cached in AppConfig and lets the user
 * pick one, storing the chosen id as the smart wet mode provider. onCreateView builds one
 * ProviderItem per cached entry, marks the row whose id matches the stored provider, and hands the
 * items to ProviderAdapter, which draws a name and a check mark per row. A selection is saved only
 * when location permission is held; otherwise the tap requests permission and registers a listener
 * that shows the location dialog if permission is still missing, and the user has to tap again.
 */
package com.galmetia.smartclient.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetProviderListOutData;
import com.galmetia.smartclient.webapi.model.WeatherProvider;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SmartWetModeProviderListPage extends HostedFragment {

    private ListView providerList;
    private ProviderAdapter adapter;



    public static SmartWetModeProviderListPage newInstance() {
        return new SmartWetModeProviderListPage();
    }

    /**
     * Row model pairing the display name with the provider id that is saved on selection.
     */
    private static class ProviderItem {
        public String name;
        public int id;

        public ProviderItem(String name, int id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Uses the layout's own action bar when present and hides the shared one, otherwise configures
     * the shared ActionBar; back goes to the previous screen through the activity.
     */
    private void initActionBar(View contentView){
        try {

            ActionBar sub_actionBar = contentView.findViewById(R.id.settings_action_bar);

            if (sub_actionBar != null) {
                AppLog.debug("SmartWetModeProviderListPage onCreateView: settings_action_bar init");
                sub_actionBar.setTitleScene(getResources().getString(R.string.settings_smart_wet_mode_weather_service),2, -1,false);
                sub_actionBar.setMenuMode(2);
                sub_actionBar.setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLog.debug("SmartWetModeProviderListPage settings_action_bar:onClick(to SettingsPage)");

                        getActivity().onBackPressed();
                    }
                });
                ActionBar.getInstance().hide();
            }
            else {
                ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_smart_wet_mode_weather_service),2, -1, false);
                ActionBar.getInstance().setMenuMode(2);
            }

        } catch (Exception ex) {
            AppLog.error("SmartWetModeProviderListPage onCreateView: initActionBar()" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        NaviUtils.setActivePage(this);
        View contentView = inflater.inflate(R.layout.smart_wet_mode_opt_page, container, false);
        initActionBar(contentView);

        providerList = (ListView) contentView.findViewById(R.id.smart_wet_opt_list);

        // Reads the cached JSON written by SmartWetModePage.fetchProviderList; the loop below
        // expects it to hold a provider array.
        GetProviderListOutData outData = GetProviderListOutData.fromJson(AppConfig.getInstance().getSmartWetModeProviderList());
        ArrayList<ProviderItem> it = new ArrayList<ProviderItem>();

        int selectIndex = -1;
        int check_id = AppConfig.getInstance().getSmartWetModeProvider();
        for (int i=0; i<outData.ProviderList.length; i++) {
            int id = outData.ProviderList[i].Id;
            String name = SmartWetModePage.getProviderName(id);
            // Name priority: the localized string resource for the id, then the name sent by the
            // server, then an empty string.
            if (name == null || name.length() <= 0) {
                if (outData.ProviderList[i].Name != null) {
                    name = outData.ProviderList[i].Name;
                }
                else {
                    AppLog.debugTagged("SmartWetModeProviderListPage", " onCreateView: Name is null" + i);
                    name = "";
                }
            }

            it.add(new ProviderItem(name, id));

            // selectIndex is the row position of the stored provider, e.g. stored id 5 with ids 2,
            // 5, 7 gives 1; with no match it stays -1 and the adapter keeps its default index 0.
            if (check_id == id) {
                selectIndex = i;
            }
        }

        adapter = new ProviderAdapter(host, it);
        if (selectIndex >= 0) {
            adapter.setSelectedIndex(selectIndex);
        }
        providerList.setAdapter(adapter);

        providerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Permission is assumed when no MainActivity is available.
                boolean isP = true;
                MainActivity act = AppConfig.getInstance().getMainActivity();
                if (act != null) {
                    isP = act.hasLocationPermission();
                }

                // Without permission the tap is not saved: it only requests permission and
                // registers the listener, so the user must tap again after granting.
                if(!isP) {
                    act.requestLocationPermission();
                    act.addPermissionListener(permissionListener);
                }
                else {
                    // Saves the provider id, moves the check mark and redraws the list.
                    ProviderItem item = adapter.getItem(position);
                    AppConfig.getInstance().setSmartWetModeProvider(item.id);
                    adapter.setSelectedIndex(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        return contentView;
    }


    /**
     * Removes itself when called, then checks ACCESS_FINE_LOCATION; on denial it shows the dialog
     * to turn location on, and on grant it does nothing further.
     */
    private MainActivity.PermissionResultListener permissionListener= new MainActivity.PermissionResultListener() {
        @Override
        public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

            MainActivity act = AppConfig.getInstance().getMainActivity();
            if(act!=null) {
                act.removePermissionListener(permissionListener);
            }

            int permCheck = ContextCompat.checkSelfPermission(AppConfig.getInstance().getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            AppLog.debugTagged("SmartWetModeProviderListPage", " onRequestPermissionsResult:"+reqCode+","+permCheck+","+act);

            boolean isP = (permCheck == PackageManager.PERMISSION_GRANTED);
            if (!isP) {
                DialogHelper.showTurnOnLocationDialog(getActivity());
            }
        }
    };

    /**
     * Unregisters the permission listener so a late result does not reach a destroyed page; errors
     * are logged and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        try
        {
            MainActivity act = AppConfig.getInstance().getMainActivity();
            AppLog.debug("SmartWetModeProviderListPage onDestroy()" + act);

            if(act!=null) {
                act.removePermissionListener(permissionListener);
            }


        }
        catch (Exception ex){
            AppLog.error("SmartWetModeProviderListPage onDestroy()" + ex + "," + Utils.getStackTrace(ex));
        }

        super.onDestroy();
    }

    /**
     * Adapter drawing each ProviderItem as a text row with a check image shown only at
     * selectedIndex.
     */
    private static class ProviderAdapter extends ArrayAdapter<ProviderItem> {
        /**
         * Defaults to 0, so the first row is checked until setSelectedIndex is called.
         */
        private int selectedIndex = 0;

        public ProviderAdapter(Context context, List<ProviderItem> objects) {
            super(context, R.layout.select_smart_wet_item_list, objects);
            inflater = LayoutInflater.from(context);
        }

        private LayoutInflater inflater;
        /**
         * Rows already drawn only change after notifyDataSetChanged, as the click handler does
         * after calling this.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            // Inflates and caches views in a ViewHolder only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (v == null) {
                v = inflater.inflate(R.layout.select_smart_wet_item_list, null);
                holder = new ViewHolder();
                holder.text = (FlatButton) v.findViewById((R.id.text));
                holder.checkImage = (ImageView) v.findViewById(R.id.check_img);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            ProviderItem selectItem = getItem(position);
            String p = selectItem.name;

            holder.text.setText(p);
            if (position == selectedIndex) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check image's space in the row.
                holder.checkImage.setVisibility(View.INVISIBLE);
            }


            return v;
        }

        /**
         * Holds the row's views so recycled rows skip findViewById.
         */
        private static class ViewHolder {
            FlatButton text;
            ImageView checkImage;
        }
    }
}
