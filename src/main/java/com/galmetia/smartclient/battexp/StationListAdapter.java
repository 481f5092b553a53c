/*
 * Feeds a pinned-header list that works in two modes: a browse mode where each city is a section
 * of district rows, and a search mode that shows a flat list of matching stations. rebuildSections
 * asks StationInfoLoader to fill stationsByKey and a list of city/district keys, then groups the
 * keys into one SectionItemAdapter per city. Every list method first checks searchAdapter and
 * delegates to it when it is set. Otherwise it maps a list position onto a section and an offset
 * by subtracting section sizes in map order. StationFilter sets or clears searchAdapter. Tapping a
 * district fetches its stations by a hash of city plus district, sorts them and opens a station
 * list.
 */
package com.galmetia.smartclient.battexp;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.log.AppLog;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public class StationListAdapter extends BaseAdapter implements Filterable, PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer,
        AbsListView.OnScrollListener {

    /**
     * Keyed by city name; the insertion order of the LinkedHashMap is the order of the sections on
     * screen.
     */
    private LinkedHashMap<String, SectionItemAdapter> sectionMap;
    /**
     * Keyed by (city + district).hashCode(); the click handler and the filter compute the same key
     * to find a district's stations.
     */
    private SparseArray<ArrayList<MapLocation>> stationsByKey;
    /**
     * Shared by publishResults, which clears its cached location before and after each sort.
     */
    private ProximityComparator proximityComparator;
    /**
     * When this is non-null the adapter is in search mode, and every Adapter method delegates to
     * it.
     */
    private SearchResultAdapter searchAdapter;
    private Context context;
    /**
     * Chooses which loader rebuildSections calls, and is passed on when a district's station list
     * is opened.
     */
    private boolean grouped;

    /**
     * Sum of all section sizes; rebuildSections adds to it as it creates each section.
     */
    private int totalCount;
    private String[] sectionsCache;
    private StationFilter filter;

    /**
     * @param context The context.
     */
    public StationListAdapter(Context context, boolean grouped) {
        this.stationsByKey = new SparseArray<ArrayList<MapLocation>>();
        this.proximityComparator = new ProximityComparator();
        this.context = context;
        this.sectionMap = new LinkedHashMap<String, SectionItemAdapter>();
        this.grouped = grouped;

    }

    public static class PriorityComparator implements Comparator<MapLocation> {
        @Override
        public int compare(MapLocation object1, MapLocation object2) {
            // Ranks a lower type ahead of a higher one and reports equality in every other case;
            // because Collections.sort is stable, entries ranked equal keep the order from the
            // earlier proximity sort.
            if (object2.getType() > object1.getType()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Sorts by state, then by distance to the last known location
     * (or by name when that location is older than five minutes).
     */
    public static class ProximityComparator implements Comparator<MapLocation> {
        /**
         * Filled from AppConfig on the first comparison that needs it and reused by later
         * comparisons until a caller sets it back to null.
         */
        public Location lastLocation = null;

        @Override
        public int compare(MapLocation object1, MapLocation object2) {
            DateTime updateTime;

            if (object1.getState() != object2.getState()) {
                // Lower state values sort first, before location or name is consulted.
                return object1.getState() - object2.getState();
            }

            if (lastLocation == null)
                lastLocation = AppConfig.getInstance().getLastKnownLocation();
            updateTime = lastLocation == null ? null : new DateTime(lastLocation.getTime());

            // No location counts as 100 minutes old. A fix taken 6 minutes ago gives 6 > 5 and
            // falls back to name order, while one taken exactly 5 minutes ago still sorts by
            // distance.
            if ((updateTime == null ? 100 : Minutes.minutesBetween(updateTime, DateTime.now(DateTimeZone.UTC))
                    .getMinutes()) > 5) {
                if (object1.getName() == null || object2.getName() == null)
                    return object1.getName() == null ? (object2.getName() == null ? 0 : -1) : 1;
                return object1.getName().compareTo(object2.getName());
            }
            float[] distance1 = new float[1];
            float[] distance2 = new float[1];

            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    object1.getLatitude(), object1.getLongitude(), distance1);
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    object2.getLatitude(), object2.getLongitude(), distance2);
            // The difference in metres is truncated to an int, so distances of 1200.7 and 800.2
            // give 400, and stations less than a metre apart in distance compare equal.
            return (int) (distance1[0] - distance2[0]);
        }
    }

    /**
     * Search result list view adapter
     */
    private static class SearchResultAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<MapLocation> results;

        public SearchResultAdapter(Context context, List<MapLocation> results) {
            this.context = context;
            this.results = results;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listRootView;
            View itemroot;
            ImageView typeIcon, makeCall;
            TextView name, address, opentime;

            final MapLocation station = results.get(position);

            // A view is reused only if it carries a ResultViewHolder, because section rows use the
            // same layout with an ItemViewHolder that has hidden the icon, call button, address
            // and hours.
            if (convertView == null || !(convertView.getTag() instanceof ResultViewHolder)) {
                listRootView = inflater.inflate(R.layout.batt_exp_list_item, null);

                View dynamichdr = listRootView.findViewById(R.id.list_header_container);
                itemroot = listRootView.findViewById(R.id.layout_root);

                // Search results never show the city header that section rows use.
                dynamichdr.setVisibility(View.GONE);

                typeIcon = listRootView.findViewById(R.id.type_icon);
                makeCall = listRootView.findViewById(R.id.make_call);
                name = listRootView.findViewById(R.id.name);
                address = listRootView.findViewById(R.id.address);
                opentime = listRootView.findViewById(R.id.opentime);

                convertView = listRootView;
                convertView.setTag(new ResultViewHolder(typeIcon, makeCall, name, address,
                        opentime));
            } else {
                // The clickable root is not stored in the holder, so it is looked up again on each
                // rebind.
                itemroot = convertView.findViewById(R.id.layout_root);
            }

            ResultViewHolder viewHolder = (ResultViewHolder) convertView.getTag();
            typeIcon = viewHolder.typeIcon;
            makeCall = viewHolder.callButton;
            name = viewHolder.nameView;
            address = viewHolder.addressView;
            opentime = viewHolder.openTimeView;

            String phone = station.getPhone();
            if (phone != null && phone.length() != 0) {
                viewHolder.callButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.callButton.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so that a recycled row navigates to the
            // station it now shows and not to an earlier one.
            itemroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.navigateToLocation(context,
                            station.getLatitude(),
                            station.getLongitude(),
                            R.string.map_direction_client_error_toast);
                }
            });

            // Type 0: battery station, type 1: service center
            switch (station.getType()) {
            case 0:
                typeIcon.setImageResource(R.drawable.icon_listview_m_battery);
                break;
            case 1:
                typeIcon.setImageResource(R.drawable.icon_listview_m_service);
                break;
            }

            Resources resources = AppConfig.getInstance().getContext().getResources();
            String station_address = station.getAddress();

            name.setText(station.getName());
            address.setText(station_address);

            // Hours appear only for type 0; INVISIBLE keeps the row layout the same height for
            // other types.
            if (station.getType() == 0) {
                opentime.setText(Utils.formatBusinessHours(station.getOpenHours()));
                opentime.setVisibility(View.VISIBLE);
            } else
                opentime.setVisibility(View.INVISIBLE);

            viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.makeCall(context, station.getPhoneUri());

                }
            });

            // States 98, 99 and 100 replace the hours with a status text (maintenance for 98,
            // coming soon for the others) and dim the name, address and icon to alpha 60 out of
            // 255.
            if (station.getState() == 99 || station.getState() == 100
                    || station.getState() == 98) {
                String buf;
                opentime.setVisibility(View.VISIBLE);
                if (station.getState() == 98)
                    buf = resources.getString(R.string.gostation_status_under_maintenance);
                else
                    buf = resources.getString(R.string.vm_coming_soon);

                opentime.setText(buf);
                opentime.setTextColor(resources.getColor(R.color.battery_normal));
                int alpha = 60;
                name.setTextColor(name.getTextColors().withAlpha(alpha));
                address.setTextColor(address.getTextColors().withAlpha(alpha));
                typeIcon.setImageAlpha(alpha);

            } else {
                // Restores full opacity and the normal hours colour, because a recycled row may
                // have been dimmed by an earlier station.
                name.setTextColor(name.getTextColors().withAlpha(255));
                address.setTextColor(address.getTextColors().withAlpha(255));
                typeIcon.setImageAlpha(255);
                opentime.setTextColor(resources.getColor(R.color.charcoal_grey));
            }
            return convertView;
        }

        private static class ResultViewHolder {
            ImageView typeIcon;
            ImageView callButton;
            TextView nameView;
            TextView addressView;
            TextView openTimeView;

            public ResultViewHolder(ImageView typeIcon, ImageView callButton, TextView name,
                                    TextView address, TextView openTime) {
                this.typeIcon = typeIcon;
                this.callButton = callButton;
                this.nameView = name;
                this.addressView = address;
                this.openTimeView = openTime;
            }
        }
    }

    /**
     * Simple section item adapter
     */
    private static class SectionItemAdapter extends BaseAdapter {
        private Context context;
        /**
         * The parent is held only weakly; if it has been collected, a tap does nothing.
         */
        private WeakReference<StationListAdapter> parentRef;
        private LayoutInflater inflater;
        private List<CityDistrictKey> items;

        public SectionItemAdapter(StationListAdapter parent, Context context, List<CityDistrictKey> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.parentRef = new WeakReference<StationListAdapter>(parent);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root_view;
            final CityDistrictKey key = items.get(position);
            ItemViewHolder itemViewHolder;

            if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                convertView = inflater.inflate(R.layout.batt_exp_list_item, null);

                root_view = convertView.findViewById(R.id.layout_root);

                // The row height is forced to the settings list item height when the row is first
                // inflated, and recycled rows keep it.
                root_view.getLayoutParams().height = AppConfig.getInstance().getContext().getResources()
                        .getDimensionPixelSize(R.dimen.setting_list_view_item_height);
                ImageView typeIcon = convertView.findViewById(R.id.type_icon);
                ImageView makeCall = convertView.findViewById(R.id.make_call);
                TextView name = convertView.findViewById(R.id.name);
                TextView address = convertView.findViewById(R.id.address);
                TextView opentime = convertView.findViewById(R.id.opentime);

                convertView.setTag(itemViewHolder = new ItemViewHolder(typeIcon, makeCall, name,
                        address, opentime));
            } else {
                root_view = convertView.findViewById(R.id.layout_root);
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int key_val;
                    ArrayList<MapLocation> stations;
                    StationListAdapter parent;

                    // Same key formula rebuildSections relies on: city "A" with district "B" looks
                    // up "AB".hashCode().
                    key_val = (key.city + key.district).hashCode();
                    if ((parent = parentRef.get()) == null)
                        return;
                    stations = parent.stationsByKey.get(key_val);
                    if (stations != null) {
                        AppLog.debug("[AllDistAdapter]: onClick: " + key.city + ":" + key.district);
                        // Sorts by state and distance first, then stably by type, so stations of
                        // the same type stay in proximity order.
                        Collections.sort(stations, new ProximityComparator());
                        Collections.sort(stations, new PriorityComparator());
                    }
                    NaviUtils.openStationList((FragmentActivity) context, stations, parent.grouped);
                }
            });
            // A district row shows only its district name; the city appears in the section header.
            itemViewHolder.titleView.setText(key.district);
            return convertView;
        }

        private static class ItemViewHolder {
            TextView titleView;

            /**
             * Hides the icon, call button, address and hours once at creation and keeps only the
             * name view, which is used as the row title.
             */
            public ItemViewHolder(ImageView typeIcon, ImageView callButton, TextView name,
                                  TextView address, TextView openTime) {
                this.titleView = name;
                typeIcon.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
                openTime.setVisibility(View.GONE);
            }
        }
    }

    private class StationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence key) {
            FilterResults results = new FilterResults();
            SectionItemAdapter section;
            List<MapLocation> result
                    = new ArrayList<MapLocation>();
            ArrayList<MapLocation> pool;
            int key_val;

            // Builds the sections on demand if nothing has been loaded yet.
            if (sectionMap == null || sectionMap.size() == 0) {
                rebuildSections();
            }
            pool = new ArrayList<MapLocation>();
            for (String s : sectionMap.keySet()) {
                section = sectionMap.get(s);
                for (CityDistrictKey i : section.items) {
                    key_val = (i.city + i.district).hashCode();
                    pool.addAll(stationsByKey.get(key_val));
                }
            }

            // An empty or null key yields null values, and publishResults treats that as leaving
            // search mode.
            if (key == null || key.length() == 0) {
                AppLog.warn("[AllDistAdapter] null key");
                results.values = null;
            } else {
                AppLog.warn("[AllDistAdapter] pool: " + pool.size() + ", key: " + key);
                String keyStr = key.toString().toLowerCase();
                for (int i = 0; i < pool.size(); i++) {
                    MapLocation aData = pool.get(i);
                    if (aData == null) {
                        AppLog.debug("[AllDistAdapter] aData is null: " + i);
                        continue;
                    }
                    if (aData.getAddress() != null && aData.getAddress().toLowerCase().contains(keyStr)) {
                        result.add(aData);
                        continue;
                    }
                    if (aData.getName() != null && aData.getName().toLowerCase().contains(keyStr)) {
                        result.add(aData);
                        continue;
                    }
                    if (aData.getPhone() != null && aData.getPhone().toLowerCase().contains(keyStr)) {
                        result.add(aData);
                    }
                }
                results.values = result;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence key, FilterResults results) {
            long t;

            // Runs on the UI thread. A non-null list is sorted by proximity and shown in search
            // mode.
            List filterList = (List) results.values;
            if (filterList != null) {
                t = SystemClock.elapsedRealtime();
                // Clearing the cached location before sorting makes the comparator read a fresh
                // last-known location; clearing it afterwards keeps it from carrying over to the
                // next search.
                proximityComparator.lastLocation = null;
                Collections.sort(filterList, proximityComparator);
                proximityComparator.lastLocation = null;
                AppLog.warn("[AllDist] sort time: " + (SystemClock.elapsedRealtime() - t));
                searchAdapter = new SearchResultAdapter(context, filterList);
            } else {
                // Null results return the adapter to the sectioned browse view.
                searchAdapter = null;
            }
            notifyDataSetChanged();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        if (searchAdapter != null) {
            return searchAdapter.getCount();
        }
        return totalCount;
    }

    /**
     * Pinned header state: 0 hidden, 1 visible, 2 pushed up.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 (hidden) in search mode, for an empty list or for a negative position.
        if (searchAdapter != null)
            return 0;
        if (getCount() == 0) {
            return 0;
        } else if (position < 0) {
            return 0;
        }
        SectionPosition sectionPos = locateItem(position);
        // The last row of a section returns 2 so the next section's header can push this one up;
        // in a section of 3 rows, offset 2 gives 2 and offsets 0 and 1 give 1.
        if (sectionPos.positionInSection == sectionPos.sectionAdapter.getCount() - 1 &&
                sectionPos.sectionAdapter.getCount() >= 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section;
        String text;
        RelativeLayout header_view = (RelativeLayout) header;

        // The header text is the city whose section contains the given position.
        section = getSectionForPosition(position);
        text = (String) getSections()[section];

        FlatButton dynamithdr = header_view.findViewById(R.id.list_header_title);
        dynamithdr.setText(text);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        if (searchAdapter != null) {
            return searchAdapter.getItem(position);
        }
        // Walks each section's districts, matching getCount and getView. With sections of 2 and 3
        // items, positions 0–1 are the first city's districts and position 2 is the second city's
        // first district.
        for (String s : sectionMap.keySet()) {
            Adapter adapter = sectionMap.get(s);
            int size = adapter.getCount();
            if (position < size) {
                return adapter.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    public int getPositionForSection(int section) {
        // Adds up the sizes of the sections before the requested one: with sizes 2, 3 and 4,
        // section 2 starts at position 5. An index past the last section gives the total of all
        // sections.
        int position = 0;

        for (String s : sectionMap.keySet()) {
            if (section == 0) {
                break;
            }
            section--;
            position += sectionMap.get(s).getCount();
        }
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    public int getSectionForPosition(int position) {
        // Subtracts section sizes until the position goes negative: with sizes 2 and 3, position 1
        // gives section 0 and positions 2 to 4 give section 1.
        int section = 0;

        for (String s : sectionMap.keySet()) {
            position -= sectionMap.get(s).getCount();
            if (position < 0) {
                break;
            }
            section++;
        }
        return section;
    }

    /* (non-Javadoc)
     * @see android.widget.SectionIndexer#getSections()
     */
    public Object[] getSections() {
        int size = sectionMap.keySet().size();

        // The cached title array is rebuilt only when the number of sections changes.
        if (sectionsCache == null || sectionsCache.length != size) {
            sectionsCache = sectionMap.keySet().toArray(new String[sectionMap.keySet().size()]);
        }
        return sectionsCache;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (searchAdapter != null)
            return searchAdapter.getView(position, convertView, parent);
        SectionPosition sectionPos = locateItem(position);

        ViewGroup view = (ViewGroup) sectionPos.sectionAdapter.getView(sectionPos.positionInSection, convertView, parent);
        RelativeLayout wrapper = view.findViewById(R.id.list_header_container);
        View divider = view.findViewById(R.id.list_divider);

        // The divider is made visible on every bind, whatever state the recycled view was in.
        divider.setVisibility(View.VISIBLE);
        // Only the first district of a section shows the inline city header; other rows hide it,
        // because a recycled view may still have it visible.
        if (sectionPos.positionInSection == 0) {
            wrapper.setVisibility(View.VISIBLE);
            CityDistrictKey key
                    = (CityDistrictKey)
                    sectionPos.sectionAdapter.getItem(sectionPos.positionInSection);
            FlatButton dynamithdr = wrapper.findViewById(R.id.list_header_title);
            dynamithdr.setText(key.city);
        } else {
            wrapper.setVisibility(View.GONE);
        }

        return view;
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing to configure while the list is empty.
        if (totalItemCount == 0)
            return;

        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Locates the section adapter and the offset within it for a list position.
     *
     * @param position The position.
     * @return the section position, or null if the position is out of range
     */
    public SectionPosition locateItem(int position) {
        Adapter adapter;
        int adapter_count;
        SectionPosition sectionPosition;

        // A position equal to totalCount passes this check but matches no section, so
        // sectionAdapter stays null.
        if (position < 0 || position > totalCount || sectionMap == null)
            return null;

        sectionPosition = new SectionPosition();
        sectionPosition.positionInSection = position;
        sectionPosition.sectionIndex = 0;
        // With section sizes 2 and 3, position 3 skips the first section (3 − 2 = 1) and stops in
        // the second at offset 1, with sectionIndex 1.
        for (Object oc : sectionMap.values()) {
            adapter = (Adapter) oc;
            adapter_count = adapter.getCount();
            if (sectionPosition.positionInSection < adapter_count) {
                sectionPosition.sectionAdapter = adapter;
                break;
            } else
                sectionPosition.positionInSection -= adapter_count;
            sectionPosition.sectionIndex++;
        }
        return sectionPosition;
    }

    /**
     * Rebuild sections from station list
     */
    public void rebuildSections() {
        List<CityDistrictKey> cities
                = new LinkedList<CityDistrictKey>();

        // In browse mode the district loader fills stationsByKey and the city list in place;
        // otherwise the service-centre loader fills stationsByKey and returns the list.
        if (!grouped) {
            HashSet<Integer> batt_exps;
            batt_exps = new HashSet<Integer>();

            StationInfoLoader.loadDistrictInfo(context, stationsByKey, batt_exps, cities);
            batt_exps.clear();
        } else
            cities = StationInfoLoader.loadServiceCenters(context, stationsByKey);

        List<CityDistrictKey> city_districts = null;
        String current_city = null;

        // Sections are formed from runs of consecutive entries with the same city, so the order
        // the loader returns decides how keys are grouped.
        for (CityDistrictKey aCity : cities) {
            if (current_city == null) {
                city_districts = new LinkedList<StationListAdapter.CityDistrictKey>();
                current_city = aCity.city;
            } else if (!current_city.equals(aCity.city)) {
                // End of section
                Collections.sort(city_districts);
                SectionItemAdapter section_adapter
                        = new SectionItemAdapter(StationListAdapter.this,
                        context, city_districts);
                sectionMap.put(current_city, section_adapter);
                totalCount += city_districts.size();
                city_districts = new LinkedList<CityDistrictKey>();
                current_city = aCity.city;
            }
            city_districts.add(aCity);
        }

        // Flushes the last run, which the loop never closes because no later city follows it.
        if (city_districts != null && city_districts.size() > 0) {
            Collections.sort(city_districts);
            SectionItemAdapter section_adapter
                    = new SectionItemAdapter(StationListAdapter.this,
                    context, city_districts);
            sectionMap.put(current_city, section_adapter);
            totalCount += city_districts.size();
        }
    }

    /**
     * Set search result
     */
    public void setSearchResults(List<MapLocation> result) {
        // Enters search mode with the list as given; unlike publishResults, it does not sort.
        this.searchAdapter = new SearchResultAdapter(context, result);
    }

    /* (non-Javadoc)
     * @see android.widget.Filterable#getFilter()
     */
    public Filter getFilter() {
        // One filter is created on first use and reused afterwards.
        if (this.filter == null)
            this.filter = new StationFilter();
        return filter;
    }

    /**
     * <code>SectionPosition</code> - The section position data structure
     */
    private static class SectionPosition {
        /**
         * Left null when locateItem finds no section that contains the position.
         */
        public Adapter sectionAdapter;
        public int positionInSection;
        public int sectionIndex;
    }

    /**
     * <code>CityDistrictKey</code> - The city and district key.
     *
     */
    public static class CityDistrictKey implements Comparable<CityDistrictKey> {
        public String city;
        public String district;
        private String sortKey;
        private Collator collator;

        /**
         * Districts are compared with a Traditional Chinese collator.
         */
        public CityDistrictKey(String city,
                               String district) {
            this.city = city;
            this.district = district;
            this.collator
                    = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
            // The sort key is the city's index in CITY_ORDER as two digits plus the name, e.g.
            // index 1 gives "01" + city. A city not in the list gets "-1" + city, which sorts
            // before "00" because '-' precedes '0'.
            this.sortKey = String.format("%02d%s", CITY_ORDER.indexOf(city), city);
        }

        @Override
        public int compareTo(CityDistrictKey another) {
            int cmp;
            // Cities are compared by their ordered sort key first, and districts break ties.
            cmp = sortKey.compareTo(another.sortKey);
            if (cmp == 0)
                cmp = this.collator.compare(district, another.district);
            return cmp;
        }

        /**
         * City display order.
         */
        private final static List<String> CITY_ORDER
                = new ArrayList<String>();

        static {
            // The position of each entry in this list is the order of its city in the sort key,
            // from index 00 to 21.
            CITY_ORDER.add("基隆市");
            CITY_ORDER.add("台北市");
            CITY_ORDER.add("新北市");
            CITY_ORDER.add("桃園市");
            CITY_ORDER.add("新竹市");
            CITY_ORDER.add("新竹縣");
            CITY_ORDER.add("苗栗縣");
            CITY_ORDER.add("台中市");
            CITY_ORDER.add("彰化縣");
            CITY_ORDER.add("南投縣");
            CITY_ORDER.add("雲林縣");
            CITY_ORDER.add("嘉義市");
            CITY_ORDER.add("嘉義縣");
            CITY_ORDER.add("台南市");
            CITY_ORDER.add("高雄市");
            CITY_ORDER.add("屏東縣");
            CITY_ORDER.add("台東縣");
            CITY_ORDER.add("花蓮縣");
            CITY_ORDER.add("宜蘭縣");
            CITY_ORDER.add("澎湖縣");
            CITY_ORDER.add("金門縣");
            CITY_ORDER.add("連江縣");
        }
    }

}
