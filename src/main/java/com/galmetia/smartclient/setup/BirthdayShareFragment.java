/*
 * Shares a birthday card image bundled in the app's drawables. A tap shows a progress dialog and
 * writes a PNG copy into the external cache, reusing the file if it already exists, then opens a
 * share chooser that carries a FileProvider URI. shareInProgress blocks further preparations until
 * the chooser returns or the save fails.
 */
package com.galmetia.smartclient.setup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.BitmapHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.io.File;

import app.log.AppLog;

public class BirthdayShareFragment extends HostedFragment {

    /**
     * Blocks a second image preparation while one is still in progress. It is cleared when the
     * chooser returns with request code 200, or when the image cannot be saved.
     */
    private Boolean shareInProgress = false;
    /**
     * The URI last shared; onActivityResult revokes the permission granted for it.
     */
    private Uri uri;

    public static BirthdayShareFragment newInstance() {
        return new BirthdayShareFragment();
    }

    //region -------------- Fragment life cycle --------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        NaviUtils.setActivePage(BirthdayShareFragment.this);
        View view = inflater.inflate(R.layout.birthdayshare, container, false);
        ActionBar.getInstance().setTitleScene("", 2, -1, true);
        ActionBar.getInstance().setMenuMode(2);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Use this method to further setup the view
    @Override
    public void onViewCreated(@NonNull android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FlatButton share = (FlatButton) view.findViewById(R.id.btnShare);

        share.setOnClickListener((v) -> onShareClicked(v));
    }

    private void onShareClicked(View view) {
        if (!shareInProgress) {
            shareInProgress = true;
            DialogHelper.showInitProgressDialog(getActivity());
            prepareShareImage();
        }
    }

    private void shareImage(File file) {
        if (getActivity() == null)
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // The chooser wraps shareIntent, and the extras added below are also copied into
        // EXTRA_REPLACEMENT_EXTRAS under a package-name key, so the target with that package
        // receives the same stream.
        Intent intent = Intent.createChooser(shareIntent, "Happy Birthday");

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the app package plus ".fileprovider", which must match the app's
        // declared provider, and the file must lie in a path that provider exposes.
        uri = FileProvider.getUriForFile(
                getActivity(), getActivity().getPackageName() + ".fileprovider",
                file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        Bundle facebookShare = new Bundle();
        facebookShare.putBundle("com.facebook.katana", shareIntent.getExtras());

        intent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, facebookShare);

        // Granted on the chooser intent so whichever app is picked can read the file.
        Utils.grantUriPermissions(getContext(), intent, uri);

        startActivityForResult(intent, 200);
    }

    /**
     * Receives the outcome of BitmapHelper.saveBitmap. A failed save deletes the file so the next
     * tap writes it again instead of reusing a bad copy, and clears shareInProgress so the button
     * works again.
     */
    private void onShareImageConverted(File file, Boolean result) {
        AppLog.debug("Convert share image result " + result);
        DialogHelper.dismissAllDialogs();
        if (result) {
            shareImage(file);
            AnalyticsLogger.logShareHappyBirthdayCard();
        } else {
            file.delete();
            shareInProgress = false;
        }
    }

    private void prepareShareImage() {
        if (getContext() == null)
            return;

        // A fixed name, so after the first successful save later taps skip decoding and share the
        // cached file.
        File file = new File(getContext().getExternalCacheDir(), "smartcard_happy_birthday_share_img." + Bitmap.CompressFormat.PNG.name().toLowerCase());
        if (file.exists()) {
            DialogHelper.dismissAllDialogs();
            shareImage(file);
            AnalyticsLogger.logShareHappyBirthdayCard();
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.smartcard_happy_birthday_share_image);

            BitmapHelper.saveBitmap(bitmap, file, (success) -> onShareImageConverted(file, success));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            shareInProgress = false;
        }
        // Runs for every request code, revoking the grant made in shareImage.
        Utils.revokeUriPermission(getContext(), uri);
    }

    //endregion
}
