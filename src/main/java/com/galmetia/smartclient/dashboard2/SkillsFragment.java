/*
 * Hosts one child panel at a time inside the anchor view and switches it among lean-angle, g-force
 * and a skills summary panel. currentTab and currentFragment record the child on screen and change
 * only when a child transaction commits without throwing. On resume the two tab buttons are bound
 * from the parent's info views, and the summary panel is chosen when the provider asks for it,
 * otherwise lean angle. Showing the page moves to the summary and hiding it returns to a real-time
 * tab. When leaving the summary, the outgoing child's action receiver 1 is allowed to finish
 * before the next child replaces it.
 */
package com.galmetia.smartclient.dashboard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.ui.dashboard.SkillsSummaryFragment;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

public class SkillsFragment extends PanelFragment  {


    private View anchorView;

    /**
     * Null until the first successful replaceFragment; it is paused and resumed along with this
     * fragment.
     */
    private BaseFragment currentFragment;
    /**
     * -1 means no child is shown yet; otherwise it holds one of the VALID_MODE constants.
     */
    private int currentTab = -1;

    private TextView gForceButton;
    private TextView leanAngleButton;
    private SummaryInfoViews tabBar;

    /**
     * toUpperCase uses the default locale, and a null tag would throw.
     */
    public static SkillsFragment newInstance(String tag) {
        SkillsFragment fragment = new SkillsFragment();
        fragment.setTag(tag.toUpperCase());
        return fragment;
    }

    private void selectPowerTab() {

        if(currentTab != VALID_MODE_POWER){
            selectTab(VALID_MODE_POWER, true);
        }
    }

    /**
     * Leaves force or lean as they are and switches to lean only when the summary or nothing is
     * shown.
     */
    private void selectRealTimeTab() {
        AppLog.debugTagged("Skills", "GotoRealTimeLayout");
        if (currentTab != VALID_MODE_FORCE && currentTab != VALID_MODE_LEAN) {
            selectTab(VALID_MODE_LEAN, true);
        }
    }



    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();

        if (currentFragment != null)
            currentFragment.onFragmentPaused();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        bindTabs();

        final DashboardDataProvider model = getProvider();
        if (model == null || !model.shouldShowSummary()){
            selectTab(VALID_MODE_LEAN, false);
        } else{
            selectTab(VALID_MODE_POWER, false);
        }

        if (currentFragment != null) currentFragment.onFragmentResumed();
        TrackHelper.logTrackScreen("2nd_dashboard", "force_tab");
    }

    @Override
    public void onPageShown() {
        super.onPageShown();

        // Page events that arrive before resume are ignored; resume makes its own choice of tab.
        if (!isFragmentResumed()) return;
        selectPowerTab();


    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        if (!isFragmentResumed()) return;

        selectRealTimeTab();
    }

    private static final int VALID_MODE_FORCE = 0;
    private static final int VALID_MODE_LEAN  = 1;
    private static final int VALID_MODE_POWER = 2;

    /**
     * v1 and v2 are the enter and exit animation resources, applied only when both are
     * non-negative; callers pass 0, which requests no animation. The commit runs asynchronously,
     * but the tracking fields are set as soon as it returns.
     */
    private void replaceFragment(final BaseFragment f, final int mode, final int v1, final int v2) {
        if (f == null || mode == -1) return;

        try {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            if (v1 >= 0 && v2 >=0) {
                ft.setCustomAnimations(v1, v2);
            }
            ft.replace(anchorView.getId(), f, null);
            ft.commit();

            currentFragment = f;
            currentTab = mode;

        } catch (Exception e) {
            AppLog.error("Skills" +
                    "doTransaction:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * The right source view becomes the g-force button and the left one lean angle. If
     * getInfoViews returns null, the buttons keep their earlier values and selectTab skips any
     * that are null.
     */
    private void bindTabs() {
        tabBar = getInfoViews();
        if (tabBar == null) return;
        tabBar.setMiddleVisible(false);

        gForceButton = tabBar.getSourceRight();
        gForceButton.setText(getString(R.string.second_dashboard_riding_g_force_btn).toUpperCase());
        gForceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(VALID_MODE_FORCE, true);
            }
        });

        leanAngleButton = tabBar.getSourceLeft();
        leanAngleButton.setText(getString(R.string.second_dashboard_riding_lean_angle_btn).toUpperCase());
        leanAngleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(VALID_MODE_LEAN, true);
            }
        });
    }

    /**
     * Returns false only when the requested tab is already shown with a child present; otherwise
     * it returns true, including for an unknown mode, which creates nothing. Button highlighting
     * and screen logging for lean and force happen even when nothing changes; the summary mode
     * highlights neither button.
     */
    private boolean selectTab(final int mode, final boolean animate) {
        if (mode == VALID_MODE_LEAN) {
            if (gForceButton != null) gForceButton.setSelected(false);
            if (leanAngleButton != null) leanAngleButton.setSelected(true);
            TrackHelper.logTrackScreen("2nd_dashboard", "lean_angle_btn");
        } else if (mode == VALID_MODE_FORCE) {
            if (gForceButton != null) gForceButton.setSelected(true);
            if (leanAngleButton != null) leanAngleButton.setSelected(false);
            TrackHelper.logTrackScreen("2nd_dashboard", "g_force_btn");
        }

        if (currentFragment != null && currentTab == mode){
            return false;
        }

        boolean changable = false;
        final PanelFragment pending;
        if (mode == VALID_MODE_LEAN){
            pending =  DashboardSkillsLeanAngleFragment.newInstance(null);
            changable = true;
            setParentBusy(false);
        } else if(mode == VALID_MODE_FORCE) {
            pending =  DashboardSkillsGForceFragment.newInstance(null);
            changable = true;
            setParentBusy(false);
        } else if(mode == VALID_MODE_POWER) {
            pending =  SkillsSummaryFragment.newInstance(null);
            changable = true;
            // The parent is marked busy only while the summary panel is the target.
            setParentBusy(true);
        }  else{
            pending = null;
        }

        if (pending == null) return true;
        if (!animate){
            replaceFragment(pending, mode, 0, 0);
        } else {
            // no tab shown yet
            if (currentTab == -1){
                pending.setIndex(0);
                replaceFragment(pending, mode, 0, 0);
            }
            // Power tab -> other tab: let the power panel animate out first
            else if (currentTab == VALID_MODE_POWER){
                // The cast requires the summary child to implement ActionHost. currentTab and
                // currentFragment keep their old values until onSecondary fires, so a call made
                // during the animation still sees the summary as current.
                ActionHost.ActionReceiver destroy = ((ActionHost)currentFragment).getActionButton(1);
                if (destroy == null) {
                    replaceFragment(pending, mode, 0, 0);
                } else {
                    destroy.onAction(new ActionHost.ActionCallbacks() {
                        @Override
                        public void onPrimary() {

                        }

                        @Override
                        public void onSecondary() {

                            pending.setIndex(0);
                            replaceFragment(pending, mode, 0, 0);
                        }
                    });
                }
            }
            // otherwise we do animate transform
            else if (changable){

                // Only a switch from force to the summary gets fade animations; every other switch
                // on this path happens without animation.
                if (mode != VALID_MODE_POWER) {
                    replaceFragment(pending, mode, 0, 0);
                }else {
                    if (currentTab == VALID_MODE_FORCE){
                        replaceFragment(pending, mode, R.anim.dashboard_fade_in, R.anim.dashboard_fade_out);
                    } else {
                        replaceFragment(pending, mode, 0, 0);
                    }
                }
            }

        }

        return true;
    }




    // ------------------ Life Cycle ------------------------------

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_sub, container, false);

        // This view's id is the container for every child transaction.
        anchorView = root.findViewById(R.id.fragment_anchor);

        return root;
    }

    @Override
    public String getTitle() {
        return "Skills";
    }
}
