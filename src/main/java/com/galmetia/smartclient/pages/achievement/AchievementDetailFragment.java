/*
 * Shows one badge rebuilt from the arguments that newInstance packs, and lets the user open the
 * badge's link or share a screenshot of the page. onCreateView binds the view fields and then
 * calls bindBadge, which clears the badge's new flag in the background and fills in the image,
 * name, description and unlock time. Sharing runs from shareBadge, which captures and saves the
 * page, through onShareImageConverted to launchShareIntent, which opens a chooser as request 200.
 * The sharing flag and shareUri tie those steps to onActivityResult, which ends the share and
 * revokes the URI grant.
 */
package com.galmetia.smartclient.pages.achievement;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.PatternProvider;
import com.galmetia.smartclient.util.BitmapHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AchievementDetailFragment extends HostedFragment
{
    private ImageView badgeImage;
    private FlatButton nameButton;
    private FlatButton descriptionButton;
    private FlatButton unlockTimeButton;
    private FlatButton shareButton;
    private FlatButton dismissButton;
    private String badgeId;// view badge id
    private Boolean sharing = Boolean.FALSE;
    /**
     * Content URI of the last saved share image. launchShareIntent sets it, uses it for the grant,
     * and onActivityResult uses it again for the revoke.
     */
    private Uri shareUri;

    private void bindBadge()
    {
        // The arguments must be the ones set by newInstance. Without them the first getString call
        // fails.
        Bundle detailBundle = getArguments();
        badgeId = detailBundle.getString("id");

        // mark as seen
        markAsSeen(badgeId);

        // Arguments follow the column order of BadgesManager.badgeProjection; exclaim and both
        // hashes are left empty, and the update time is the current UTC time, since only display
        // fields are read here. The id argument must parse as a UUID.
        BadgeInfo badge =
                BadgeInfo.from(UUID.fromString(detailBundle.getString("id")), detailBundle.getString("name"),
                        detailBundle.getString("description"), "",
                        detailBundle.getString("small_url"), "",
                        detailBundle.getString("large_url"), "",
                        detailBundle.getString("url"),
                        detailBundle.getString("unlock"),
                        DateTime.now(DateTimeZone.UTC).toString());

        // This path is valid only after BadgesManager.getInstance has set the shared base path.
        String bmFilePath = BadgesManager.getBadgeFilePath(badge, false);

        TrackHelper.logTrackScreen("my_profile_page", badge.getId().toString());

        //Load Badge icon image
        badgeImage.setImageBitmap(BitmapFactory.decodeFile(bmFilePath));

        String badgeName = badge.getName();

        // A fixed locale keeps the upper-casing independent of the device language. Any exception,
        // such as from a null name, falls back to the raw name.
        try
        {
            String upperName = badgeName.toUpperCase(Locale.US);
            nameButton.setText(upperName);
        }
        catch (Exception ex)
        {
            AppLog.error("AchievementDetail.bindControls:" + ex + "," + Utils.getStackTrace(ex));
            nameButton.setText(badgeName);
        }

        nameButton.setTextColor(detailBundle.getInt("border_color"));

        // Description
        descriptionButton.setText("\n" + getDescriptionBody(badge.getDescription()) + "\n");

        // The tag is the text after the first [[ marker. An empty tag hides the share button
        // below.
        String tag = getDescriptionTag(badge.getDescription());
        String unlockTime = host.getResources().getString(R.string.badge_unlock_time_text);
        // Formats in the device's default time zone, with no leading zeros on month or day.
        String unlockTimeStr = new SimpleDateFormat("yyyy/M/d").format(badge.getUnlockTime().toDate());

        // Unlock Time
        unlockTimeButton.setText(unlockTime + " " + unlockTimeStr);

        shareButton.setVisibility(tag.isEmpty() ? View.GONE : View.VISIBLE);

        // image onClick
        badgeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The arguments are read again at click time, and a missing link makes the tap do
                // nothing.
                Bundle detailBundle = getArguments();
                if (detailBundle == null || detailBundle.getString("url") == null)
                {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detailBundle.getString("url")));
                // NEW_TASK lets the host start the viewer in its own task. A missing handler or
                // any other launch error is only logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    host.startActivity(intent);
                }
                catch (Exception ex)
                {
                    AppLog.warn("[AchievementDetail] fail launch browser: " + ex);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareBadge();
            }
        });

        // dismiss_form carries newInstance's showDismiss flag. In that mode the shared action bar
        // is hidden and the page shows its own dismiss button.
        if (detailBundle.getBoolean("dismiss_form"))
        {
            ActionBar.getInstance().hide();
            dismissButton.setVisibility(View.VISIBLE);
            Drawable icon = dismissButton.getCompoundDrawables()[0];
            if (icon != null)
            {
                // Offsets the left compound drawable to centre it across the header height. With a
                // 56 px header and a 24 px icon the offset is (56 - 24) / 2 = 16, so the bounds
                // run from 16 to 40.
                int top = (getResources().getDimensionPixelSize(R.dimen.header_height) - icon.getIntrinsicWidth()) / 2;
                icon.setBounds(top, 0, top + icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            dismissButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (host != null)
                    {
                        try
                        {
                            ReadyCheck pageManager = getPageManager();
                            if (pageManager != null)
                            {
                                pageManager.isConnected();
                            }
                        }
                        catch (Exception ex)
                        {
                            AppLog.warn("[AchievementDetail] pop fail. " + ex);
                        }
                    }
                }
            });
        }
        else
        {
            dismissButton.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the window from the fragment's top-left corner down to the top of the share button,
     * so the button and everything below it are left out. Returns null when the view, activity or
     * window is gone.
     */
    private Bitmap captureShareBitmap()
    {
        Bitmap bitmap = null;
        View targetView = getView();

        if (targetView == null || getActivity() == null || getActivity().getWindow() == null)
        {
            return bitmap;
        }

        View recView = targetView;
        int[] targetLoc = new int[2];
        int[] topOverLoc = new int[2];
        int[] bottomOverLoc = new int[2];

        recView.getLocationInWindow(targetLoc);
        recView.findViewById(R.id.fb_share).getLocationInWindow(topOverLoc);
        recView.findViewById(R.id.badge).getLocationInWindow(bottomOverLoc);

        // Moves the top edge down by the action bar height. A view at y = 100 with a 56 px bar
        // starts at 156; with the share button at y = 900, the capture is 744 px tall.
        targetLoc[1] += ActionBar.getInstance().getHeight();

        final Rect bounds = new Rect(targetLoc[0], targetLoc[1], targetLoc[0] + recView.getWidth(), topOverLoc[1]);
        bitmap = BitmapHelper.captureView(getActivity().getWindow(), recView, bounds);

        return bitmap;
    }

    /**
     * Names the file after the current time in milliseconds with a png extension, inside the
     * external cache. Returns null without a context.
     */
    private File createShareImageFile()
    {
        File imgFile = null;

        if (getContext() != null)
        {
            String name = System.currentTimeMillis() + "." + Bitmap.CompressFormat.PNG.name().toLowerCase();
            imgFile = new File(getContext().getExternalCacheDir(), name);
        }

        return imgFile;
    }

    /**
     * shareUri must already be set, which launchShareIntent does before calling this.
     */
    private void grantSharePermission(Intent intent)
    {
        Utils.grantUriPermissions(getContext(), intent, shareUri);
    }

    /**
     * Callback from BitmapHelper.saveBitmap. It closes the progress dialog from shareBadge, then
     * either launches the share and logs it, or releases the sharing flag so the user can try
     * again.
     */
    private void onShareImageConverted(File imgFile, Boolean result)
    {
        AppLog.debug("Convert share image result " + result);
        DialogHelper.dismissAllDialogs();
        if (result)
        {
            launchShareIntent(imgFile);
            AnalyticsLogger.logShareBadge(badgeId);
        }
        else
        {
            sharing = Boolean.FALSE;
        }
    }

    /**
     * Packs every shown field into plain arguments, so the fragment can be rebuilt from them
     * alone. The unlock time is stored as its string form and handed back to BadgeInfo.from in
     * bindBadge.
     */
    public static AchievementDetailFragment newInstance(BadgeInfo badgeInfo, boolean showDismiss)
    {
        Bundle args = new Bundle();
        args.putString("id", badgeInfo.getId().toString());
        args.putString("name", badgeInfo.getName());
        args.putString("description", badgeInfo.getDescription());
        args.putString("unlock", badgeInfo.getUnlockTime().toString());
        args.putString("large_url", badgeInfo.getUrlLarge());
        args.putString("small_url", badgeInfo.getUrlSmall());
        args.putString("url", badgeInfo.getUrl());
        args.putInt("border_color", badgeInfo.getBorderColor());
        args.putBoolean("dismiss_form", showDismiss);
        AchievementDetailFragment detailFragment = new AchievementDetailFragment();
        detailFragment.setArguments(args);

        return detailFragment;
    }

    /**
     * Returns the text before the first [[, or the whole description when no marker is present.
     */
    private String getDescriptionBody(String description)
    {
        int bodyEndChIdx = description.indexOf("[[");

        // no tag
        if (bodyEndChIdx == -1)
        {
            return description;
        }

        return description.substring(0, bodyEndChIdx);
    }

    /**
     * Keeps the text between the first [[ and the last two characters, which are expected to be
     * the closing brackets. For 'Ride far[[share]]' (17 characters) the start is 8, so
     * substring(10, 15) gives 'share'; no marker gives an empty tag.
     */
    private String getDescriptionTag(String description)
    {
        int tagStartChIdx = description.indexOf("[[");

        if (tagStartChIdx == -1)
        {
            return "";
        }

        return description.substring(tagStartChIdx + 2, description.length() - 2);
    }

    /**
     * The sharing flag blocks a second tap while a share is in flight. It is cleared in
     * onActivityResult for request 200, or when the image cannot be saved or shared.
     */
    private void shareBadge()
    {
        if (!sharing)
        {
            sharing = Boolean.TRUE;
        }
        else
        {
            return;
        }

        File sharedImgFile = createShareImageFile();
        Bitmap sharedBitmap = captureShareBitmap();
        // Saving finishes through the callback, so the progress dialog shown next is closed in
        // onShareImageConverted.
        BitmapHelper.saveBitmap(sharedBitmap, sharedImgFile,
                success -> onShareImageConverted(sharedImgFile, success));
        DialogHelper.showInitProgressDialog(getActivity());
    }

    //-------------------------------------------
    //  Badge seen task
    //-------------------------------------------
    private static class MarkBadgeSeenTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Only the id is held, and the class is static, so the background work holds no reference
         * to the fragment.
         */
        private String badgeId;

        MarkBadgeSeenTask(String badgeId)
        {
            this.badgeId = badgeId;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // get database instance
            ContentResolver db = AppConfig.getInstance().getContext().getContentResolver();
            // clear the badge's new flag
            ContentValues row = new ContentValues();
            row.put("New", 0);
            // The row is chosen through a bound GID argument rather than text built into the
            // selection.
            db.update(PatternProvider.BadgesContract.CONTENT_URI, row, "GID=?", new String[]{badgeId});

            return null;
        }
    }

    /**
     * Skips null or empty ids. Otherwise it clears the flag off the main thread, so opening the
     * page doesn't wait on the database.
     */
    private void markAsSeen(String badgeId)
    {
        if (TextUtils.isEmpty(badgeId))
        {
            return;
        }

        new MarkBadgeSeenTask(badgeId).execute();
    }

    //-------------------------------------------
    //  Life cycle
    //-------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.achieve_page_detail, container, false);

        // get controls
        badgeImage = view.findViewById(R.id.badge);
        nameButton = view.findViewById(R.id.name);
        descriptionButton = view.findViewById(R.id.description);
        unlockTimeButton = view.findViewById(R.id.unlock_time);
        shareButton = view.findViewById(R.id.fb_share);
        dismissButton = view.findViewById(R.id.dismiss);

        // The action bar is set up before bindBadge runs, so hiding the bar in dismiss mode
        // happens after these settings.
        ActionBar.getInstance().setTitleScene("", 2, -1, false);
        ActionBar.getInstance().setMenuMode(2);
        bindBadge();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200 is the chooser from launchShareIntent. Whatever the result code, the share
        // is over, so the flag is cleared and the read and write grant on shareUri is revoked.
        if (requestCode == 200)
        {
            sharing = Boolean.FALSE;
            if (getContext() != null)
            {
                getContext().revokeUriPermission(shareUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

    //-------------------------------------------
    //  Helper
    //-------------------------------------------
    private void launchShareIntent(File imgFile)
    {
        // Without an activity neither the FileProvider URI nor the chooser can be built, so the
        // share is dropped and the flag released.
        if (getActivity() == null)
        {
            sharing = Boolean.FALSE;
            return;
        }

        final String defaultTitle = getString(R.string.badge_tell_my_friend);
        final String title = getArguments() != null ? getArguments().getString("name") : defaultTitle;
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        final Intent chooserIntent = Intent.createChooser(shareIntent, title);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus .fileprovider. FileProvider only accepts files in
        // directories it is set up to expose, here the external cache.
        shareUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".fileprovider",
                imgFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Replacement extras are keyed by target package. The one package listed here receives a
        // copy of the share intent's own extras, stream URI included.
        Bundle extrasOverrided = new Bundle();
        extrasOverrided.putBundle("com.facebook.katana", shareIntent.getExtras());
        chooserIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, extrasOverrided);

        grantSharePermission(chooserIntent);

        startActivityForResult(chooserIntent, 200);
    }
}
