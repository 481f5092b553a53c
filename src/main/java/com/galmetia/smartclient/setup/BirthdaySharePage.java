/*
 * Shows a birthday share screen whose share button hands a bundled drawable to the system share
 * chooser as a PNG file. A click goes from onShareClicked to prepareShareImage, which either
 * reuses the PNG already in the external cache or decodes the drawable and writes it through
 * BitmapSaver, whose callback onImageConverted continues to shareImage. shareImage wraps the file
 * in a FileProvider content URI, grants read access and starts the chooser with request code 200.
 * The sharing flag and shareUri link the click to the later onActivityResult, which clears the
 * flag and revokes the grant.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.BitmapSaver;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;

import java.io.File;

import logging.Logger;

public class BirthdaySharePage extends BaseFragment2 {

    /**
     * Set on the first click and cleared only when the chooser with request code 200 returns;
     * while it is true, further clicks skip image preparation.
     */
    private Boolean sharing = false;
    /**
     * Kept after the chooser starts so onActivityResult can revoke the permission granted for this
     * URI.
     */
    private Uri shareUri;

    public BirthdaySharePage() {
    }

    @Override
    public BaseFragment2.BackgroundStyle getBackdropStyle() {
        return BackgroundStyle.DARK_GREY_TRANSPARENT;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public BaseFragment2.NavigationType getNavigationType() {
        return NavigationType.BACK;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code shareImage passes to startActivityForResult; the revoke below
        // runs for every request code.
        if (requestCode == 200) {
            sharing = false;
        }

        NetworkUtils.revokeUriPermission(getContext(), shareUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NavigationHelper.setupFragment(this);

        View view = inflater.inflate(R.layout.birthdayshare, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((FlatButton) view.findViewById(R.id.btnShare)).setOnClickListener((v) -> {
            onShareClicked(v);
        });

    }

    /**
     * Callback from BitmapSaver. A failed save deletes the file, because prepareShareImage shares
     * any existing file without checking its content.
     */
    private void onImageConverted(File file, Boolean result) {

        Logger.debug("Convert share image result " + result);

        DialogHelper.dismissProgress();

        if (result) {

            shareImage(file);

            Analytics.trackBirthdayShare();

        } else {

            file.delete();

            sharing = false;
        }

    }

    private void onShareClicked(View view) {

        if (sharing == false) {

            sharing = true;

            DialogHelper.showProgress(getActivity());

            prepareShareImage();
        }
    }

    private void shareImage(File file) {

        if (getActivity() == null)
            return;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        Intent shareIntent = Intent.createChooser(sendIntent, "Happy Birthday");

        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The authority must equal the package name plus ".fileprovider", and the file must lie
        // under a path that provider exposes, such as the external cache directory used in
        // prepareShareImage.
        shareUri = FileProvider.getUriForFile(
                getActivity(),
                getActivity().getPackageName() + ".fileprovider",
                file);

        sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

        Bundle extras = new Bundle();

        // The chooser uses this per-package bundle in place of the send intent's extras when the
        // user picks the app with that package name, so it gets a copy of the stream extra.
        extras.putBundle("com.facebook.katana", sendIntent.getExtras());
        shareIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, extras);

        // The grant is made before the chooser starts, so the chosen app can read the URI;
        // onActivityResult revokes it.
        NetworkUtils.grantUriPermissions(getContext(), shareIntent, shareUri);

        startActivityForResult(shareIntent, 200);
    }

    private void prepareShareImage() {

        Context context = getContext();

        if (context == null)
            return;

        // The name is fixed, for example "smartcard_happy_birthday_share_img.png", so one
        // converted image is reused by every later share.
        File file = new File(context.getExternalCacheDir(), "smartcard_happy_birthday_share_img." + Bitmap.CompressFormat.PNG.name().toLowerCase());

        // A cached file skips decoding and saving, so the progress dialog is dismissed and the
        // share starts at once.
        if (file.exists()) {

            DialogHelper.dismissProgress();

            shareImage(file);

            Analytics.trackBirthdayShare();

        } else {

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.smartcard_happy_birthday_share_image);
            BitmapSaver.saveBitmap(bmp, file, (Boolean result) -> onImageConverted(file, result));
        }
    }

}
