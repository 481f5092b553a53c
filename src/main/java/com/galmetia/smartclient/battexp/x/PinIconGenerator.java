/*
 * Renders map pin bitmaps from one inflated marker layout. initContainer inflates the layout and
 * caches its text, background, indicator and pin views. Each getter then rewrites those shared
 * views and calls the inherited makeIcon to draw their current state. Because every getter changes
 * the same view objects, the getters depend on initContainer having run first and on calls not
 * overlapping.
 */
package com.galmetia.smartclient.battexp.x;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmetia.network.maputil.pin.IGenerator;
import com.galmetia.network.maputil.pin.IconGenerator;
import com.galmetia.smartclient.R;

public class PinIconGenerator extends IconGenerator implements IGenerator {

    private TextView numText;
    private ImageView backgroundView;
    private ImageView pinImage;
    private View indicatorLayout;

    public PinIconGenerator(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public Bitmap getNormalIcon(int parkingLots) {
        // The count is shown as plain decimal text, so 7 shows as "7" and a negative count keeps
        // its minus sign.
        numText.setText(String.valueOf(parkingLots));
        indicatorLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bubble_2_digits);
        pinImage.setImageResource(R.drawable.ic_selected_small_grid_swap_marker_christmas_normal);
        return makeIcon();
    }

    @NonNull
    @Override
    public Bitmap getChargingIcon() {
        // The text is cleared because the views are shared; otherwise a count from an earlier call
        // would stay in the charging icon.
        numText.setText("");
        indicatorLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bubble_charging);
        pinImage.setImageResource(R.drawable.ic_selected_small_grid_swap_marker_christmas_normal);
        return makeIcon();
    }

    @NonNull
    @Override
    public Bitmap getUnavailableIcon() {
        numText.setText("");
        // The indicator is hidden, and the background image is left as the previous call set it.
        indicatorLayout.setVisibility(View.GONE);
        pinImage.setImageResource(R.drawable.large_normal_na);
        return makeIcon();
    }

    @NonNull
    @Override
    public Bitmap getRecommendedIcon(int parkingLots) {
        numText.setText(String.valueOf(parkingLots));
        indicatorLayout.setVisibility(View.VISIBLE);
        backgroundView.setImageResource(R.drawable.bubble_2_digits);
        pinImage.setImageResource(R.drawable.ic_selected_small_grid_swap_marker_christmas_recommend);
        return makeIcon();
    }

    @NonNull
    @Override
    public View initContainer(@NonNull Context context) {
        // Inflating with a null parent applies no parent layout parameters to the root; the views
        // found below are the ones every getter writes to.
        View pin = LayoutInflater.from(context)
                .inflate(R.layout.layout_select_icon_marker_christmas, null);
        numText = pin.findViewById(R.id.num_txt);
        backgroundView = pin.findViewById(R.id.background_view);
        indicatorLayout = pin.findViewById(R.id.indicatorLayout);
        pinImage = pin.findViewById(R.id.pin_img);
        return pin;
    }

}
