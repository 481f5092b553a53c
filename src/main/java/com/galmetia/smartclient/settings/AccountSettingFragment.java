/*
 * Builds the account settings screen: it wires each row to an analytics event plus a navigation
 * call, hides rows according to the feature configuration, and shows the signed-in user's nickname
 * and round avatar. The profile is drawn first from the copy cached in AppSession, then fetched
 * again on every resume. A static ProfileCallback holds the fragment only through a SoftReference,
 * and onDestroyView clears it, so a late fetch result never touches a torn-down view. The avatar
 * is loaded asynchronously by ImageLoader and routed back through the static dispatch helpers.
 */
package com.galmetia.smartclient.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;

import imageloader.ImageLoader;
import imagedecode.DecodeFormat;
import imagetransition.Transition;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsLogoutType;
import com.galmetia.smartclient.helper.analystic.AnalyticsUserAction;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.helper.task.GetUserProfileTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.pages.profile.MyProfilePresenter;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;

import com.galmetia.shared.utils.ThemeUtils;

import databinding.AccountSettingBinding;

import featureconfig.AdConfig;
import featureconfig.SyncResult;

import java.lang.ref.SoftReference;

import imagetarget.BitmapTarget;

import logging.Logger;

import region.RegionManager;

import viewutil.VisibilityUtils;

public class AccountSettingFragment extends BaseFragment2{
    private AccountSettingBinding binding;
    /**
     * One callback per fragment instance, reused by every fetchProfile call; it is bound to this
     * fragment at the end of onCreateView and unbound in onDestroyView.
     */
    private ProfileCallback mProfileCallback = new ProfileCallback();

    @Override
    public String getTitle() {
        return getString(R.string.top_navigation_account_settings_header);
    }

    @Override
    public NavigationType getNavigationType() {
        return NavigationType.BACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("AccountSettingFragment", "onCreateView");
        binding = AccountSettingBinding.inflate(inflater, container,false);
        //logoutButton
        binding.logoutButton.setOnClickListener(v -> onLogoutClicked(v));
        //bg
        int accountSettingBackground
            = ThemeUtils.resolveAttribute(inflater.getContext(), R.attr.accountSettingBackground);
        // A result of 0 means the theme does not define the attribute, so the layout's own
        // background is kept.
        if (accountSettingBackground != 0) {
            binding.backgroundLayout.setBackgroundResource(accountSettingBackground);
        }

        //faq
        binding.faqButton.setOnClickListener(v -> onFaqClicked(v));
        //moduleStatus
        SyncResult moduleStatus = AdConfig.getConfig();
        // Visibility is taken once, when the view is created; a config change later does not
        // update rows that are already shown.
        binding.billsButton.setVisibility(toVisibility(moduleStatus.isBillsEnabled()));
        binding.addOnButton.setVisibility(toVisibility(moduleStatus.isAddOnEnabled()));
        binding.serviceReservationButton.setVisibility(toVisibility(moduleStatus.isServiceReservationEnabled()));
        binding.achievementButton.setVisibility(toVisibility(moduleStatus.isAchievementEnabled()));
        binding.contactUsButton.setVisibility(toVisibility(moduleStatus.isContactUsEnabled()));
        //profile
        binding.profileLayout.setOnClickListener(v -> onProfileClicked(v));
        binding.profileButton.setOnClickListener(v -> onProfileClicked(v));

        binding.billsButton.setOnClickListener(v -> onBillsClicked(v));
        binding.addOnButton.setOnClickListener(v -> onAddOnClicked(v));
        binding.serviceReservationButton.setOnClickListener(v -> onServiceReservationClicked(v));
        binding.achievementButton.setOnClickListener(v -> onBadgesClicked(v));
        binding.settingsButton.setOnClickListener(v -> onSettingsClicked(v));

        //Contact Us
        binding.faqButton.setVisibility(toVisibility(moduleStatus.isFaqEnabled()));
        // Regions with customer care keep the default labels and open the in-app customer care
        // page; other regions relabel both buttons and send Contact Us to an external issue report
        // page instead. The FAQ button's listener was already set above, so only its label
        // changes.
        if(RegionManager.getInstance().hasCustomerCare()){
            binding.contactUsButton.setOnClickListener(v -> onCustomerCareClicked(v));
        }else{
            binding.faqButton.setText(R.string.top_navigation_account_settings_faq_support);
            binding.contactUsButton.setText(R.string.top_navigation_account_settings_issue_reporting);
            binding.contactUsButton.setOnClickListener(v -> onIssueReportClicked(v));
        }
        // Shows the cached profile at once so the screen is not empty while the fresh fetch from
        // onResume is in flight; a null cached profile is simply skipped.
        showProfile(AppSession.getInstance().getUserProfile());

        // Bound after the binding exists, so a callback that arrives later always finds a view to
        // update.
        mProfileCallback.setFragment(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null replaces the reference with an empty SoftReference, so onSuccess sees a
        // null fragment and skips the update.
        mProfileCallback.setFragment(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the profile page, so edits made there show
        // up here.
        fetchProfile();
    }

    private void onLogoutClicked(View v){
        logout();
    }

    /**
     * Analytics events are sent when the dialog opens, before the user confirms; only the positive
     * button actually logs out.
     */
    private void logout() {
        AnalyticsTracker.logEvent("set_logout","set");
        Analytics.trackEvent(AnalyticsEvent.LOG_OUT.getEventName());
        DialogHelper.showLogoutDialog(getActivity(), new DialogHelper.DialogListener(){

            @Override
            public void onPositiveClicked() {
                // The disconnect event is logged only when a paired device exists at the moment of
                // confirmation.
                boolean isConnectedBt = BtServiceManager.getInstance().isPaired();
                Logger.info("AccountSettingFragment", "doLogoutInUi paired=" + isConnectedBt);
                //analytics log
                Analytics.logUserAction(AnalyticsUserAction.LOG_OUT);
                //disconnect event
                if (isConnectedBt) {
                    com.galmetia.smartclient.helper.analystic.Analytics.logDisconnect(AnalyticsLogoutType.LOGOUT);
                }
                // Logout runs last, after both analytics calls have been made.
                NetworkUtils.logout(getActivity());
            }

            @Override
            public void onNegativeClicked() {
                Logger.info("AccountSettingFragment", "doLogoutInUi onNegClicked()");
            }
        });
    }

    private void onFaqClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.SUPPORT_FAQ.getEventName());
        FragmentActivity host = getActivity();
        if(host!=null)
            NavigationHelper.openPage(host,9);
    }

    private void onCustomerCareClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.CONTACT_US.getEventName());
        NavigationHelper.navigate(getActivity()
                , R.id.action_accountSettingFragment_to_customerCarePage);
    }

    private void onIssueReportClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.CONTACT_US.getEventName());
        NavigationHelper.openUrl(getActivity(), "https://www.vendor.example/app-links/contact-us.html");
    }

    /**
     * Both guards log and return without touching the view, so a missing profile keeps whatever
     * nickname and avatar are already shown.
     */
    private void showProfile(GetUserProfileOutData profile) {
        if(profile == null){
            Logger.info("AccountSettingFragment","UserProfile data is null");
            return;
        }
        if(binding==null){
            Logger.info("AccountSettingFragment","binding is null");
            return;
        }
        binding.nickNameText.setText(profile.NickName);
        // The bitmap is decoded in ARGB_8888 and center-cropped before it arrives; success and
        // failure both end in showAvatar, with null meaning failure.
        ImageLoader.with(getContext()).load(profile.PhotoUrl)
                .asBitmap().format(DecodeFormat.PREFER_ARGB_8888).centerCrop()
                .into(new BitmapTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The target is anonymous, so it calls back through the static helper with
                        // the enclosing fragment.
                        dispatchAvatar(AccountSettingFragment.this, resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        dispatchAvatar(AccountSettingFragment.this, null);
                    }

                });
    }

    private void onBadgesClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.ACHIEVEMENT.getEventName());
        NavigationHelper.navigateWithReturn(v, R.id.action_accountSettingFragment_to_badge2ListFragment
                , R.id.action_to_accountSettingFragment);

    }

    private void onAddOnClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.ADD_ON.getEventName());
        MyProfilePresenter.openSectionWithReturn(v, MyProfilePresenter.ProfileSection.AddOn ,R.id.action_to_accountSettingFragment);
    }

    private void onBillsClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.BILLS.getEventName());
        MyProfilePresenter.openSectionWithReturn(v, MyProfilePresenter.ProfileSection.Bill,R.id.action_to_accountSettingFragment);
    }

    private void onServiceReservationClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.SERVICE_RESERVATION.getEventName());
        NavigationHelper.navigateWithReturn(v, R.id.action_accountSettingFragment_to_serviceReservationPage
                , R.id.action_to_accountSettingFragment);

    }

    private void onProfileClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.PROFILE.getEventName());
        MyProfilePresenter.openSection(v,MyProfilePresenter.ProfileSection.Profile);
    }

    private void onSettingsClicked(View v){
        Analytics.trackEvent(AnalyticsEvent.SETTINGS.getEventName());
        NavigationHelper.navigateWithReturn(v, R.id.action_accountSettingFragment_to_settingsPage
                , R.id.action_to_accountSettingFragment);
    }

    private int toVisibility(boolean value){
        return VisibilityUtils.fromBoolean(value);
    }

    /**
     * A load can finish after the fragment is detached; in that case the result is dropped and
     * only an error is logged.
     */
    private void showAvatar(Bitmap avatar){
        if(!isAdded()||getContext()==null){
            Logger.error("AccountSettingFragment", "host is null or not added or Context is null");
            return;
        }
        if(avatar!=null){
            RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(getResources(), avatar);
            roundedImage.setCircular(true);
            binding.avatarImage.setImageDrawable(roundedImage);
        }else{
            // A failed or missing photo falls back to the default head drawable, so a stale avatar
            // from an earlier load is replaced.
            binding.avatarImage.setImageResource(R.drawable.profile_user_head);
        }
    }

    /**
     * The request is built from the current session user id, and its result goes only to
     * mProfileCallback; failures are only logged.
     */
    private void fetchProfile(){
        new GetUserProfileTask(NetworkUtils.toRequestParam(AppSession.getInstance().getUserId()), mProfileCallback).execute();
    }

    private static class ProfileCallback implements TaskCallbacks.TaskCallback {
        private SoftReference<AccountSettingFragment> mFragment;

        /**
         * The reference is replaced only when it is empty, has been cleared, or points at another
         * fragment; re-binding the same live fragment keeps the existing reference.
         */
        public void setFragment(AccountSettingFragment fragment) {
            SoftReference<AccountSettingFragment> oriFragment = mFragment;
            AccountSettingFragment aFragment = oriFragment == null ? null : oriFragment.get();
            if (null == aFragment || aFragment != fragment)
                mFragment = new SoftReference<>(fragment);
        }

        @Override
        public void onFail(ErrorData error) {
            Logger.debug("AccountSettingFragment", "GetProfileTask fail.");
        }

        @Override
        public void onSuccess(Object response) {
            try {
                // A response of another type throws ClassCastException, which the catch below logs
                // instead of crashing.
                GetUserProfileOutData userProfile = (GetUserProfileOutData) response;

                // A null here means the view was destroyed or the fragment was reclaimed, so the
                // update is skipped.
                AccountSettingFragment fragment = mFragment.get();
                if(fragment!=null)
                    dispatchProfile(fragment, userProfile);
                else{
                    Logger.debug("AccountSettingFragment"," GetProfileCallback.onSuccess: skip(fragment is null)");
                }
            } catch (Exception ie) {
                Logger.error("AccountSettingFragment"," GetProfileCallback:"+ie+","+NetworkUtils.getStackTraceString(ie));
            }
        }
    }

    static void dispatchAvatar(AccountSettingFragment me, Bitmap bitmap) {
        me.showAvatar(bitmap);
    }

    static void dispatchProfile(AccountSettingFragment me, GetUserProfileOutData userProfile) {
        me.showProfile(userProfile);
    }
}
