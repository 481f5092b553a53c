/*
 * Displays one unlocked achievement badge with its image, upper-cased name, description and unlock
 * time, plus a share button. onViewCreated takes the selected achievement from an activity-scoped
 * AchievementViewModel, and bindControls then fills the views found in onCreateView. Sharing runs
 * as a chain: share captures part of the screen into a PNG in the external cache, BitmapSaver.save
 * reports back through onShareImageConverted, launchShareChooser grants access to a FileProvider
 * URI and opens a chooser with request code 200, and onActivityResult clears the in-progress flag
 * and revokes that access. An optional share text after a "[[" marker in the description decides
 * whether the share button is shown.
 */
package com.galmetia.smartclient.pages.achievement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import b4.g_2;

import com.galmetia.common.ui.badge.model.BadgeLevelEntity;
import com.galmetia.common.ui.badge.model.AchievementInfo;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.BitmapSaver;
import com.galmetia.smartclient.helper.analystic.Analytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import viewmodel.AchievementViewModel;

import org.joda.time.DateTime;

import r4.h_2;

import format.DateFormatPattern;

import color.ColorExtractor;
import logging.Logger;

public class AchievementDetail extends BaseFragment2 {

    /**
     * Read from the "id" argument in bindControls and later passed to share analytics once an
     * image has been converted.
     */
    private String achievementId;

    /**
     * Filled in onViewCreated from the view model's selected value; bindControls reads it
     * directly, so it must be set first.
     */
    private AchievementInfo achievement;
    private ImageView badgeImage;
    private FlatButton nameButton;
    private FlatButton descriptionButton;
    private FlatButton unlockTimeButton;
    private FlatButton shareButton;

    /**
     * URI of the last shared image, written by launchShareChooser and read again in
     * onActivityResult to revoke the access granted for it.
     */
    private Uri shareUri;
    private AchievementViewModel viewModel;
    /**
     * Blocks repeated taps from starting parallel captures; it is set in share and cleared when
     * the conversion fails, the page is detached or the chooser returns with request code 200.
     */
    private Boolean shareInProgress = false;

    private void bindControls() {
        Bundle args = getArguments();
        // With no arguments the method returns before any view is filled, so the views keep their
        // layout defaults.
        if (args == null) {
            Logger.error("FunctionFragment", "arguments is null");
            return;
        }
        achievementId = args.getString("id");
        AnalyticsTracker.logEvent("my_profile_page", achievement.getBadge().getType().toString());

        BadgeLevelEntity levelEntity = achievement.getLevel();
        // If any part of the large image info is missing, the view falls back to the bundled
        // default badge and a fixed grey name colour.
        if (levelEntity == null || levelEntity.getLargeFileName() == null || levelEntity.getLargeFileHash() == null) {
            Logger.warn("FunctionFragment", "level entity is null");

            badgeImage.setImageResource(R.drawable.badge_default_l);
            nameButton.setTextColor(Color.parseColor("#b9bcbf"));
        } else {
            g_2.x(getActivity())
                    .t(levelEntity.getLargeFileName())
                    .R()
                    .L(e4.a_2.PREFER_ARGB_8888)
                    .J()
                    .z(new s4.c_2(levelEntity.getLargeFileHash()))
                    .p(new h_2<Bitmap>() {
                        @Override
                        public void g(@NonNull Bitmap resource, @Nullable q4.c_2<? super Bitmap> glideAnimation) {
                            Analytics.trackEvent("8d31ff38355f46f870d318795832f6f8");
                            badgeImage.setImageBitmap(resource);
                            nameButton.setTextColor(
                                    ColorExtractor.getTextColor(resource));
                        }
                    });
        }
        String levelString = achievement.getBadge().getName();
        try {
            // Locale.US keeps upper-casing independent of the device language; on any exception
            // the original name is shown unchanged.
            String upperLevelString = levelString.toUpperCase(Locale.US);
            nameButton.setText(upperLevelString);
        } catch (Exception e) {
            Logger.recordError("AchievementDetail.bindControls:" + e + "," + NetworkUtils.getStackTrace(e));
            nameButton.setText(levelString);
        }

        // The added newlines put a blank line above and below the text, and only the text before
        // "[[" is displayed.
        descriptionButton.setText("\n" + getPlainDescription(achievement.getBadge().getDescription()) + "\n");

        String bracketedText = getBracketedText(achievement.getBadge().getDescription());
        String prefix = getActivity().getResources().getString(R.string.badge_unlock_time_text);
        String datePattern = DateFormatPattern.Companion.fromLanguage(NetworkUtils.getLanguage()).getPattern();
        // The unlock time is multiplied by 1000, so it is read as seconds and turned into the
        // milliseconds DateTime expects, e.g. 1,500,000,000 becomes 1,500,000,000,000. The pattern
        // follows the app language, while this SimpleDateFormat uses the default locale.
        String s = new SimpleDateFormat(datePattern).format(new DateTime(achievement.getRecord().getUnlockTime() * 1000L).toDate());

        unlockTimeButton.setText(prefix + " " + s);

        // The share button appears only when the description carries non-empty text after a "[["
        // marker.
        shareButton.setVisibility(!bracketedText.isEmpty() ? View.VISIBLE : View.GONE);

        badgeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are read again at click time, and without a "url" argument the tap
                // does nothing.
                Bundle args = getArguments();
                if (args != null && args.getString("url") != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString("url")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        // A missing browser or any other launch failure is only logged.
                        Logger.notice("[AchievementDetail] fail launch browser: " + e);
                    }
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    // Captures the page from below the toolbar down to the top of the share button.
    private Bitmap captureShareBitmap() {
        View rootView = getView();
        Window window = null;
        if (rootView != null && getActivity() != null && getActivity().getWindow() != null) {
            int[] parent = new int[2];
            final int[] badge = new int[2];
            final int[] fb = new int[2];
            rootView.getLocationInWindow(parent);
            rootView.findViewById(R.id.fb_share).getLocationInWindow(fb);
            rootView.findViewById(R.id.badge).getLocationInWindow(badge);
            // In window coordinates, a root at (0, 0), a toolbar 56 px high and a share button top
            // at 900 give the rectangle (0, 56, root width, 900), so the button itself is left out
            // of the image.
            int top = (int) (parent[1] + getToolbarHeight());
            window = getActivity().getWindow();
            return BitmapSaver.capture(
                    window,
                    rootView,
                    new Rect(parent[0], top, parent[0] + rootView.getWidth(),
                            fb[1]));
        } else {
            // Returns null when the view or window is gone, and share passes that null straight to
            // BitmapSaver.save.
            return null;
        }
    }

    private File createShareImageFile() {
        // The file is named from the current time in milliseconds plus ".png", so each share gets
        // its own file; null when detached from a context.
        return getContext() != null ? new File(getContext().getExternalCacheDir(),
                "" + System.currentTimeMillis() + "." + Bitmap.CompressFormat.PNG.name().toLowerCase()) : null;
    }

    private void grantSharePermission(Intent intent) {
        // The grant is for shareUri on the given intent, so launchShareChooser sets shareUri
        // before it calls this.
        NetworkUtils.grantUriPermissions(getContext(), intent, shareUri);
    }

    private void onShareImageConverted(File shareImageFile, Boolean success) {
        Logger.info("Convert share image result " + success);

        // The loading dialog is hidden on both outcomes, and the chooser and analytics run only on
        // success.
        DialogHelper.hideLoading();
        if (success) {
            launchShareChooser(shareImageFile);
            Analytics.trackBadgeShare(achievementId);
        } else {
            shareInProgress = false;
        }
    }

    // Description text before the "[[" marker.
    private String getPlainDescription(String s) {
        int idx = s.indexOf("[[");
        if (idx == -1) {
            return s;
        } else {
            return s.substring(0, idx);
        }
    }

    // Text between the "[[" marker and the closing two characters.
    private String getBracketedText(String s) {
        int idx = s.indexOf("[[");
        if (idx == -1) {
            return "";
        } else {
            // The last two characters are taken to close the marker; e.g. "Ride far[[Share it]]"
            // has idx 8 and length 20, giving substring(10, 18) = "Share it".
            int endIndex = s.length() - 2;
            return s.substring(idx + 2, endIndex);
        }
    }

    private void share() {
        if (!shareInProgress) {
            shareInProgress = true;
            File shareImageFile = createShareImageFile();
            Bitmap bitmap = captureShareBitmap();
            // Capture and file creation happen right away, and the result comes later through the
            // callback, which hides the loading dialog shown on the next line.
            BitmapSaver.save(bitmap, shareImageFile, success -> onShareImageConverted(shareImageFile, success));
            DialogHelper.showLoading(getActivity());
        }
    }

    private void launchShareChooser(File shareImageFile) {
        if(getActivity() == null) {
            shareInProgress = false;
            return;
        }

        final String appName = getString(R.string.badge_tell_my_friend);
        // The chooser title is the "name" argument when arguments exist, otherwise the
        // tell-my-friend string.
        String desc =
                (getArguments() != null
                        ? getArguments().getString("name") : appName);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Intent shareToIntent = Intent.createChooser(shareIntent, desc);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus ".fileprovider", which has to match a provider
        // the app declares for this cache directory.
        shareUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", shareImageFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

        // Facebook gets the same extras through the chooser's replacement extras
        Bundle bundle = new Bundle();
        // EXTRA_STREAM is added above, so these extras already include the image URI.
        bundle.putBundle("com.facebook.katana", shareIntent.getExtras());
        shareToIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, bundle);
        grantSharePermission(shareToIntent);
        // Request code 200 is the one onActivityResult matches to end the share.
        startActivityForResult(shareToIntent, 200);
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public NavigationType getNavigationType() {
        // Back-and-close is offered only when the badge list fragment is in the back stack to
        // return to.
        return NavigationHelper.isInBackStack(getActivity(), R.id.badge2ListFragment) ? NavigationType.BACK_AND_CLOSE : NavigationType.CLOSE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            shareInProgress = false;
            if (getContext() != null) {
                // Revokes both read and write grants for the last shared URI.
                getContext().revokeUriPermission(shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.achieve_page_detail, container, false);
        badgeImage = (ImageView) view.findViewById(R.id.badge);
        nameButton = (FlatButton) view.findViewById(R.id.name);
        descriptionButton = (FlatButton) view.findViewById(R.id.description);
        unlockTimeButton = (FlatButton) view.findViewById(R.id.unlock_time);
        shareButton = (FlatButton) view.findViewById(R.id.fb_share);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so a selection set by another fragment of the same activity is
        // visible here.
        viewModel = new ViewModelProvider(requireActivity()).get(AchievementViewModel.class);
        achievement = (AchievementInfo) viewModel.getState().getSelected().getValue();

        bindControls();
    }
}
