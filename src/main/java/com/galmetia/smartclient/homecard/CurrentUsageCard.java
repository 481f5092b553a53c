/*
 * A home card that shows usage data through data binding: a chart of progress values and a second
 * progress view that moves toward a target value. Callers push the data in. setTargetProgress only
 * stores the target, and setProgressValues stores the values and redraws both views without
 * animation, so the target must be set first for that redraw to show it. animateIn redraws both
 * views with animation, and resetProgress clears them. The view models are kept only so loading
 * and refresh requests can be forwarded to them.
 */
package com.galmetia.smartclient.homecard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import card.OnCardClickListener;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.viewmodel.ProfileViewModel;
import com.galmetia.smartclient.webapi.model.myride.GetBillingStatistics;
import com.google.common.base.Strings;

import databinding.CurrentUsageCardBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import usage.CurrentUsageViewModel;

public class CurrentUsageCard extends CardView {

    private CurrentUsageCardBinding binding;
    private ProfileViewModel profileViewModel;
    private CurrentUsageViewModel currentUsageViewModel;

    /**
     * Starts empty and is replaced only by a non-empty list from setProgressValues.
     */
    private List<Float> progressValues = new ArrayList<>();

    private int targetProgress = 0;

    public CurrentUsageCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBinding();
    }

    /**
     * A null unit falls back to the AH unit's string. For example, usage "12345" with a two-letter
     * unit text gives a 8-character string: numberStart is 5 and numberEnd is 8. Characters 0 to 4
     * get the small number style, because the length 5 is over 4, and the space plus the unit gets
     * the caption style and gray color.
     */
    public static void setUsageText(AppCompatTextView view, String usage, GetBillingStatistics.Unit unit) {
        int unitStringId = GetBillingStatistics.Unit.AH.getResId();
        if (unit != null) {
            unitStringId = unit.getResId();
        }
        String unitString = view.getContext().getString(unitStringId);
        // The leading space is part of the unit span, so it takes the unit's style rather than the
        // number's.
        unitString = " " + unitString;
        String montageString = usage + unitString;
        SpannableString spannableString = new SpannableString(montageString);
        TextAppearanceSpan numberTextStyle = new TextAppearanceSpan(view.getContext(), R.style.CurrentUsage_number);
        //當數字超過 4 位數，套用較小字型 R.style.CurrentUsage_number_small
        if (!Strings.isNullOrEmpty(usage) && usage.length() > 4) {
            numberTextStyle = new TextAppearanceSpan(view.getContext(), R.style.CurrentUsage_number_small);
        }
        // The first match of the spaced unit marks where the number ends.
        int numberStart = montageString.indexOf(unitString);
        int numberEnd = montageString.indexOf(unitString) + unitString.length();
        spannableString.setSpan(numberTextStyle, 0, numberStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        applyUnitStyle(view.getContext(), spannableString, numberStart, numberEnd);
        view.setText(spannableString);
    }

    private static void applyUnitStyle(
            Context context,
            SpannableString spannableString,
            int numberStart,
            int numberEnd
    ) {
        TextAppearanceSpan unitTextStyle = new TextAppearanceSpan(context, R.style.Caption_Regular_1);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray));
        spannableString.setSpan(unitTextStyle, numberStart, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, numberStart, numberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        binding = CurrentUsageCardBinding.inflate(
                inflater,
                this,
                true
        );
        // Locale.ROOT keeps the lowercasing the same on every device, whatever the device's
        // language.
        String label = getContext().getString(R.string.my_ride_status_CO2_saved_unit);
        binding.co2Layout.co2UnitText.setText(label.toLowerCase(Locale.ROOT));
    }

    private void resetPrimaryProgress() {
        binding.usageLayout.chartView.reset();
    }

    private void updatePrimaryProgress(boolean animated) {
        binding.usageLayout.chartView.setValues(progressValues);
        binding.usageLayout.chartView.draw(animated);
    }

    private void resetSecondaryProgress() {
        binding.co2Layout.progressView.reset();
    }

    private void updateSecondaryProgress(boolean animated) {
        binding.co2Layout.progressView.setTargetProgress(targetProgress);
        binding.co2Layout.progressView.draw(animated);
    }

    public void resetProgress() {
        resetPrimaryProgress();
        resetSecondaryProgress();
    }

    /**
     * Only clears the progress views. They are drawn again only by a later setProgressValues or
     * animateIn.
     */
    public void refreshIfVisible() {
        if (getVisibility() != VISIBLE) return;
        resetProgress();
    }

    public CurrentUsageCardBinding getSubViewBinding() {
        return binding;
    }

    /**
     * showProgressBar becomes the usage view model's loading flag, and the profile view model is
     * refreshed. Either step is skipped if its view model has not been set yet.
     */
    public void updateViewModels(boolean showProgressBar) {
        if (currentUsageViewModel != null) {
            currentUsageViewModel.setLoading(showProgressBar);
        }
        if (profileViewModel != null) {
            profileViewModel.refresh();
        }
    }

    public void animateIn() {
        updatePrimaryProgress(true);
        updateSecondaryProgress(true);
    }

    public void setProgressValues(List<Float> values) {
        // An empty list is ignored, so the previous values and drawings stay as they were.
        if (values.isEmpty()) {
            return;
        }
        progressValues = values;
        updatePrimaryProgress(false);
        updateSecondaryProgress(false);
    }

    /**
     * Only stores the value. It is drawn at the next setProgressValues or animateIn.
     */
    public void setTargetProgress(int targetProgress) {
        this.targetProgress = targetProgress;
    }

    public void setCardClickListener(OnCardClickListener listener) {
        binding.setCardClickListener(listener);
    }

    /**
     * Kept in a field as well as in the binding, so that updateViewModels can reach it.
     */
    public void setCurrentUsageViewModel(CurrentUsageViewModel viewModel) {
        currentUsageViewModel = viewModel;
        binding.setCurrentUsageViewModel(currentUsageViewModel);
    }

    public void setProfileViewModel(ProfileViewModel viewModel) {
        profileViewModel = viewModel;
        binding.setProfileViewModel(profileViewModel);
    }
}
