/*
 * Shows one scooter abnormal event with its action buttons and an image. newInstance stores the
 * event as JSON under the "abnormal" argument. The detail getters (details, server message, auth
 * result, token, describe, format) each delegate to the scooterViewModel field taken from the DI
 * component. Every action handler first calls onPrimaryAction to dismiss the dialog. Then, only
 * while an activity is attached, it opens a page by number through NaviUtils, in some cases after
 * setting the selected index on the activity-scoped ScooterAbnormalViewModel. loadImage picks a
 * warning drawable or an error bitmap by severity.
 */
package com.galmetia.smartclient.abnormal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.data.scooters.Scooter;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModel;
import com.galmetia.uilibgtc.view.abnormal.ScooterAbnormalActionsFragment;

import com.bumptech.glide.Glide;

import app.api.ApiService;
import app.maintenance.ScooterAbnormal;

import org.joda.time.DateTime;

/**
 * DialogFragment that display an abnormal message.
 */
public class ScooterAbnormalDialog extends ScooterAbnormalActionsFragment {


    /**
     * Resolved once when the fragment object is constructed. The detail getters and
     * loadErrorBitmap all read through it.
     */
    private ApiService scooterViewModel = App.getDIComponent().provideScooterAbnormalViewModelProvider().getErrorCodeDetailMap();
    /**
     * Current scooter, read at construction time. It is used only to find the warning image
     * resource.
     */
    private Scooter scooter = ScooterFactory.getScooter();

    public static ScooterAbnormalDialog newInstance(ScooterAbnormal abnormal) {
        final Bundle args = new Bundle();
        args.putString("abnormal", abnormal.toJson());

        final ScooterAbnormalDialog dialog = new ScooterAbnormalDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public String formatUpdatedTime(@NonNull DateTime dateTime) {
        return Utils.formatTimeAgo(dateTime);
    }

    @NonNull
    @Override
    public String getActionLabel(@NonNull ScooterAbnormal.Action action) {
        // FIND_GOSTATION and SERVICE_RESERVATION have their own labels. Every other action falls
        // back to the "got it" string.
        int resId = 0;
        switch (action) {
            case FIND_GOSTATION:
                resId = R.string.learning_find_gostation;
                break;
            case SERVICE_RESERVATION:
                resId = R.string.scooter_warning_disable_sensor_popup_button;
                break;
            default:
                resId = R.string.dialog_warning_detail_got_it;
                break;
        }
        return getString(resId);
    }

    @Override
    public void onPrimaryAction() {
        // Dismisses only when a dialog object exists, so calling this with no dialog does nothing.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }


    @Override
    public void onSecondaryAction() {
        // Dismisses first, then opens page 4. The page opens only while attached, because
        // NaviUtils needs the activity.
        onPrimaryAction();
        if (getActivity() != null) {
            NaviUtils.openPage(getActivity(), 4);
        }
    }

    @Override
    public void onTertiaryAction() {
        onPrimaryAction();
        if (getActivity() != null) {
            // The ViewModel is scoped to the activity, so the index set here is shared with the
            // page opened next. Index 1 is set before page 2 is opened so the page can read it.
            final ScooterAbnormalViewModel viewModel = new ViewModelProvider(this.getActivity(),
                    App.getDIComponent().provideScooterAbnormalViewModelProvider()).get(ScooterAbnormalViewModel.class);
            viewModel.setSelectedIndex(1);
            NaviUtils.openPage(getActivity(), 2);
        }
    }

    @Override
    public void onActionClick(@NonNull View v, @NonNull ScooterAbnormal.Action action) {
        onPrimaryAction();
        if (getActivity() == null) {
            return;
        }
        // Only the two listed actions navigate. Any other action only dismisses the dialog.
        switch (action) {
            case FIND_GOSTATION:
                final ScooterAbnormalViewModel viewModel = new ViewModelProvider(this.getActivity(),
                        App.getDIComponent().provideScooterAbnormalViewModelProvider()).get(ScooterAbnormalViewModel.class);

                // Same shared ViewModel as onTertiaryAction, but index 0 is selected before page 2
                // opens.
                viewModel.setSelectedIndex(0);
                NaviUtils.openPage(getActivity(), 2);
                break;
            case SERVICE_RESERVATION:
                // Service reservation goes directly to page 11 with no ViewModel state.
                NaviUtils.openPage(getActivity(), 11);
                break;
        }
    }

    @NonNull
    @Override
    public ScooterAbnormal.Severity getDetails(@NonNull ScooterAbnormal abnormal) {
        return scooterViewModel.getDetails(abnormal);
    }

    @NonNull
    @Override
    public String getServerMessage(@NonNull ScooterAbnormal abnormal) {
        return scooterViewModel.getServerMessage(abnormal);
    }

    @NonNull
    @Override
    public ScooterAbnormal.Action getAuthResult(@NonNull ScooterAbnormal abnormal) {
        return scooterViewModel.getAuthResult(abnormal);
    }

    @NonNull
    @Override
    public String getToken(@NonNull ScooterAbnormal abnormal) {
        return scooterViewModel.getToken(abnormal);
    }


    @NonNull
    @Override
    public String describe(@NonNull ScooterAbnormal abnormal) {
        return scooterViewModel.describe(abnormal);
    }

    @Override
    public String format(@NonNull ScooterAbnormal abnormal) {
        return scooterViewModel.format(abnormal);
    }

    /**
     * Any non-positive id counts as absent, so nothing is loaded.
     */
    private boolean isValidResId(int resId) {
        return resId > 0;
    }

    @Override
    public void loadImage(@NonNull AppCompatImageView imageView, @NonNull ScooterAbnormal abnormal) {
        // Every severity except ERR shows the scooter's warning drawable. ERR looks up a bitmap
        // keyed by the formatted event.
        if (abnormal.getSeverity() != ScooterAbnormal.Severity.ERR) {
            loadWarningImage(imageView);
        } else {
            loadErrorBitmap(imageView, abnormal);
        }
    }

    private void loadWarningImage(@NonNull AppCompatImageView imageView) {
        final int resId = scooter.getDefaultScooterImagesResId().getAlertWarningImageResource();
        if (isValidResId(resId)) {
            Glide.with(imageView.getContext())
                    .load(resId)
                    .into(imageView);
        }
    }

    private void loadErrorBitmap(@NonNull AppCompatImageView imageView, @NonNull ScooterAbnormal abnormal) {
        // The bitmap is looked up by scooterViewModel.format(abnormal). If the lookup returns
        // null, the image view keeps whatever it showed before.
        final Bitmap bitmap = App.getDIComponent().provideErrorsMappingManager().getBitmap(imageView.getContext(), scooterViewModel.format(abnormal));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
