/*
 * Builds a four-page dashboard pager on StatePageAdapter, where each page is a fragment created
 * with a localized title string. It also builds the text view for one tab, using the label of the
 * page at that position.
 */
package com.galmetia.smartclient.control.ble;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.LabelProvider;
import com.galmetia.smartclient.dashboard2.PerformanceFragment;
import com.galmetia.smartclient.dashboard2.PowerFragment;
import com.galmetia.smartclient.dashboard2.SkillsFragment;
import com.galmetia.smartclient.dashboard2.TemperatureFragment;
import com.galmetia.smartclient.util.LocaleTypefaces;

public class DashboardTabAdapter extends StatePageAdapter {
    private Context context;

    public DashboardTabAdapter(Context context, FragmentManager fm, Resources r) {
        super(fm);

        this.context = context;

        // The order of these calls fixes the tab positions: power is 0, performance 1, temperature
        // 2 and skills 3. createTabView(i) reads from this order.
        addPage(PowerFragment.newInstance(
                context.getString(R.string.second_dashboard_top_menu_power)
        ));

        addPage(PerformanceFragment.newInstance(
                context.getString(R.string.second_dashboard_top_menu_performance)
        ));

        addPage(TemperatureFragment.newInstance(
                context.getString(R.string.second_dashboard_top_menu_temp)
        ));

        addPage(SkillsFragment.newInstance(
                context.getString(R.string.second_dashboard_top_menu_skill)
        ));
    }

    public View createTabView(int i) {
        // The view is inflated without a parent, and the locale font is applied before the text is
        // set.
        TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.tab_layout_maindashboard, null);
        LocaleTypefaces.applyLocaleFont(context, v);
        // getItem returns the page as a Fragment. Casting it back to LabelProvider works because
        // every page was added as one. Any index outside 0 to 3 throws IndexOutOfBoundsException.
        v.setText(((LabelProvider) getItem(i)).getLabel());
        return v;
    }
}
