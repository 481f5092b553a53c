/*
 * A panel that fills one anchor view with a child fragment: a meter (data types 3 and 4,
 * PerformanceMeterFragment) or a summary (11, PerformanceSummaryFragment). Three tab buttons taken
 * from the parent's info views call toggleMeter, and so do page shown/hidden events and resume,
 * when the DashboardDataProvider decides between summary and meter. currentFragment and
 * currentDataType hold the last choice and are read on the next toggle to decide between reusing
 * or replacing the child. toggleMeter needs onCreateView to have set anchorView and setupTabs to
 * have set the buttons; otherwise the exception is caught and only logged.
 */
package com.galmetia.smartclient.dashboard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class PerformanceFragment extends PanelFragment {

    private View anchorView;
    /**
     * -1 until the first toggleMeter; afterwards the last data type passed in.
     */
    private int         currentDataType = -1;
    private TextView rpmButton;
    private TextView summaryButton;
    private TextView torqueButton;
    private SummaryInfoViews tabBar;
    /**
     * Child now in the anchor; kept and reused when switching between 3 and 4.
     */
    private BaseFragment currentFragment;

    private void gotoHistoryLayout() {

        AppLog.warn("Performance GotoHistoryLayout: mCurrentDataType=" + this.currentDataType);
        // Skipped when already on summary, so the summary child is not rebuilt.
        if (this.currentDataType != 11) {
            toggleMeter(11, true);
        }
    }




    private void gotoRealtimeLayout() {
        // Tabs are bound first because toggleMeter updates their selection state.
        setupTabs();

        AppLog.warn("Performance GotoRealtimeLayout: mCurrentDataType=" + this.currentDataType);

        int dataType = this.currentDataType;
        // Stays on rpm or torque if either is shown; any other state falls back to rpm.
        if (dataType != 3 && dataType != 4)
            toggleMeter(3, true);
    }



    private void doTransaction(BaseFragment newFragment, int inAnimationResId,
                               int outAnimationResId) {
        try{

            if(newFragment ==null){
                AppLog.error("Performance doTransaction: newFragment is null");
                return;
            }
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Animations are set only when both ids are non-zero; doTransaction(x, 0, 0) swaps
            // without animation.
            if (inAnimationResId != 0 && outAnimationResId != 0) {
                ft.setCustomAnimations(inAnimationResId, outAnimationResId);
            }

            // The child always goes into anchorView's container, replacing whatever is there.
            ft.replace(anchorView.getId(), newFragment, null);
            ft.commit();

        }catch (Exception e){
            AppLog.error("Performance doTransaction:"+e +","+ Utils.getStackTrace(e));
        }
    }

    public static PerformanceFragment newInstance( String tag) {
        PerformanceFragment f = new PerformanceFragment();
        // The tag is upper-cased, so a null tag throws here.
        f.setTag(tag.toUpperCase());
        return f;
    }

    /**
     * 3 selects rpm, 4 selects torque, and every other value, including 11, selects summary.
     */
    private void updateTabSelection(int dataType){

        if (3 == dataType) {
            rpmButton.setSelected(true);
            summaryButton.setSelected(false);
            torqueButton.setSelected(false);
        } else if (4 == dataType) {
            rpmButton.setSelected(false);
            summaryButton.setSelected(false);
            torqueButton.setSelected(true);

        } else {
            rpmButton.setSelected(false);
            summaryButton.setSelected(true);
            torqueButton.setSelected(false);
        }
    }

    private void setupTabs() {
        // Called on each resume and on page hide, so listeners are reattached each time; every tab
        // switches with ifUpdateNow true.
        tabBar = getInfoViews();
        tabBar.setMiddleVisible(true);
        rpmButton = tabBar.getSourceLeft();
        rpmButton.setText(getString(R.string.second_dashboard_riding_rpm_btn).toUpperCase());
        rpmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMeter(3,true);
            }
        });

        torqueButton = tabBar.getSourceRight();
        torqueButton.setText(getString(R.string.second_dashboard_riding_torque_btn).toUpperCase());
        torqueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMeter(4,true);
            }
        });
        summaryButton = tabBar.getSourceMiddle();
        summaryButton.setVisibility(View.VISIBLE);
        summaryButton.setText("SUMMARY");
        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMeter(11,true);

            }
        });

    }



    private void toggleMeter(int dataType, boolean ifUpdateNow) {
        // -1 (nothing chosen yet) is treated as rpm.
        if (-1 == dataType) {
            dataType = 3;
        }
        try
        {

            updateTabSelection(dataType);


            BaseFragment newFragment =null ;
            // 3 rpm 4 torque 11 summary
            if(3 == dataType || 4 == dataType ){
                BaseFragment currFrg = this.currentFragment;
                // A new meter is made when there is no child or the summary is showing; otherwise
                // the existing meter just switches its gauge and is placed again.
                if(currFrg == null){
                    newFragment =PerformanceMeterFragment.newInstance();
                }else if(11 == this.currentDataType){
                    newFragment =PerformanceMeterFragment.newInstance();
                }else{
                    newFragment = currFrg;
                    ((PerformanceMeterFragment)newFragment).toggleMeter(dataType);
                }
             }else if(11 == dataType ){
                // Summary already showing: return before any state changes.
                if(this.currentFragment instanceof PerformanceSummaryFragment){
                    return;
                }
                newFragment = PerformanceSummaryFragment.newInstance();
            }

            // For a type other than 3, 4 or 11, newFragment stays null; doTransaction logs and
            // returns, and currentFragment becomes null.
            final PanelFragment finalNewFrg = (PanelFragment) newFragment;
            // Non-immediate updates (from the data provider) replace without animation.
            if (!ifUpdateNow) {
                doTransaction(newFragment, 0, 0);
            }else if( this.currentFragment instanceof PerformanceSummaryFragment && 3 == dataType){
                ActionHost serummaryActoinHost = (ActionHost) this.currentFragment;
                ActionHost.ActionReceiver playAction = serummaryActoinHost.getActionButton(1);
                if(playAction != null ){
                    playAction.onAction(new ActionHost.ActionCallbacks() {
                        @Override
                        public void onPrimary() {
                        }

                        @Override
                        public void onSecondary() {
                            finalNewFrg.setIndex(0);
                            doTransaction(finalNewFrg, 0, 0);
                        }
                    });
                }else{
                    // No action available: plain platform fade.
                    doTransaction(newFragment, android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }else{
                doTransaction(newFragment, R.anim.dashboard_fade_in, R.anim.dashboard_fade_out);
            }

            // Recorded at once, even when the summary-to-rpm swap waits for the callback.
            this.currentFragment = newFragment;
            this.currentDataType = dataType;
        }
        catch (Exception e){
            AppLog.error("Performance  toggleMeter:"+e +","+ Utils.getStackTrace(e));
        }



    }

    private void toggleMeterByDataProvider(){

        // Without a provider nothing changes, and the parent's busy flag is left as it was.
        DashboardDataProvider dataProvider = getProvider();
        if(dataProvider == null ){

            AppLog.error("Performance toggleMeterByDatProvider provider is null");
            return;
        }

        if( dataProvider.shouldShowSummary())
        {

            toggleMeter(11, false);
            // Summary marks the parent busy; the rpm meter clears it.
            setParentBusy(true);

        }  else
        {
            toggleMeter(3, false);
            setParentBusy(false);
        }
    }



    @Override
    public void onFragmentPaused() {
        // Pause is passed on to the child so it can stop its own work.
        super.onFragmentPaused();
        if(currentFragment !=null){
            currentFragment.onFragmentPaused();
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        // Tabs must exist before toggleMeterByDataProvider updates their selection.
        this.setupTabs();

        // reflect latest performance type
        toggleMeterByDataProvider();

        // Resumed after the toggle, so a newly chosen child also gets the call.
        if(currentFragment !=null){
            currentFragment.onFragmentResumed();

        }
        TrackHelper.logTrackScreen("2nd_dashboard", "performance_tab");
    }

    @Override
    public void onPageShown() {
        // Page shown moves to summary, but only once resumed, since tabs and anchor may not exist
        // yet.
        if(isFragmentResumed()){
            gotoHistoryLayout();
        }else{
            AppLog.warn("Performance onSummaryClick: isResumeCalled is false");
        }

    }

    @Override
    public void onPageHidden() {
        // Page hidden returns to the realtime meter under the same resumed check.
        if(isFragmentResumed() ){
            gotoRealtimeLayout();
        }else{
            AppLog.warn("Performance onSummaryClick: isResumeCalled is false");
        }

    }


    /**
     * Only acts while a meter (3 or 4) is showing: clickable hides the source views and not
     * clickable shows them; on summary nothing changes.
     */
    public void setTabsClickable(boolean clickable){
        if (clickable){
            if(currentDataType == 3 || currentDataType == 4 ){
                tabBar.setSourceVisible(false);
            }

        } else{
            if(currentDataType == 3 || currentDataType == 4 ){

                tabBar.setSourceVisible(true);
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup myView= (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_sub, container, false);
        inflater.getContext().getResources();

        // anchorView's id is the container for every child transaction in doTransaction.
        anchorView = myView.findViewById(R.id.fragment_anchor);

        return myView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public String getTitle() {
        return "Performance ";
    }
}
