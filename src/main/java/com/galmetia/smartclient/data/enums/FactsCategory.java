/*
 * Each constant links three string resources and a background asset path to one home-page fact.
 * getStyledNumberText formats the number resource with a value, then enlarges that value and gives
 * it a bold condensed font. getUnit formats the same resource with an empty value, which leaves
 * only the fixed text around the number.
 */
package com.galmetia.smartclient.data.enums;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.TypefaceSpan;

import androidx.core.content.res.ResourcesCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CustomTypefaceSpan;

/**
 * The enum Facts category.
 */
public enum FactsCategory {

    /**
     * Go station fact - it has a styled string.
     */
    GO_STATION(R.string.home_galmetia_facts_gostation_number,
            R.string.home_galmetia_facts_gostation_number_title,
            R.string.home_galmetia_facts_gostation_number_description,
            "home_page/ad_full_gostation.png"),

    /**
     * Co 2 saved fact.
     */
    CO2_SAVED(R.string.home_galmetia_facts_co2_saved,
            R.string.home_galmetia_facts_co2_saved_title,
            R.string.home_galmetia_facts_co2_saved_description,
            "home_page/ad_full_co2.png"),

    /**
     * The Riders.
     */
    RIDERS(R.string.home_galmetia_facts_rider_number,
            R.string.home_galmetia_facts_rider_number_title,
            R.string.home_galmetia_facts_rider_number_description,
            "home_page/ad_full_riders.png");


    int descRes, titleRes, numberRes;

    String bgRes;

    FactsCategory(int titleRes, int res, int descRes, String bg) {
        this.numberRes = titleRes;
        this.titleRes = res;
        this.descRes = descRes;
        this.bgRes = bg;
    }

    /**
     * Gets bg res.
     *
     * @return the bg res
     */
    public String getBgRes() {
        return bgRes;
    }

    /**
     * Gets desc.
     *
     * @return the desc
     */
    public int getDescRes() {
        return descRes;
    }

    /**
     * A null value is shown as "0". The formatted string keeps its own styling, and only the
     * value's characters get the two spans. Both spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text
     * inserted later at either edge does not inherit them.
     */
    public SpannableString getStyledNumberText(Context context, String value) {
        if (value == null) {
            value = "0";
        }
        String str = context.getResources().getString(numberRes, value);
        Typeface typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.flama_condensed_bold), Typeface.NORMAL);
        SpannableString spannableString = new SpannableString(str);
        // TypefaceSpan only accepts a Typeface object from Android P (API 28), so older versions
        // use CustomTypefaceSpan instead.
        MetricAffectingSpan typefaceSpan = (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ? new CustomTypefaceSpan(typeface) : new TypefaceSpan(typeface);
        // The true flag makes 52 a density-independent size, so the number looks the same physical
        // size on every screen density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(52, true);
        // The value is found by its first occurrence, so if the template's own text contains those
        // characters earlier, the spans start there. For example, value "12" at index 0 gives
        // start 0 and end 2.
        int start = str.indexOf(value);
        int end = str.indexOf(value) + value.length();
        spannableString.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public int getTitleRes() {
        return titleRes;
    }

    public String getUnit(Context context) {
        // Trimming removes the spaces that surrounded the empty value, so only the unit text
        // remains.
        return context.getResources().getString(numberRes, "").trim();
    }

}
