/*
 * Shows the user's achievement screen: a profile header with uppercase nickname, since date and
 * circular avatar, above a badge grid. View creation restores saved header data, binds the views
 * and starts loading: any cached profile is drawn at once, a web task's result is rebound through
 * ProfileCallback, and a second task fills the grid. A missing avatar file is fetched by a shared
 * download task under task id 14, whose result the TaskManager listener turns into a rebind;
 * destroying the view removes that listener and detaches the callback.
 */
package com.galmetia.smartclient.pages.achievement;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.download.FileDownloader;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.pages.achievement.model.AchievementPayload;
import com.galmetia.smartclient.task.GetScooterListTask;
import com.galmetia.smartclient.task.LoadBadgesTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.BitmapHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.view.ExpandableHeightGridView;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetUserProfileOutData;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 此類別定義成就頁面。
 */
public class Achievement extends HostedFragment {
    //*****************************************************
    // ~ Fields - Static
    //*****************************************************
    private static String logTag = "Achievement";

    //*****************************************************
    // ~ Fields - Task
    //*****************************************************
    private Achievement.ProfileCallback profileCallback = new Achievement.ProfileCallback();
    /**
     * One downloader per page; each submission first overwrites its URL and path, so it holds only
     * the latest request.
     */
    private Achievement.AvatarDownloadTask avatarDownloader = new Achievement.AvatarDownloadTask();

    //*****************************************************
    // ~ Fields
    //*****************************************************
    // views
    @BindView(R.id.achieve_header_user_avatar)
    ImageView mUserAvatar;
    @BindView(R.id.user_info_name)
    FlatButton mUserInfoName;
    @BindView(R.id.user_info_member_since)
    FlatButton mUserInfoMemberSince;
    @BindView(R.id.achieve_pager)
    GoPager mProfile2Pager;
    @BindView(R.id.badge_list)
    ExpandableHeightGridView mGridView;

    // misc
    private BadgesAdapter badgeAdapter;
    /**
     * Only assigned from saved state in this class and written back on save, so it is carried
     * across recreations unchanged.
     */
    private AchievementPayload headerAttribute;

    //*****************************************************
    // ~ Fields - Listener
    //*****************************************************
    private TaskManager.TaskListener taskResultListener = new TaskManager.TaskListener() {

        @Override
        public void onTaskResult(int task, Object args) {
            switch (task) {
                // Task 14 is the avatar download submitted by bindProfile; its result is the
                // Boolean returned by AvatarDownloadTask.call.
                case 14: {
                    AppLog.debug("[Achievement]: onTaskResult: TASK_RUN_DECODE_BITMAP:" + args);
                    // A false result returns early and leaves the listener registered, so a later
                    // task 14 result is still handled.
                    if (!((Boolean) args))
                        return;

                    // Here this is the listener object, not the page, so the listener removes
                    // itself before rebinding.
                    TaskManager.getInstance().removeListener(this);

                    GetUserProfileOutData userProfile = AppConfig.getInstance().getUserProfile();
                    // Rebinds from the profile stored in AppConfig; if the download left a file at
                    // the expected path, bindProfile takes the decode branch this time.
                    bindProfile(userProfile);

                }
                break;

                default:
                    break;

            }
        }
    };

    //*****************************************************
    // ~ Methods
    //*****************************************************
    public static Achievement newInstance() {
        Achievement achieve = new Achievement();
        return achieve;
    }

    /**
     * Stores the profile in AppConfig, fills the header text, and either decodes the avatar file
     * or starts its download; a null profile is ignored.
     */
    private void bindProfile(GetUserProfileOutData profile) {
        if (profile == null)
            return;

        Utils.deleteOldProfilePhoto(profile);
        AppConfig.getInstance().setUserProfile(profile);

        // bind user info
        String name = (profile.NickName != null) ? profile.NickName.toUpperCase() : "";
        mUserInfoName.setText(name);
        // The pattern has no zero padding on month and day, and ScooterDeliveryDate must be
        // non-null or the call throws before the avatar is handled.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
        String date = formatter.format(profile.ScooterDeliveryDate.toLocalDateTime().toDate());
        mUserInfoMemberSince.setText(getResources().getString(R.string.profile_header_since, date));

        // bind avatar photo
        String filePath = Utils.getProfilePhotoPath(profile);
        // The path comes from the profile, and the file's presence alone picks decoding over
        // downloading.
        boolean exists = (new File(filePath)).exists();
        if (exists) {

            if (getActivity() != null) {
                Resources res = getActivity().getResources();

                int w = (int) res.getDimension(R.dimen.profile2_avatar_height);
                // The avatar is square: width and height both use the avatar height dimension,
                // with border width and gap passed to the circle helper.
                int h = w;
                int b = (int) res.getDimension(R.dimen.profile2_avatar_border_width);
                int pad = (int) res.getDimension(R.dimen.profile2_avatar_border_gap);

                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                bitmap = BitmapHelper.createCircleBadge(bitmap, w, h, b, pad);

                mUserAvatar.setImageBitmap(bitmap);
            }

        } else {
            // download the avatar, then rebind once it is decoded
            this.avatarDownloader.setUrlAndPath(profile.PhotoUrl, filePath);

            // The listener stays registered until a true result arrives or onDestroyView removes
            // it.
            TaskManager.getInstance().addListener(taskResultListener);
            TaskManager.getInstance().submit(14, this.avatarDownloader, true);
        }
    }

    private void onBadgeDetailClicked(View v) {
        String url = "https://blog.vendor.example/tw/badge-introduction";
        NaviUtils.launchCustomTabs(getActivity(), url);
    }

    private void onBadgeClicked(AdapterView<?> parent, View view, int position, long id) {
        // Negative positions are ignored; the item is cast to BadgeInfo, so the adapter must
        // supply BadgeInfo items.
        if (position < 0)
            return;

        BadgeInfo badgeInfo = (BadgeInfo) badgeAdapter.getItem(position);

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        NaviUtils.openBadgeInfo(activity, badgeInfo, false, false);
    }

    /**
     * Draws any cached profile at once, then starts two tasks whose callbacks bind the refreshed
     * profile and the badge list.
     */
    private void loadProfileAndBadges() {
        // cache for quick rendering
        GetUserProfileOutData userProfile = AppConfig.getInstance().getUserProfile();
        if (userProfile != null) {
            bindProfile(userProfile);
        }

        // load data
        profileCallback.setAchievement(this);
        // The callback is pointed at this page before the task starts, so its result binds here;
        // the callback casts that result to a profile.
        new GetScooterListTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), profileCallback).execute();

        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            onBadgeClicked(parent, view, position, id);
        });

        WebApiTask2.Callback callback = new WebApiTask2.Callback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    BadgeInfo[] badges = (BadgeInfo[]) result;

                    // A null array is logged as a count of -1 and still handed to the adapter.
                    int cnt = (badges != null) ? badges.length : (-1);
                    AppLog.debug("[AchievementBadge]: GetBadgesTask: " + cnt);

                    Activity activity = getActivity();
                    if (activity == null)
                        return;

                    badgeAdapter = new BadgesAdapter(activity.getApplicationContext(), badges);
                    mGridView.setAdapter(badgeAdapter);
                } catch (Exception ex) {
                    // Any failure here, including a wrong result type in the cast, is only logged.
                    AppLog.error("[AchievementBadge]: GetBadgesTask: err: " + ex + "," + Utils.getStackTrace(ex));
                }
            }

            @Override
            public void onFail(ErrorData error) {

            }
        };

        new LoadBadgesTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), callback).execute();
    }

    /**
     * Logs a page landing for the visible tab: 0 is the achievement tab and 1 the plan dashboard;
     * other indexes log nothing.
     */
    private void trackTab(int currentItem) {
        if (currentItem == 0) {
            TrackHelper.openTrackUrl(getActivity(), "ACHIEVEMENT");
            AnalyticsLogger.logPageLanding(AnalyticsEvent.ACHIEVEMENT);
        } else if (currentItem == 1) {
            TrackHelper.openTrackUrl(getActivity(), "MY PROFILE_MY PLAN");
            AnalyticsLogger.logPageLanding(AnalyticsEvent.MY_PROFILE_DASHBOARD);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // restore
        if (savedInstanceState != null) {
            // Restored before inflation so headerAttribute survives a recreation; absent JSON
            // leaves the field null.
            String headerAttributeJson = savedInstanceState.getString("key_restore_header_attribute", null);
            if (headerAttributeJson != null) {
                headerAttribute = AchievementPayload.fromJson(headerAttributeJson);
            }
        }

        NaviUtils.setActivePage(this);

        View view = inflater.inflate(R.layout.achieve_page, container, false);
        // Must run right after inflation: the annotated fields are null until bound, and
        // loadProfileAndBadges below uses them.
        ButterKnife.bind(this, view);

        mProfile2Pager.setPagingEnabled(false);

        ActionBar.getInstance().setTitleScene(host.getString(R.string.achievement_title),
                2, -1, false);

        view.findViewById(R.id.badge_detail_btn).setOnClickListener(v -> onBadgeDetailClicked(v));

        loadProfileAndBadges();

        mGridView.setExpanded(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering stops a late task 14 result from rebinding into views that no longer
        // exist.
        TaskManager.getInstance().removeListener(taskResultListener);
        // Passing null makes the soft reference resolve to null, so a pending profile result is
        // logged and skipped.
        profileCallback.setAchievement(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        int currentItem = mProfile2Pager.getCurrentItem();
        trackTab(currentItem);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved only when present, under the same key onCreateView reads back.
        if (headerAttribute != null) {
            outState.putString("key_restore_header_attribute", headerAttribute.toJson());
        }

        super.onSaveInstanceState(outState);
    }

    //*****************************************************
    // ~ Inner Class For Tasks
    //*****************************************************
    private static class ProfileCallback implements WebApiTask2.Callback {

        /**
         * Held softly so a pending task does not keep the page strongly reachable; get returning
         * null means the result is dropped.
         */
        private SoftReference<Achievement> pageRef;

        public void setAchievement(Achievement achieve) {
            // The reference is replaced only when it is empty, cleared, or names a different page;
            // setting the same page again keeps it.
            Achievement current = (pageRef == null) ? null : pageRef.get();
            if (current == null || current != achieve) {
                pageRef = new SoftReference<>(achieve);
            }
        }

        @Override
        public void onSuccess(Object result) {
            try {
                GetUserProfileOutData profile = (GetUserProfileOutData) result;
                // A null referent, as after onDestroyView, skips binding with a debug log.
                Achievement achievement = pageRef.get();
                if (achievement == null) {
                    String msg = " " + "RidingInfoCallback.onSuccess: skip(page is null)";
                    AppLog.debugTagged(logTag, msg);
                    return;
                }

                // success
                achievement.bindProfile(profile);
            } catch (Exception ex) {
                String msg = " " + "RidingInfoCallback:" + ex + "," + Utils.getStackTrace(ex);
                AppLog.errorTagged(logTag, msg);
            }
        }

        @Override
        public void onFail(ErrorData error) {

        }

    }

    /**
     * Downloads the avatar by reading chunks until readChunk reports false, then closes the
     * downloader and returns isFinished, which the task listener casts to Boolean.
     */
    private static class AvatarDownloadTask implements Callable<Object> {

        private String avatarUrl;
        private String avatarPath;

        /**
         * Must be called before each submit; the fields are read only when call runs.
         */
        public void setUrlAndPath(String url, String path) {
            avatarUrl = url;
            avatarPath = path;
        }

        @Override
        public Object call() {
            FileDownloader fd = new FileDownloader(avatarUrl, avatarPath);
            do {
                if (!fd.readChunk())
                    break;
            } while (true);
            fd.close();

            Object result = fd.isFinished();

            return result;
        }

    }

}
