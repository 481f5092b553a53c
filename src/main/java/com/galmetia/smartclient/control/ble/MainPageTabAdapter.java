/*
 * Fills the main screen's pager with four tabs: home, connect, dashboard and map. Each tab has an
 * upper-cased localized label and a drawable selector, and populateTabs runs from the constructor.
 * findTabIndex maps a content index back to a tab position. createCustomTabView builds the tab
 * strip view for a position from that page's label and page id.
 */
package com.galmetia.smartclient.control.ble;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.LabelProvider;
import com.galmetia.smartclient.control.PageTabControl;
import com.galmetia.smartclient.control.TitledPage;
import com.galmetia.smartclient.dashboard.ConnectControl;
import com.galmetia.smartclient.dashboard.MainDashboardControl;
import com.galmetia.smartclient.dashboard.MainMapControl;
import com.galmetia.smartclient.dashboard.MainPageControl;
import com.galmetia.smartclient.util.LocaleTypefaces;

public class MainPageTabAdapter extends FragmentPageAdapter {
    private Context context;
    private Resources resources;

    public MainPageTabAdapter(Context context, FragmentManager m2, Resources r) {
        super(m2);

        this.context = context;
        this.resources = r;

        populateTabs();
    }

    /**
     * search the index of TabControl hold a required content index
     *
     * @param contentIndex the content index holded by tab
     * @return the tab containing required content index, or -1 if no tab found
     */
    public int findTabIndex(int contentIndex) {
        // This is a linear scan, so the first match wins, and pages that are not PageTabControl
        // are skipped. For example, if only the page at index 2 reports content index 7,
        // findTabIndex(7) returns 2 and findTabIndex(8) returns -1.
        for (int i = 0; i < pages.size(); i++) {
            LabelProvider tc = pages.get(i);
            if ( tc instanceof PageTabControl && ((PageTabControl)tc).getContentIndex() == contentIndex)
                return i;
        }
        return -1;
    }

    public void populateTabs() {
        // Clearing first lets populateTabs run again without stacking duplicate tabs.
        clearPages();

        // On the emptied list, insertPage(0) works like addPage. The result is home at 0, connect
        // at 1, dashboard at 2 and map at 3.
        insertPage(0, MainPageControl.newInstance(
                resources.getString(R.string.main_page_tab_home).toUpperCase(),
                R.drawable.tab_home_selector));
        addPage(ConnectControl.create(
                resources.getString(R.string.main_page_tab_iq).toUpperCase(),
                R.drawable.tab_iq_selector));
        addPage(MainDashboardControl.newInstance(
                resources.getString(R.string.main_page_tab_dashboard).toUpperCase(),
                R.drawable.tab_dashboard_selector));
        addPage(MainMapControl.newInstance(
                resources.getString(R.string.main_page_tab_map).toUpperCase(),
                R.drawable.tab_map_selector));
    }

    @androidx.annotation.NonNull
    public View createCustomTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_mainpager, null);

        // Throws ClassCastException if the page at this position is not a PageTabControl. The
        // assignment compiles because PageTabControl is a TitledPage.
        TitledPage control = (PageTabControl) getItem(position);

        TextView text = (TextView) view.findViewById(R.id.tab_text);
        LocaleTypefaces.applyBoldFont(context, text);
        text.setText(control.getLabel());

        ImageView image = (ImageView) view.findViewById(R.id.tab_icon);
        // The page's getPageId value is used directly as the icon resource id.
        image.setImageResource(control.getPageId());

        AppLog.debugTagged("PagerMainPage", "getCustomMainPageTab " + position + " " + control.getLabel());
        return view;
    }
}
