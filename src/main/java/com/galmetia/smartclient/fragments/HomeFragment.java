/*
 * Hosts the home screen: a ViewPager2 whose pages are filtered by the current AppConfig, with tabs
 * bound through TabLayoutMediator. Startup work is queued in onCreate as a message to PageHandler,
 * which calls onAppInitialize (fetch user data, then check plates) or onAppStartup (token sync).
 * Task and picker results come back through PlateCheckCallback and ScooterSetCallback, which hold
 * the fragment only weakly and post what=1 back to the same handler. On resume it resumes scan
 * tracking, hides the pair bar and shows at most one prompt, while RegionManager config changes
 * rebuild the page list and tabs.
 */
package com.galmetia.smartclient.fragments;

import adapters.HomePagerAdapter;
import adapters.HomePagerAdapter.PageInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galmetia.shared.domain.LoginType;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppInitializer;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.ScooterSetHelper;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.EulaPrefs;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.task.DownloadEulaTask;
import com.galmetia.smartclient.helper.task.GetVmUserDataTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.LoginTypeStore;
import com.galmetia.smartclient.model.ScanHelper;
import com.galmetia.smartclient.model.SurveyConfig;
import com.galmetia.smartclient.pages.LandingPage;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import databinding.HomeBinding;

import callbacks.AppCallbacks;

import session.SessionHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

import region.RegionManager;

import tutorial.TutorialDialog;

import config.AppConfig;

import appconfig.AdConfig;

import logging.Logger;

import stream.ListStream;

import prefs.PreferenceListener;

import functions.Filter;

public class HomeFragment extends Fragment implements RegionManager.Listener, SharedPreferences.OnSharedPreferenceChangeListener, AppCallbacks {

    private HomePagerAdapter pagerAdapter;
    /**
     * Dispatches startup steps on the looper of the thread that built it, the main thread since it
     * is created in onCreate. A what of 0 runs onAppInitialize and a what of 1 runs onAppStartup,
     * with arg1 mapped to the boolean (0 is false, any other value true).
     */
    static class PageHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive; once it has been
         * collected, pending messages are dropped silently.
         */
        private final WeakReference<AppCallbacks> fragmentRef;

        public PageHandler(AppCallbacks fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCallbacks pageFragment = fragmentRef.get();
            if (pageFragment == null) {
                return;
            }

            // Any exception from a startup step is logged instead of propagating, so a failing
            // step cannot crash the looper that dispatched it.
            try {
                switch (msg.what) {
                    case 0:
                        pageFragment.onAppInitialize();
                        break;
                    case 1:
                        pageFragment.onAppStartup(msg.arg1 == 0 ? false : true);
                        break;
                }
            }
            catch (Exception e) {
                Logger.warn("PageHandler:" + e + "," + NetworkUtils.getErrorMessage(e));
            }
        }
    }

    /**
     * Receives the result of the user-data task started by onAppInitialize. bindFragment must run
     * before the task completes, since both callbacks read activityRef first.
     */
    private static class PlateCheckCallback implements TaskCallbacks.TaskCallback {
        private WeakReference<FragmentActivity> activityRef;
        private WeakReference<HomeFragment> fragmentRef;
        /**
         * A single instance is reused for every plate picker and rebound to the current fragment
         * each time a picker is shown.
         */
        private final ScooterSetCallback scooterCallback = new ScooterSetCallback();

        @Override
        public void onFail(ErrorData error) {
            HomeFragment fragment;
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Hides the loading indicator before showing the failure dialog.
            DialogHelper.hideLoading();
            DialogHelper.showFailDialog(activity);
        }

        @Override
        public void onSuccess(Object result) {
            HomeFragment fragment;
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            fragment = (fragmentRef == null) ? null : fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Plate checks run only for GGR logins; other login types just dismiss the loading
            // indicator and stop here.
            DialogHelper.hideLoading();
            if (fragment.isGgrBrand()) {
                checkPlateCount(activity, fragment);
            }
        }

        /**
         * Branches on how many plates the session holds. None opens the plate dialog. Exactly one
         * is taken as the selection, and startup continues at once by posting what=1 with arg1=1,
         * which runs onAppStartup(true). Two or more open a picker, and the choice arrives in
         * ScooterSetCallback.
         */
        private void checkPlateCount(final FragmentActivity activity, final HomeFragment fragment) {
            HashSet<PlateData> plates = AppSession.getInstance().getPlates();

            if (plates.size() == 0) {
                DialogHelper.showPlateDialog(activity, false);
            }
            else if (plates.size() == 1) {
                AppSession.getInstance().setScooterSelected(true);
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = 1;
                getHandler(fragment).sendMessage(msg);
            }
            else {
                scooterCallback.bindFragment(fragmentRef.get());
                DialogHelper.showPlatePicker(activity, scooterCallback);
            }
        }
        /**
         * Replaces the fragment reference only when it is empty or points to another instance, so
         * rebinding the same fragment changes nothing; the activity reference is always refreshed.
         */
        public void bindFragment(final FragmentActivity activity, final HomeFragment fragment) {
            HomeFragment hFragment = (fragmentRef == null) ? null : fragmentRef.get();
            if (hFragment == null || hFragment != fragment) {
                fragmentRef = new WeakReference<>(fragment);
            }

            activityRef = new WeakReference<>(activity);
        }
    }
    /**
     * Called by the plate picker once a default scooter is chosen. It stores that scooter in
     * AppSession, marks a scooter as selected and resumes startup with the same what=1, arg1=1
     * message as the single-plate path.
     */
    private static class ScooterSetCallback implements ScooterSetHelper.Listener {

        private WeakReference<HomeFragment> fragmentRef;

        @Override
        public void onDefaultScooterSet(ScooterData defScooter, ScooterData moreScooterData) {
            // fragmentRef is set through bindFragment in checkPlateCount before the picker is
            // shown.
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            Logger.debug("HomeFragment", "default scooter set.");
            Logger.debug("HomeFragment", "default obb url" + defScooter.getAssetUrl());
            AppSession.getInstance().setDefaultScooter(defScooter);
            AppSession.getInstance().setScooterSelected(true);
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = 1;
            getHandler(fragment).sendMessage(msg);
        }
        public void bindFragment(HomeFragment fragment) {
            HomeFragment hFragment = (fragmentRef == null) ? null : fragmentRef.get();
            if (hFragment == null || hFragment != fragment) {
                fragmentRef = new WeakReference<>(fragment);
            }
        }
    }

    /**
     * Created in onCreate; the static callbacks reach it through getHandler, so startup messages
     * can only be posted after onCreate has run.
     */
    private PageHandler handler;
    private HomeBinding binding;
    private TabLayoutMediator tabMediator;
    /**
     * Bound to this fragment and the current activity in onAppInitialize, before the user-data
     * task starts.
     */
    private final PlateCheckCallback plateCheckCallback = new PlateCheckCallback();
    /**
     * Read by the tab filter and by the tab icons; set from AdConfig in onCreateView and replaced
     * on each onAppConfigChanged.
     */
    AppConfig appConfig;
    boolean isFlagSet;

    /**
     * Uses a method reference so that getPageInfoList filters against whatever appConfig holds at
     * call time.
     */
    private final Filter<HomePagerAdapter.PageInfo> tabFilter = this::isPageVisible;
    /**
     * onSharedPreferenceChanged hands each changed key to this listener, which can trigger
     * refreshPairItem.
     */
    private PreferenceListener prefListener = new PreferenceListener(this::refreshPairItem);

    /**
     * Rebinds only the page with id 2. It looks that page up by id because hidden pages shift
     * positions, and it does nothing before the adapter exists.
     */
    private void refreshPairItem() {
        if (pagerAdapter != null) {
            int pos = pagerAdapter.positionOf(2);
            pagerAdapter.notifyItemChanged(pos);
        }
    }

    public HomeFragment() {
    }

    private static PageHandler getHandler(HomeFragment fragment) {
        return fragment.handler;
    }

    /**
     * Shows at most one prompt per call, in priority order: battery optimisation, then EULA, then
     * survey. When the EULA still needs downloading, this branch only logs, but it still keeps the
     * survey from showing.
     */
    private void checkAndShowDialog2() {
        if (showBatteryOptIfNeeded()) {
            Logger.info("HomeFragment checkAndShowDialog():BatOpt");
        } else if (isEulaPending()) {
            Logger.info("HomeFragment checkAndShowDialog():Eula");
        } else if (shouldShowSurvey()) {
            DialogHelper.showSurveyDialog(getActivity());
            Logger.info("HomeFragment checkAndShowDialog():Survey");
        }
    }

    /**
     * After a pending flag was set, the next call clears the flag and returns false. Otherwise the
     * result is whether DownloadEulaTask reports that a download is needed.
     */
    private boolean isEulaPending() {
        boolean pending = EulaPrefs.isPending();
        if (pending) {
            // clear flag and skip this downloading time
            EulaPrefs.clearPending();
            return false;
        }

        return DownloadEulaTask.needsDownload(getActivity());
    }

    /**
     * Shows the dialog itself and returns true so that the lower-priority prompts are skipped.
     */
    private boolean showBatteryOptIfNeeded() {
        if (AppSession.getInstance().needsBatteryOpt()) {
            DialogHelper.showBatteryOptDialog(getActivity());
            return true;
        }
        return false;
    }

    private void refreshMainActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshTitle();
            ((MainActivity) getActivity()).refreshMenu();
        }
    }

    /**
     * Matches by exact class name, so subclasses of fragmentClass are not found. The first match
     * is returned, and any exception yields null.
     */
    private static <T> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        try {
            List<Fragment> fs = fm.getFragments();
            for (Fragment f : fs) {
                Logger.debug("HomeFragment", "f count:" + fs.size() + ", f class:" + f.getClass().getSimpleName());
                if (f.getClass().getName().equals(fragmentClass.getName())) {
                    return (T) f;
                }
            }
        }
        catch (Exception e) {
            Logger.error("HomeFragment", NetworkUtils.getErrorMessage(e));
        }
        return null;
    }

    /**
     * Walks two levels: it finds HostFragment in the activity's fragment manager, then
     * HomeFragment among HostFragment's child fragments. Returns null when either one is missing.
     */
    public static HomeFragment findHomeFragment(FragmentActivity activity) {
        try {
            HostFragment hostFragment = findFragment(activity.getSupportFragmentManager(), HostFragment.class);
            if (hostFragment == null) {
                return null;
            }

            return findFragment(hostFragment.getChildFragmentManager(), HomeFragment.class);
        }
        catch (Exception e) {
            Logger.error("HomeFragment", NetworkUtils.getErrorMessage(e));
            return null;
        }
    }

    /**
     * The "to_page" key is read by gotoPage when the view is created.
     */
    public static Bundle createPageArguments(int pageId) {
        Bundle b = new Bundle();
        b.putInt("to_page", pageId);
        return b;
    }

    private List<HomePagerAdapter.PageInfo> getPageInfoList() {
        // Recomputed on each call from the full PAGE_INFOS list, so the result follows the
        // appConfig current at that moment.
        return ListStream.of(HomePagerAdapter.PAGE_INFOS).filter(tabFilter).toList().get();
    }

    /**
     * Falls back to currentPageId when there are no arguments. The bundle is cleared after
     * reading, so a later view recreation with the same arguments uses currentPageId instead of
     * the requested page.
     */
    private void gotoPage(Bundle args) {
        int pageId = currentPageId();

        if (args != null) {
            pageId = args.getInt("to_page", currentPageId());
            args.clear();
        }

        // Converts the page id to an adapter position, because filtered-out pages shift positions,
        // and switches pages without animation.
        int position = pagerAdapter.positionOf(pageId);
        Logger.debug("HomeFragment", "gotoPage position:" + pageId + ", position:" + position);

        binding.viewPager.setCurrentItem(position, false);
    }

    /**
     * With a null activity, or when HomeFragment or its LandingPage child cannot be found, it logs
     * and returns without any effect.
     */
    public static void hideBlePairBar(FragmentActivity activity) {
        if (activity == null) {
            Logger.debug("HomeFragment", "hideBlePairBar activity is null");
            return;
        }

        HomeFragment fragment = findHomeFragment(activity);
        if (fragment == null) {
            Logger.debug("HomeFragment", "cannot found home fragment");
            return;
        }

        // LandingPage is looked up among this fragment's child fragments.
        LandingPage landing = (LandingPage) findFragment(fragment.getChildFragmentManager(), LandingPage.class);
        if (landing == null) {
            Logger.error("HomeFragment", "cannot found landing page");
            return;
        }

        landing.hidePairBar();
    }
    /**
     * Passes autoRefresh=false and smoothScroll=false, so the tabs are not rebuilt when the
     * adapter changes; onAppConfigChanged therefore calls this method again after replacing the
     * page list. showTab must be the same list given to the adapter, because tab positions index
     * into it.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setupTabs(List<PageInfo> showTab) {
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new TabLayoutMediator(binding.tabLayout, binding.viewPager,false, false,
                (tab, position) -> configureTab(showTab, tab, position));
        tabMediator.attach();
    }

    /**
     * Requires a survey config with a nonzero surveyId. A last-shown time of zero or less counts
     * as never shown and returns true. Otherwise the result is true only if that time is more than
     * seven days back: shown eight days ago gives true, three days ago gives false.
     */
    public static boolean shouldShowSurvey() {
        SurveyConfig config = AppSession.getInstance().getSurveyConfig();
        if (config == null || config.surveyId == 0) {
            return false;
        }

        long lastTime = AppSession.getInstance().getLastSurveyTime();
        if (lastTime <= 0) {
            return true;
        }

        DateTime lastDt = new DateTime(lastTime);
        if (lastDt.isBefore(DateTime.now().minusDays(7))) {
            return true;
        }
        return false;
    }

    /**
     * Inflates the custom tab layout, picks the page's icon and gives the tab view the page's
     * tabId so the tab can be found by id.
     */
    private void configureTab(List showTab, TabLayout.Tab tab, int position) {
        tab.setCustomView(R.layout.tab_home);
        PageInfo pi = (PageInfo) showTab.get(position);
        int resIcon = pi.iconRes;
        // page type 0 shows a grey flag while the tutorial is disabled
        if (pi.pageType == 0
                 && !appConfig.isTutorialEnabled()) {
            resIcon = R.drawable.gn_ic_menu_flag_grey;
        }

        ImageView ivTabIcon = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_icon);
        ivTabIcon.setImageDrawable(getResources().getDrawable(resIcon));
        tab.getCustomView().setId(pi.tabId);
    }

    // page types 1-4 are shown only when enabled in the current app config
    private boolean isPageVisible(PageInfo p) {
        switch (p.pageType) {
            case 1:
                return appConfig.isPairEnabled();
            case 2:
                return appConfig.isTutorialEnabled();
            case 3:
                return appConfig.isPlateEnabled();
            case 4:
                return appConfig.isServiceEnabled();
        }

        // Types without a case, such as 0, are always shown.
        return true;
    }

    /**
     * Runs when the first-run tutorial dialog finishes. It marks the tutorial done and refreshes
     * the title and menu, which onViewCreated otherwise does immediately.
     */
    private void onTutorialDone() {
        AppSession.getInstance().setTutorialDone();
        refreshMainActivity();
    }

    /**
     * Asks the page fragment at the current pager position to refresh itself; a call before resume
     * is only logged and still goes ahead.
     */
    public void refreshPage() {
        if (!this.isResumed()) {
            Logger.debug("HomeFragment", "refreshPage fail before resume.");
        }

        int currentPosition = binding.viewPager.getCurrentItem() ;
        Logger.debug("HomeFragment", "refreshPage - current position:" + currentPosition);

        final HomePagerAdapter hAdapter = (HomePagerAdapter)binding.viewPager.getAdapter();
        BaseFragment bFragment = hAdapter.getPageFragment(currentPosition);
        bFragment.refresh();
    }

    // ---------------------------------------------------------------------------------------------
    // AppCallbacks
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onAppInitialize() {
        // Runs for message what=0. It shows the init dialog, binds the callback and fetches user
        // data, and the result of that fetch leads to the plate check.
        Logger.debug("HomeFragment", "doAppInitialize");
        DialogHelper.showInitDialog(getActivity());
        plateCheckCallback.bindFragment(getActivity(), this);
        GetVmUserDataTask task = new GetVmUserDataTask(NetworkUtils.getBaseUrl(AppSession.getInstance().getAppContext()), plateCheckCallback);
        task.execute();
    }

    @Override
    public void onAppStartup(boolean needCheckPlate) {
        // Runs for message what=1. The token sync always happens. User data is fetched again, with
        // no callback, only when needCheckPlate is false, which is the onCreate path; the plate
        // paths post true after a fetch has already run.
        Logger.debug("HomeFragment", "doAppStartUP " + needCheckPlate);
        Context context = AppSession.getInstance().getAppContext();
        GoogleFirebaseMessagingService.syncToken();

        if (!needCheckPlate) {
            GetVmUserDataTask task = new GetVmUserDataTask(NetworkUtils.getBaseUrl(context), null);
            task.execute();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // RegionManager.Listener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onAppConfigChanged(AppConfig config) {
        // Stores the new config and rebuilds the filtered page list. When the adapter exists, it
        // pushes the list to the adapter, re-attaches the tabs and forwards the config to pages
        // that are region listeners. Before that only appConfig changes, and onCreateView later
        // overwrites it with AdConfig.get().
        Logger.debug("HomeFragment", "onAppConfigChanged : " + config);
        appConfig = config;
        List<PageInfo> pageInfoList = getPageInfoList();
        Logger.debug("HomeFragment", "PageInfoTypeList : " + Arrays.toString(pageInfoList.toArray()));
        if (pagerAdapter != null) {
            pagerAdapter.setPageInfos(pageInfoList);
            setupTabs(pageInfoList);
            for (int i = 0; i < pagerAdapter.getItemCount(); i++) {
                BaseFragment bFragment = pagerAdapter.getPageFragment(i);
                if (bFragment instanceof RegionManager.Listener) {
                    ((RegionManager.Listener) bFragment).onAppConfigChanged(config);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------
    public int currentPageId() {
        // The value comes from PageState, which the tab listener set in onCreateView updates with
        // the selected tab's page id.
        Logger.debug("HomeFragment", "currentPageId - CurrentPageId: " + PageState.get());
        return PageState.get();
    }

    // ---------------------------------------------------------------------------------------------
    // Fragment
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the message below is sent.
        handler = new PageHandler(this);

        // The message starts as what=0, which runs onAppInitialize. A logged-in session changes it
        // to what=1 with arg1=0, so onAppStartup(false) runs instead. Because the message is
        // queued, it is handled after onCreate returns.
        Message msg = Message.obtain(null, 0);
        if (AppSession.getInstance().isLoggedIn()) {
            msg.what = 1;
            msg.arg1 = 0;
        }
        handler.sendMessage(msg);
        AppInitializer.initialize(App.getContext());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("HomeFragment", "onCreateView");
        binding = HomeBinding.inflate(inflater, container, false);

        // appConfig must be set before getPageInfoList is called, because the tab filter reads it.
        appConfig = AdConfig.get();
        Logger.debug("HomeFragment", "currentConfig : " + appConfig);
        List<PageInfo> pageInfoList = getPageInfoList();
        pagerAdapter = new HomePagerAdapter(this, pageInfoList);
        AppSession.getInstance().addPrefListener(this);
        binding.viewPager.setAdapter(pagerAdapter);
        // Swiping is disabled, so pages change only through tab selection or gotoPage.
        binding.viewPager.setUserInputEnabled(false);
        Logger.debug("HomeFragment", "onCreateView, homePager position:" + binding.viewPager.getCurrentItem());
        gotoPage(getArguments());

        isFlagSet = appConfig.isTutorialEnabled();
        setupTabs(pageInfoList);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener () {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Saves the selected tab's page id so that currentPageId returns it later.
                PageState.set(getPageInfoList().get(tab.getPosition()).pageType);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        binding.viewPager.getAdapter().notifyDataSetChanged();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("HomeFragment", "onDestroyView");
        // Unregisters the preference listener added in onCreateView and releases the adapter.
        AppSession.getInstance().removePrefListener(this);
        pagerAdapter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("HomeFragment", "onPause");
        // Scan tracking is paused here and resumed in onResume, so it runs only while this
        // fragment is resumed.
        ScanHelper.Tracker.get().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("HomeFragment", "onResume");
        ScanHelper.Tracker.get().resume();
        // requireActivity throws if the fragment is not attached to an activity.
        hideBlePairBar(requireActivity());
        // Prompts wait until the tutorial has been seen, so they are not shown while the first-run
        // tutorial is pending.
        if(AppSession.getInstance().isTutorialSeen())
            checkAndShowDialog2();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Hands the changed key to prefListener, which can refresh the pair page.
        prefListener.onChanged(key);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean tutorialDone = AppSession.getInstance().isTutorialSeen();

        // The tutorial dialog appears only when the tutorial has not been seen and the current
        // AdConfig enables it; onTutorialDone then refreshes the activity.
        if (!tutorialDone && AdConfig.get().isTutorialEnabled()) {
            TutorialDialog dialog = new TutorialDialog(this::onTutorialDone);
            dialog.show(getChildFragmentManager(), "GNFistTutorial");
        }
        else {
            refreshMainActivity();
        }

        SessionHelper.reset();
        Logger.debug("HomeFragment", "onViewCreated, SelectedTabPosition:" + binding.tabLayout.getSelectedTabPosition());
    }

    /**
     * Used by PlateCheckCallback so that plate checks run only for GGR logins.
     */
    boolean isGgrBrand() {
        return LoginTypeStore.get().getLoginType() == LoginType.GGR;
    }
}
