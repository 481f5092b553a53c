/*
 * Drives a four-tab main screen: a ViewPager whose pages carry a content index (0 home, 1 connect,
 * 2 dashboard, 3 map), a custom tab indicator and a Bluetooth pairing bar.
 * executePagerBindingSequence and executePagerRefreshingSequence install or refresh the adapter
 * and tabs, and prepare a PageSequence chain of steps. Page selection pauses the previous tab and
 * then either resumes or loads the new one through a fresh chain. Pages report back through
 * sendCommand and addCommandListener, which pass their name to the current chain. Names must be
 * registered in pageNamesByHash, and lastSelectedTab, sequence and gotoReady are shared by every
 * path.
 */
package com.galmetia.smartclient.customize;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BleSupportChecker;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.task.ScooterTaskProvider;
import com.galmetia.smartclient.browser.LandingFragment;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.PageTabControl;
import com.galmetia.smartclient.control.TabHost;
import com.galmetia.smartclient.control.ble.FragmentPageAdapter;
import com.galmetia.smartclient.control.ble.MainPageTabAdapter;
import com.galmetia.smartclient.sequence.LoadPageStep;
import com.galmetia.smartclient.sequence.ResumeLaunchPageStep;
import com.galmetia.smartclient.sequence.SeqStep;
import com.galmetia.smartclient.sequence.UnloadPageStep;
import com.galmetia.smartclient.sequence.ValidateCommandsStep;
import com.galmetia.smartclient.device.ActionCallback;
import com.galmetia.smartclient.device.MessageSink;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.device.TaskStateListener;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.google.android.material.tabs.TabLayout;

import app.log.AppLog;

import java.util.ArrayList;

public class MainPagerController implements ReadyCheck, MessageSink {
    /**
     * Cleared by executeGotoSequence to block overlapping goto chains. This class never sets it
     * back to true, so it is public and another caller must reset it.
     */
    public boolean gotoReady = true;
    private GoPager pager;
    private TabHost tabHost;
    private TabLayout tabLayout;
    private ConstraintLayout rootLayout;
    private View blePairBar;
    private PageSequence sequence;
    /**
     * Known page names keyed by String.hashCode(). Each public registration method checks a name
     * here first and ignores any name that is absent.
     */
    private SparseArray<String> pageNamesByHash = new SparseArray<>();
    /**
     * Names reported as attached by sendCommand and removed again by sendData, keyed the same way
     * as pageNamesByHash.
     */
    private SparseArray<String> attachedPageNames = new SparseArray<>();
    /**
     * Per-name pause/resume callbacks. pausePage calls onSuccess and resumePage calls onFail, so
     * the callback pair is reused as pause/resume signals.
     */
    private SparseArray<ActionCallback> stateListeners = new SparseArray<>();
    private MainPagerCommandManager commandRegistry = new MainPagerCommandManager();
    /**
     * Holds a content index, not a pager position, and -1 means no tab has been handled yet. It
     * can be restored from the saved bundle in the constructor.
     */
    private int lastSelectedTab = -1;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Pager position of the last handled selection. Comparing it too lets a reselection run
        // again when the same content index shows up at a different position after the tabs are
        // rebuilt.
        private int previousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            AppLog.debugTagged(TAG, "onPageSelected " + position);
            // The indicator and the pair bar receive the raw pager position. The logic below works
            // on the content index read from the adapter item.
            updateTabSelection(rootLayout, position);
            updateBlePairBar(position);
            MainPageTabAdapter adapter = (MainPageTabAdapter) pager.getAdapter();
            // Maps pager position to content index. With tabs hidden, position 1 can hold content
            // 2, for example.
            int selectedTab = ((PageTabControl) adapter.getItem(position)).getContentIndex();
            AppLog.debug("[MainPagerController]>>>>>>> onPageSelected: " + lastSelectedTab + " -> " + selectedTab + " " + adapter.getCount());
            // Home and dashboard also reset navigation state; map is only tracked; connect (1)
            // does neither.
            if (selectedTab == 2) {
                TrackHelper.logTrackScreen("dock_menu", "2nd_dashboard_btn");
                resetNavigation();
            } else if (selectedTab == 0) {
                TrackHelper.logTrackScreen("dock_menu", "home_btn");
                resetNavigation();
            } else if (selectedTab == 3) {
                TrackHelper.logTrackScreen("dock_menu", "map_btn");
            }

            // Acts only when the content or position changed, so a repeated callback for the same
            // page does no pause/load work.
            if ((lastSelectedTab != selectedTab) || (previousPosition != position)) {
                // Nothing to pause on the very first selection, when lastSelectedTab is still -1.
                if (-1 != lastSelectedTab) {
                    pausePage(lastSelectedTab);
                }
                // An already loaded page only gets a resume chain, which gotoReady can skip.
                // Otherwise a load step runs first and is followed by a resume step.
                if (commandRegistry.isLoaded(pageControlForTab(selectedTab))) {
                    AppLog.debug("[MainPagerController]>>>>>>> onPageSelected: resume... ");
                    executeGotoSequence(selectedTab);
                } else {
                    AppLog.debug("[MainPagerController]>>>>>>> onPageSelected: load... ");
                    executeLoadSequence(selectedTab);
                }
                lastSelectedTab = selectedTab;
                previousPosition = position;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    //==================================================================================================================
    private static final String TAG = "MainPagerController";

    /**
     * Run on home and dashboard selection: turns off automatic sign-in and hides the map detail
     * page.
     */
    private void resetNavigation() {
        GoogleSignInManager.setAutoSignIn(false);
        MapDetailManager.hideDetailPage();
    }

    //==================================================================================================================

    public MainPagerController(GoPager _pager, TabHost _tabHost, TabLayout _tabLayout, ConstraintLayout _rootLayout, View _blePairBar, Bundle savedInstanceState) {
        // The fields must be set before bindTabIndicator, which reads the tab views out of
        // rootLayout.
        pager = _pager;
        tabHost = _tabHost;
        tabLayout = _tabLayout;
        rootLayout = _rootLayout;
        blePairBar = _blePairBar;

        // Tapping the pairing bar reopens the pairing dialog; its callback does nothing.
        blePairBar.setOnClickListener(view ->
                DialogHelper.showBtPairingDialog(AppConfig.getInstance().getMainActivity(), view1 -> {
                        }
                )
        );

        bindTabIndicator(rootLayout);

        //--------------------------------------------------------------------------------------
        // known names, keyed by their hash codes
        // page controls
        pageNamesByHash.put("MainDashboardControl".hashCode() , "MainDashboardControl");
        // Control names are what pausePage and resumePage look up via pageControlForTab, so a
        // state listener must be registered under a control name for pause/resume to reach it.
        pageNamesByHash.put("MainPageControl".hashCode()      , "MainPageControl");
        pageNamesByHash.put("MainMapControl".hashCode()       , "MainMapControl");

        // page contents
        pageNamesByHash.put("MainDashboard".hashCode()        , "MainDashboard");
        // Content names are accepted by sendCommand, sendData and the listener methods. The goto
        // chain also dispatches these names through pageNameForTab.
        pageNamesByHash.put("ConnectControl".hashCode()       , "ConnectControl");
        pageNamesByHash.put("MainPage".hashCode()             , "MainPage");
        pageNamesByHash.put("MapPage".hashCode()              , "MapPage");

        // Registers the tab-1 page name returned by pageNameForTab(1), so the landing page passes
        // the name check.
        pageNamesByHash.put(LandingFragment.TAG.hashCode()      , LandingFragment.TAG);

        // getInt returns 0 when the key is missing, so an unrelated saved bundle restores the home
        // tab rather than -1.
        if (savedInstanceState != null) {
            lastSelectedTab = savedInstanceState.getInt("LAST_PAGER_INDEX");
        }
        AppLog.debugTagged(TAG, "MainPagerController mLastSelectedTabId:" + lastSelectedTab);
    }

    /**
     * Content index to page name used by the goto chain. Any index other than 1–3, including 0 and
     * -1, maps to "MainPage".
     */
    public static String pageNameForTab(int tab) {
        switch (tab) {
            case 1: return LandingFragment.TAG;
            case 2: return "MainDashboard";
            case 3: return "MapPage";
        }
        return "MainPage";
    }


    /**
     * Runs on the main thread with the asynchronous pair result. It shows or hides the pairing bar
     * and may open a pairing or key-change dialog.
     */
    private void checkPairAndShowDialog(Boolean isPair) {
        boolean changedKey = SettingsPage2.isKeyChangedOrUnsupported();

        AppLog.debugTagged(TAG, "checkPairAndShowDialog: isPair=" + isPair + ", isShown=" + AppConfig.getInstance().isIgnoreBtPairing() + ", tab=" + lastSelectedTab + ", changedKey=" + changedKey + ", mBlePairBar=" + (blePairBar != null ? blePairBar.hashCode() : 0) + ", getChangeKeyFail=" + AppConfig.getInstance().getChangeKeyFail());
        // Reads lastSelectedTab when the result arrives, so the bar stays hidden if the user is no
        // longer on content index 1.
        if (lastSelectedTab != 1) {
            if (null != blePairBar) {
                blePairBar.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // Paired with the key changed or unsupported: nothing to prompt, so the bar is hidden. Not
        // paired: the bar is shown and the pairing dialog opens unless the user chose to ignore
        // it. Paired but key unchanged: the bar is shown.
        if (isPair && changedKey) {
            if (null != blePairBar) {
                blePairBar.setVisibility(View.INVISIBLE);
            }
        } else if (!isPair) {
            if (null != blePairBar) {
                blePairBar.setVisibility(View.VISIBLE);
            }
            if (!AppConfig.getInstance().isIgnoreBtPairing()) {
                DialogHelper.showBtPairingDialog(AppConfig.getInstance().getMainActivity(), view -> {
                        }
                );
            }
        } else if (!changedKey) {
            if (null != blePairBar) {
                blePairBar.setVisibility(View.VISIBLE);
            }
            // The failure dialog appears only while the count exceeds 1. Dismissing it stores 1,
            // so it stays quiet until the count rises again.
            if (AppConfig.getInstance().getChangeKeyFail() > 1L) {
                DialogHelper.showChangeKeyFailDialog(AppConfig.getInstance().getMainActivity(), view -> {
                            AppConfig.getInstance().setChangeKeyFail(1L);
                        }
                );
            }
        } else {
            AppLog.errorTagged(TAG, "checkPairAndShowDialog: check state wrong(it should not run this line)");
        }
    }

    //==================================================================================================================

    private void onTabClicked(View view) {
        // Each indicator item maps directly to a pager position. setCurrentItem then fires
        // onPageSelected, which does the real work. Unknown ids are ignored.
        switch (view.getId()) {
            case R.id.tab_show_hide_item0:
                pager.setCurrentItem(0);
                break;
            case R.id.tab_show_hide_item1:
                pager.setCurrentItem(1);
                break;
            case R.id.tab_show_hide_item2:
                pager.setCurrentItem(2);
                break;
            case R.id.tab_show_hide_item3:
                pager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Resolves control name, then registered name, then callback. It silently does nothing when
     * the name is unknown or no callback is registered yet.
     */
    private void pausePage(int tab) {
        String controlName = pageControlForTab(tab);
        String pageName = pageNamesByHash.get(controlName.hashCode());
        if (pageName == null) {
            AppLog.debug("[MainPagerController]pausePage: not supported: " + pageName);
            return;
        }
        ActionCallback listener = stateListeners.get(pageName.hashCode());
        if (listener == null) {
            AppLog.debug("[MainPagerController]pausePage: not ready: " + pageName);
            return;
        }
        AppLog.debug("[MainPagerController]pausePage: " + pageName);
        listener.onSuccess();
    }

    /**
     * Same lookup as pausePage. Returns true only when a callback existed and received the resume
     * signal.
     */
    private boolean resumePage(int tab) {
        String controlName = pageControlForTab(tab);
        String pageName = pageNamesByHash.get(controlName.hashCode());
        if (pageName == null) {
            AppLog.debug("[MainPagerController]resumePage: not supported: " + pageName);
            return false;
        }
        ActionCallback listener = stateListeners.get(pageName.hashCode());
        if (listener == null) {
            AppLog.debug("[MainPagerController]resumePage: not ready: " + pageName);
            return false;
        }
        AppLog.debug("[MainPagerController]resumePage: " + pageName);
        listener.onFail();
        return true;
    }

    /**
     * showTab1 drives item2 and showTab2 drives item1. Items 0 and 3 keep their current
     * visibility, and margins are recomputed from whatever ends up visible.
     */
    private void setTabVisibility(ConstraintLayout layout, boolean showTab1, boolean showTab2) {
        View tab_show_hide_item0 = layout.findViewById(R.id.tab_show_hide_item0);
        View tab_show_hide_item1 = layout.findViewById(R.id.tab_show_hide_item1);
        View tab_show_hide_item2 = layout.findViewById(R.id.tab_show_hide_item2);
        View tab_show_hide_item3 = layout.findViewById(R.id.tab_show_hide_item3);

        tab_show_hide_item1.setVisibility((showTab2) ? View.VISIBLE : View.GONE);
        tab_show_hide_item2.setVisibility((showTab1) ? View.VISIBLE : View.GONE);

        layoutTabMargins(layout);
    }

    /**
     * Spreads the visible tabs by giving the outer ones equal side margins in layout-param pixels.
     * Four visible gives 25, three 50, two 75, and one (or none) 100.
     */
    private void layoutTabMargins(ConstraintLayout layout) {
        ArrayList<View> visibleTabs = new ArrayList<>();
        View tab_show_hide_item0 = layout.findViewById(R.id.tab_show_hide_item0);
        if (tab_show_hide_item0.getVisibility() == View.VISIBLE)
            visibleTabs.add(tab_show_hide_item0);
        View tab_show_hide_item1 = layout.findViewById(R.id.tab_show_hide_item1);
        if (tab_show_hide_item1.getVisibility() == View.VISIBLE)
            visibleTabs.add(tab_show_hide_item1);
        View tab_show_hide_item2 = layout.findViewById(R.id.tab_show_hide_item2);
        if (tab_show_hide_item2.getVisibility() == View.VISIBLE)
            visibleTabs.add(tab_show_hide_item2);
        View tab_show_hide_item3 = layout.findViewById(R.id.tab_show_hide_item3);
        if (tab_show_hide_item3.getVisibility() == View.VISIBLE)
            visibleTabs.add(tab_show_hide_item3);

        int margin;
        if (visibleTabs.size() == 4)
            margin = 25;
        else if (visibleTabs.size() == 3)
            margin = 50;
        else if (visibleTabs.size() == 2)
            margin = 75;
        else
            margin = 100;

        // Example with items 0, 1 and 3 visible: item0 gets leftMargin 50, item1 gets leftMargin
        // 0, item3 gets rightMargin 50. A single tab is both first and last, so it gets both
        // margins.
        for (int i = 0; i < visibleTabs.size(); ++i) {
            if (i == 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) visibleTabs.get(i).getLayoutParams();
                layoutParams.leftMargin = margin;
                visibleTabs.get(i).setLayoutParams(layoutParams);
                if (i == visibleTabs.size() - 1) {
                    layoutParams = (ConstraintLayout.LayoutParams) visibleTabs.get(i).getLayoutParams();
                    layoutParams.rightMargin = margin;
                    visibleTabs.get(i).setLayoutParams(layoutParams);
                }
            } else if (i == visibleTabs.size() - 1) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) visibleTabs.get(i).getLayoutParams();
                layoutParams.rightMargin = margin;
                visibleTabs.get(i).setLayoutParams(layoutParams);
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) visibleTabs.get(i).getLayoutParams();
                layoutParams.leftMargin = 0;
                visibleTabs.get(i).setLayoutParams(layoutParams);
            }
        }
        // Margins changed through setLayoutParams; the whole indicator is asked to lay out again.
        layout.requestLayout();
    }


    /**
     * The caller passes either a pager position (from the listener) or a content index (from
     * gotoPage); 1 triggers the asynchronous pair check.
     */
    private void updateBlePairBar(int tab) {
        if (tab == 1) {
            checkPairState();
        } else {
            if (null != blePairBar)
                blePairBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Check pair state
     */
    private void checkPairState() {
        // Queries pairing on the IO scheduler and handles the result on the main thread, where
        // views can be touched. Errors in the stream and synchronous exceptions from the call are
        // only logged.
        try {
            ScooterTaskProvider.isBtPaired()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(isPair -> checkPairAndShowDialog(isPair),
                            exc -> {
                                AppLog.errorTagged(TAG, "checkPairAndShowDialog:exc:" + exc);
                            });
        } catch (Exception ex) {
            AppLog.errorTagged(TAG, "checkPairAndShowDialog:" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * A single ResumeLaunchPageStep; PageSequence.advanceTo posts the page name to it after 150 ms
     * on the main looper.
     */
    private void executeGotoSequence(int tab) {
        if (! gotoReady) {
            AppLog.warn("[MainPagerController] skip executeGotoSequence because previous executeGotoSequence() is still running idx=" + tab);
            return;
        }
        // Set before the chain starts, so a second selection inside the same chain is dropped with
        // a warning.
        gotoReady = false;
        sequence = new PageSequence();
        SeqStep step = new ResumeLaunchPageStep(this, tab);
        sequence.setNext(step);
        sequence.advanceTo(pageNameForTab(tab));
    }

    private void executeLoadSequence(int tab) {
        // Replacing sequence means later sendCommand/addCommandListener dispatches go only to this
        // new chain. advance() posts a null name to the first step after 150 ms.
        sequence = new PageSequence();
        SeqStep step = new LoadPageStep(this, tab);
        sequence.setNext(step);
        step.setNext(new ResumeLaunchPageStep(this, tab));
        sequence.advance();
    }

    /**
     * Unload, then load, then resume the target content index, started the same delayed way as the
     * load chain.
     */
    public void executeReloadSequence(int target) {
        sequence = new PageSequence();
        SeqStep step = new UnloadPageStep(this);
        sequence.setNext(step);
        SeqStep loadStep = new LoadPageStep(this, target);
        step.setNext(loadStep);
        loadStep.setNext(new ResumeLaunchPageStep(this, target));
        sequence.advance();
    }

    /**
     * Programmatic navigation: makes the pager and tabs visible, updates the indicator, then
     * selects the TabLayout tab whose page has this content index. setupWithViewPager links that
     * selection to the pager.
     */
    public void gotoPage(int tab) {
        if (pager.getVisibility() != View.VISIBLE) {
            pager.setVisibility(View.VISIBLE);
        }

        if (tabHost.getVisibility() != View.VISIBLE) {
            tabHost.setVisibility(View.VISIBLE);
        }

        AppLog.debugTagged(TAG, "gotoPage: " + lastSelectedTab + " -> " + tab);

        updateTabSelection(rootLayout, tab);
        updateBlePairBar(tab);

        // Reselecting the current tab will not fire onPageSelected, so the page gets its resume
        // signal directly here.
        if (lastSelectedTab == tab) resumePage(tab);

        MainPageTabAdapter adapter = (MainPageTabAdapter) pager.getAdapter();
        int tabs = adapter.getCount();
        // Stops at the first page with a matching content index. If none matches, no tab is
        // selected.
        for (int i = 0; tabs > i; ++i) {
            int page = ((PageTabControl) adapter.getItem(i)).getContentIndex();
            if (page == tab) {
                // Relies on custom tab views set by the binding or refresh sequence.
                tabLayout.getTabAt(i).getCustomView().setSelected(true);
                tabLayout.getTabAt(i).select();
                break;
            }
        }
    }

    public void hideBlePairBar() {
        if (null != blePairBar)
            blePairBar.setVisibility(View.INVISIBLE);
        else
            AppLog.warnTagged(TAG, "hideBlePairBar:skip(null)");
    }

    //==================================================================================================================

    @Override
    public void sendCommand(String name) {
        // Marks the page attached and passes its name to the current chain, so a step waiting for
        // it can proceed. A chain must already exist from one of the execute methods.
        if (pageNamesByHash.get(name.hashCode()) != null) {
            AppLog.debug("[MainPagerController]onRegisterAttached:>>>> " + name + " : " + name.hashCode());
            attachedPageNames.put(name.hashCode(), name);
            sequence.dispatch(name);
        }
    }

    @Override
    public void sendData(String name) {
        // Detach only removes the record; the chain is not notified.
        if (pageNamesByHash.get(name.hashCode()) != null) {
            AppLog.debug("[MainPagerController]onRegisterDetached:<<<< " + name + " : " + name.hashCode());
            attachedPageNames.remove(name.hashCode());
        }
    }

    //==================================================================================================================

    @Override
    public boolean isConnected() {
        // Answers from the current page's shouldSkipBack, and false when the adapter has no pages.
        FragmentPageAdapter adapter = (FragmentPageAdapter) pager.getAdapter();
        if (adapter.getCount() == 0) return false;
        return ((HostedFragment)adapter.getItem(pager.getCurrentItem())).shouldSkipBack();
    }

    public boolean isPageReady(int tab) {
        // Readiness is decided by the command registry for the tab's control name, not by the
        // attached list.
        return commandRegistry.loadContent(pageControlForTab(tab));
    }

    public void resetCommands() {
        commandRegistry.reloadContent(null);
    }

    //==================================================================================================================
    // lifecycle

    public void onPause() {
        AppLog.debug("[MainPagerController]onPause: ");

        // Pausing the host pauses whichever tab was last handled, if any.
        if (-1 != lastSelectedTab) {
            pausePage(lastSelectedTab);
        }
    }

    public void onResume() {
        if (tabHost.getVisibility() != View.VISIBLE) {
            tabHost.setVisibility(View.VISIBLE);
        }

        if (pager.getVisibility() != View.VISIBLE) {
            pager.setVisibility(View.VISIBLE);
        }

        AppLog.debug("[MainPagerController]onResume: ");
        // Mirror of onPause: sends the resume signal to the last handled tab.
        if (-1 != lastSelectedTab) {
            resumePage(lastSelectedTab);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        AppLog.debugTagged(TAG, "onSaveInstanceState: " + lastSelectedTab);
    }

    //==================================================================================================================

    public void addCommandListener(String name, TaskStateListener listener) {
        // Registering a listener also dispatches the name, so a chain waiting on this page can
        // move on.
        if (pageNamesByHash.get(name.hashCode()) != null) {
            AppLog.debug("[MainPagerController]addCommandListener: " + name);
            commandRegistry.registerListener(name, listener);
            sequence.dispatch(name);
        }
    }

    public void removeCommandListener(String name) {
        if (pageNamesByHash.get(name.hashCode()) != null) {
            AppLog.debug("[MainPagerController]removeCommandListener: " + name);
            commandRegistry.unregisterListener(name);
        }
    }

    public void addStateChangeListener(String name, ActionCallback callback) {
        if (pageNamesByHash.get(name.hashCode()) != null) {
            AppLog.debug("[MainPagerController]addStateChangeListener: " + name);
            // One callback per name; a later registration replaces the earlier one.
            stateListeners.put(name.hashCode(), callback);
        }
    }

    public void removeStateChangeListener(String name) {
        if (pageNamesByHash.get(name.hashCode()) != null) {
            AppLog.debug("[MainPagerController]removeStateChangeListener: " + name);
            stateListeners.remove(name.hashCode());
        }
    }

    //==================================================================================================================
    // Tab configuration

    public void bindTabIndicator(ConstraintLayout layout) {
        // Wires all four indicator items to onTabClicked and applies the locale bold font to their
        // labels. The items are looked up inside the indicator container, not the whole root.
        ConstraintLayout tabConstraintLayout = (ConstraintLayout) layout.findViewById(R.id.tab_show_hide_indicator);

        View tab_show_hide_item0 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item0);
        View tab_show_hide_item1 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item1);
        View tab_show_hide_item2 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item2);
        View tab_show_hide_item3 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item3);

        View.OnClickListener onClickListener = view -> onTabClicked(view);

        tab_show_hide_item0.setOnClickListener(onClickListener);
        tab_show_hide_item1.setOnClickListener(onClickListener);
        tab_show_hide_item2.setOnClickListener(onClickListener);
        tab_show_hide_item3.setOnClickListener(onClickListener);

        //--------------------------------------------------------------------------------------

        TextView item0Text = (TextView) tabConstraintLayout.findViewById(R.id.tab_show_hide_item0_text);
        LocaleTypefaces.applyBoldFont(AppConfig.getInstance().getContext(), item0Text);

        TextView item1Text = (TextView) tabConstraintLayout.findViewById(R.id.tab_show_hide_item1_text);
        LocaleTypefaces.applyBoldFont(AppConfig.getInstance().getContext(), item1Text);

        TextView item2Text = (TextView) tabConstraintLayout.findViewById(R.id.tab_show_hide_item2_text);
        LocaleTypefaces.applyBoldFont(AppConfig.getInstance().getContext(), item2Text);

        TextView item3Text = (TextView) tabConstraintLayout.findViewById(R.id.tab_show_hide_item3_text);
        LocaleTypefaces.applyBoldFont(AppConfig.getInstance().getContext(), item3Text);
    }

    /**
     * For 0–3 exactly one item ends up selected. Any other index leaves all selection states
     * unchanged.
     */
    public void updateTabSelection(ConstraintLayout layout, int index) {
        ConstraintLayout tabConstraintLayout = (ConstraintLayout) layout.findViewById(R.id.tab_show_hide_indicator);

        View tab_show_hide_item0 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item0);
        View tab_show_hide_item1 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item1);
        View tab_show_hide_item2 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item2);
        View tab_show_hide_item3 = tabConstraintLayout.findViewById(R.id.tab_show_hide_item3);

        switch (index) {
            case 0:
                tab_show_hide_item0.setSelected(true);
                tab_show_hide_item1.setSelected(false);
                tab_show_hide_item2.setSelected(false);
                tab_show_hide_item3.setSelected(false);
                break;
            case 1:
                tab_show_hide_item0.setSelected(false);
                tab_show_hide_item1.setSelected(true);
                tab_show_hide_item2.setSelected(false);
                tab_show_hide_item3.setSelected(false);
                break;
            case 2:
                tab_show_hide_item0.setSelected(false);
                tab_show_hide_item1.setSelected(false);
                tab_show_hide_item2.setSelected(true);
                tab_show_hide_item3.setSelected(false);
                break;
            case 3:
                tab_show_hide_item0.setSelected(false);
                tab_show_hide_item1.setSelected(false);
                tab_show_hide_item2.setSelected(false);
                tab_show_hide_item3.setSelected(true);
                break;
        }
    }

    public void updateTabLayout(ConstraintLayout layout) {
        // On the Ax0 type, item2 shows only when the scooter firmware is known and at least MR4.
        // Otherwise item2 follows app feature 100 when BLE is allowed. Item1 is shown in every
        // branch.
        if (CustomizeMgr.getInstance().isTypeAx0()) {
            FWVersionData data = AppConfig.getInstance().getScooterFwVersion();
            if (null != data && data.isEqualOrLargerThanMR4()) {
                setTabVisibility(layout, true, true);
            } else {
                setTabVisibility(layout, false, true);
            }
        } else {
            if (BleSupportChecker.isBleAllowed()) {
                setTabVisibility(layout, CustomizeMgr.getInstance().hasAppFeature(100), true);
            } else {
                setTabVisibility(layout, false, true);
            }
        }
    }

    //==================================================================================================================
    // implementation

    public interface PagerReadyCallback {

        public void onReady();
    }

    /**
     * Content index to control name used for registry and pause/resume lookups. 0 and any
     * unmatched index map to "MainPageControl".
     */
    public static String pageControlForTab(int tab) {
        switch (tab) {
            case 1: return "ConnectControl";
            case 3: return "MainMapControl";
            case 2: return "MainDashboardControl";
        }
        return "MainPageControl";
    }

    /**
     * Sets the tab first, then builds a validate, load, resume chain for it. No advance call is
     * made here, so the chain is only driven by later dispatches from sendCommand and
     * addCommandListener.
     */
    public void executePagerBindingSequence(MainPageTabAdapter adapter, int index, PagerReadyCallback onReady) {
        AppLog.debugTagged(TAG, "executePagerBindingSequence + " + index + " " + adapter.getCount());

        lastSelectedTab = index;
        sequence = new PageSequence();
        SeqStep step = new ValidateCommandsStep(onReady, index);
        sequence.setNext(step);
        SeqStep loadStep = new LoadPageStep(this, index);
        step.setNext(loadStep);
        loadStep.setNext(new ResumeLaunchPageStep(this, index));
        // Clears old tabs before the new adapter is attached and mirrored into the TabLayout.
        tabLayout.removeAllTabs();
        // count - 1 keeps every page alive off screen; with four pages the limit is 3.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // Added after setupWithViewPager; the refresh path removes it before adding it again.
        pager.addOnPageChangeListener(pageChangeListener);
        adapter.notifyDataSetChanged();
        int tabs = adapter.getCount();
        // Custom views must exist before gotoPage and updateTabLayout touch them.
        for (int i = 0; tabs > i; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.createCustomTabView(i));
        }
        updateTabLayout(rootLayout);
        AppLog.debugTagged(TAG, "executePagerBindingSequence -");
    }

    /**
     * Starts with an adapter null check and checks the saved tab against the adapter. Example:
     * lastSelectedTab 3 with no map page gives findTabIndex -1, so it falls back to 0, the home
     * tab.
     */
    public void executePagerRefreshingSequence(PagerReadyCallback onReady) {
        MainPageTabAdapter adapter = (MainPageTabAdapter) pager.getAdapter();
        if (adapter == null) {
            AppLog.errorTagged(TAG, "executePagerRefreshingSequence: skip adapter is null");
            return;
        }

        int id = adapter.findTabIndex(lastSelectedTab);
        if (id == -1) {
            lastSelectedTab = 0x00;
            AppLog.debugTagged(TAG, "executePagerRefreshingSequence: + (getIndexByTabId is -d, set mLastSelectedTabId to HOME," + adapter.getCount() + "," + tabLayout.getTabCount());
        } else if (-1 == lastSelectedTab) {
            lastSelectedTab = 0x00;
            AppLog.debugTagged(TAG, "executePagerRefreshingSequence: + (tab is unkown, set mLastSelectedTabId to HOME," + adapter.getCount() + "," + tabLayout.getTabCount());
        } else {
            AppLog.debugTagged(TAG, "executePagerRefreshingSequence + " + lastSelectedTab + "," + adapter.getCount() + "," + tabLayout.getTabCount() + "(check if count is same, it means no need to delete and create tab again)");
        }

        // Tabs are rebuilt only when the adapter and TabLayout counts differ. Equal counts keep
        // the existing tabs and listener.
        if (adapter.getCount() != tabLayout.getTabCount()) {
            adapter.populateTabs();
            adapter.notifyDataSetChanged();
            // Removing before adding keeps the listener registered once. A duplicate would run
            // onPageSelected twice per change.
            pager.removeOnPageChangeListener(pageChangeListener);
            tabLayout.setupWithViewPager(pager);
            pager.addOnPageChangeListener(pageChangeListener);
            // The limit is reset and then set to count - 1 so all current pages are kept alive
            // again after the rebuild.
            pager.setOffscreenPageLimit(0);
            pager.setOffscreenPageLimit(adapter.getCount() - 1);
            int tabs = adapter.getCount();
            for (int i = 0; tabs > i; ++i) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(adapter.createCustomTabView(i));
            }
        }

        updateTabLayout(rootLayout);

        // As in the binding sequence, the chain is prepared for the checked tab but not started
        // here.
        sequence = new PageSequence();
        SeqStep step = new ValidateCommandsStep(onReady, lastSelectedTab);
        sequence.setNext(step);
        SeqStep loadStep = new LoadPageStep(this, lastSelectedTab);
        step.setNext(loadStep);
        loadStep.setNext(new ResumeLaunchPageStep(this, lastSelectedTab));
        AppLog.debugTagged(TAG, "executePagerRefreshingSequence -");
    }

}
