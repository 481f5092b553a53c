/*
 * Hosts one child panel at a time in the fragment anchor: a power meter for type 0, an efficiency
 * panel for type 2 and a summary panel for type 10. selectDataType records the type, updates the
 * three tab buttons taken from the parent's info views, swaps the child through switchPage and
 * logs tracking. On resume the provider decides between summary and meter, and page shown and
 * hidden events move to the summary or back to the meter. On moves between meter and efficiency,
 * the outgoing child plays its exit action first while a static arc is shown behind it. Pause and
 * resume are forwarded to the current child.
 */
package com.galmetia.smartclient.dashboard2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.CircularArcView;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

public class PowerFragment extends PanelFragment {
     private TextView efficiencyButton;
     private TextView powerButton;
    private CircularArcView meterBase;
    /**
     * Updated only in replaceFragment after a successful commit, so during an animated exit it
     * still holds the outgoing child.
     */
    private BaseFragment currentFragment;
    private View fragmentAnchor;
    // 0 = power, 2 = efficiency, 10 = summary; -1 until a page is selected
    private int dataType = -1;
    private TextView summaryButton;
    private SummaryInfoViews tabBar;


    /**
     * Moves to the summary with animation unless it is already the selected type.
     */
    private void showHistory() {
        AppLog.debug("Power GotoHistoryLayout: mDataType"
                + dataType);
        if (dataType != 10)
            selectDataType(10, true);
    }

    /**
     * Rebinds the tabs, then returns to the power meter only when neither meter nor efficiency is
     * selected, so an efficiency page already shown stays.
     */
    private void showRealTime() {
        AppLog.debug("Power GotoRealTimeLayout: mDataType"
                + dataType);
        setupTabs();
        if (dataType != 0 && dataType != 2) {
            selectDataType(0, true);
        }
    }

    private void showFragment(BaseFragment fragment) {
        replaceFragment(fragment, 0, 0);
    }

    /**
     * Custom animations apply only when both ids are nonzero, so showFragment swaps without
     * animation. If the transaction throws, for instance when commit comes after the host state
     * was saved, the error is logged and currentFragment keeps the old child.
     */
    private void replaceFragment(BaseFragment fragment, int in, int out) {
        try {
            final FragmentTransaction trans =
                    getChildFragmentManager().beginTransaction();
            if (in != 0 && out != 0) {
                trans.setCustomAnimations(in, out);
            }
            trans.replace(fragmentAnchor.getId(), fragment, null);
            trans.commit();
            currentFragment = fragment;
        } catch (Exception e) {
            AppLog.error("Power doTransaction:"
                    + e
                    + ","
                    + Utils.getStackTrace(e));
        }
    }

    /**
     * The tag is upper-cased, so it must not be null.
     */
    public static PowerFragment newInstance(String tag) {
        final PowerFragment f = new PowerFragment();
        f.setTag(tag.toUpperCase());
        return f;
    }


    /**
     * Any type other than 0 or 2 selects the summary button.
     */
    private void updateTabSelection(int dataType) {
        if (dataType == 0) {
            powerButton.setSelected(true);
            efficiencyButton.setSelected(false);
            summaryButton.setSelected(false);
        } else if (2 == dataType) {
            powerButton.setSelected(false);
            efficiencyButton.setSelected(true);
            summaryButton.setSelected(false);
        } else {
            powerButton.setSelected(false);
            efficiencyButton.setSelected(false);
            summaryButton.setSelected(true);

        }
    }


    /**
     * Returns early when the current child already matches the requested type, leaving meterBase
     * as it is; a type other than 0, 2 or 10 leaves fragment null, which hides meterBase and
     * changes nothing else.
     */
    private void switchPage(Resources res, int dataType, boolean animated) {
        PanelFragment fragment = null;
        if (dataType == 0) {
            if (currentFragment instanceof PowerMeterFragment) {
                return;
            }
            //create power meter fragment
            fragment = PowerMeterFragment.newInstance(null);
        } else if (2 == dataType) {
            if (currentFragment instanceof PowerEfficiencyFragment) {
                return;
            }
            fragment = PowerEfficiencyFragment.newInstance(null);
        } else if (10 == dataType) {
            if (currentFragment instanceof PowerSummaryFragment) {
                return;
            }
            fragment = PowerSummaryFragment.newInstance(null);
        }
        // meterBase stays hidden unless the switch is between meter and efficiency; in that case
        // it stays shown until a later switchPage call gets this far.
        meterBase.setVisibility(View.GONE);
        if (fragment != null) {
            // The first child is always shown at index 0 without animation, whatever animated
            // says.
            if (currentFragment == null) {
                fragment.setIndex(0);
                showFragment(fragment);
            } else {
                if (currentFragment instanceof PowerMeterFragment &&
                        2 == dataType)
                    meterBase.setVisibility(View.VISIBLE);
                else if (currentFragment instanceof PowerEfficiencyFragment &&
                        0 == dataType)
                    meterBase.setVisibility(View.VISIBLE);

                if (!animated) {
                    showFragment(fragment);
                } else {
                    // Meter to efficiency: action 3 of the meter plays first, and the efficiency
                    // panel is shown at index 0 only if type 2 is still selected when the action
                    // finishes, so a tab tapped during the exit wins.
                    if (currentFragment instanceof PowerMeterFragment && 2 == dataType) {
                        final PanelFragment target = fragment;
                        ((ActionHost) currentFragment).getActionButton(3).onAction(new ActionHost.ActionCallbacks() {
                            @Override
                            public void onSecondary() {
                                if (PowerFragment.this.dataType != 2) {
                                    return;
                                }
                                target.setIndex(0);
                                showFragment(target);
                            }

                            @Override
                            public void onPrimary() {
                            }
                        });
                    } else if (currentFragment instanceof PowerEfficiencyFragment &&
                            0 == dataType) {
                        // Efficiency to meter: the meter is shown at index 2 after the efficiency
                        // panel's action 3, with no check of the current type.
                        final PanelFragment target = fragment;
                        ((ActionHost) currentFragment).getActionButton(3).onAction(new ActionHost.ActionCallbacks() {
                            @Override
                            public void onSecondary() {
                                target.setIndex(2);
                                showFragment(target);
                            }

                            @Override
                            public void onPrimary() {
                            }
                        });

                    } else if (currentFragment instanceof PowerSummaryFragment
                            && 0 == dataType) {

                        // Summary to meter uses action 1 of the summary panel and then shows the
                        // meter at index 0.
                        final PanelFragment target = fragment;
                        ((ActionHost) currentFragment).getActionButton(1).onAction(new ActionHost.ActionCallbacks() {
                            @Override
                            public void onSecondary() {
                                target.setIndex(0);
                                showFragment(target);
                            }

                            @Override
                            public void onPrimary() {
                            }
                        });
                    } else {
                        // Every other pair, including any move to the summary, cross-fades through
                        // the fragment transaction.
                        replaceFragment(
                                fragment,
                                R.anim.dashboard_fade_in,
                                R.anim.dashboard_fade_out);
                    }
                }
            }
        }
    }

    /**
     * Takes the parent's info views afresh and rebinds all three buttons, each calling
     * selectDataType with animation; it runs on every resume and in showRealTime, replacing the
     * earlier click listeners.
     */
    private void setupTabs() {
        tabBar = getInfoViews();
        tabBar.setMiddleVisible(true);
        powerButton = tabBar.getSourceLeft();
        powerButton.setText(getString(R.string.second_dashboard_riding_power_btn).toUpperCase());
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(0,
                        true);
            }
        });

        efficiencyButton = tabBar.getSourceRight();
        efficiencyButton
                .setText(
                        getString(R.string.second_dashboard_riding_efficiency_btn).toUpperCase());
        efficiencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(2,
                        true);
            }
        });


        summaryButton = tabBar.getSourceMiddle();
        summaryButton.setVisibility(View.VISIBLE);
        summaryButton.setText("SUMMARY");
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(10, true);
            }
        });
    }

    /**
     * With no provider, neither the page nor the parent's busy flag changes.
     */
    private void toggleMeterByDataProvider() {
        final DashboardDataProvider dataProvider = getProvider();
        if (dataProvider == null) {
            AppLog.error("Power toggleMeterByDatProvider provider is null");
            return;
        }

        // The summary is selected without animation and marks the parent busy; otherwise the power
        // meter is selected without animation and the busy flag is cleared.
        if(dataProvider.shouldShowSummary()) {
            selectDataType(10, false);

            setParentBusy(true);

        }
        else {
            selectDataType(0, false);
            setParentBusy(false);
        }
    }

    /**
     * -1 falls back to 0. this.dataType is stored before switchPage so that a pending exit
     * callback compares against the newest selection. Only types 0 and 2 log a tracking screen,
     * and the type actually used is returned.
     */
    private int selectDataType(int dataType, boolean animated) {
        if (-1 == dataType) {
            dataType = 0;
        }

        this.dataType = dataType;

        updateTabSelection(dataType);

        switchPage(getResources(),
                dataType,
                animated);

        if (dataType == 0) {
            TrackHelper.logTrackScreen("2nd_dashboard", "power_out_btn");
        } else if (2 == dataType) {

            TrackHelper.logTrackScreen("2nd_dashboard", "efficiency_btn");
        }

        return dataType;
    }

    @Override
    public void onFragmentPaused() {
        AppLog.debug("Power [MD]onFragmentPaused:");
        super.onFragmentPaused();
        if (currentFragment != null) {
            currentFragment.onFragmentPaused();
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Tabs are bound before toggleMeterByDataProvider, whose unanimated switch sets
        // currentFragment directly, so the resume below reaches the child now in place.
        setupTabs();
        toggleMeterByDataProvider();


        if (currentFragment != null) {
            currentFragment.onFragmentResumed();
        }
        TrackHelper.logTrackScreen("2nd_dashboard", "power_tab");
    }

    @Override
    public void onPageShown() {
        // Page events that arrive before the fragment is resumed are logged and ignored.
        if (isFragmentResumed()) {
            showHistory();
        } else {
            AppLog.warn("Power onSummaryClick: isResumeCalled is false");
        }

    }

    @Override
    public void onPageHidden() {
        if (isFragmentResumed()) {
            showRealTime();
        } else {
            AppLog.warn("Power onSummaryClick: isResumeCalled is false");
        }

    }
    /**
     * Acts only while meter or efficiency is selected; INVISIBLE keeps the arc's layout space, and
     * the tab sources are hidden or shown with it.
     */
    public void setMeterHidden(boolean hidden) {
        if (hidden) {
            if (dataType == 0 ||
                    dataType == 2) {
                meterBase.setVisibility(View.INVISIBLE);
                tabBar.setSourceVisible(false);
            }
        } else {
            if (dataType == 0 ||
                    dataType == 2) {
                meterBase.setVisibility(View.VISIBLE);
                tabBar.setSourceVisible(true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        AppLog.debug("Power [MD]onCreateView:");
        final ViewGroup layout =
                (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_sub, container, false);
        final Resources res = inflater.getContext().getResources();

        fragmentAnchor = layout.findViewById(R.id.fragment_anchor);

        final int startArcColor = res.getColor(R.color.meter_base_gradient_from);
        final int endArcColor1 = res.getColor(R.color.meter_base_gradient_to_1);


        // The arc view is a square 80% of the screen width, so a 1080 px wide display gives 864
        // px, centred with a fixed top margin.
        int size =
                (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        size, size);
        lp.topMargin =
                getResources().getDimensionPixelSize(R.dimen.dashboard_meter_graph_transition_fake_margin_top);
        lp.gravity = Gravity.CENTER;
        meterBase = (CircularArcView) layout.findViewById(R.id.meter_base_fake);
        meterBase.setLayoutParams(lp);
        // Configured as a 270 degree arc starting at 135 degrees with stroke ratio 0.06, a black
        // base colour and a two-stop gradient between the two meter base colours at positions 0
        // and 1.
        meterBase.configure(new CircularArcView.ArcBuilder().setStrokeRatio(0.06F).setColor(
                0xFF000000).setStartAngle(135F).setSweepAngle
                (270F).build(), 2, new int[]{startArcColor,
                endArcColor1}, new float[]{0, 1});
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "Power ";
    }

}
