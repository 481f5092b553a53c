/*
 * Receives a bitmap loaded for the station detail image slider and shows it on the view it was
 * created for, cropped to fill the view; a failed load shows a station placeholder instead.
 */
package com.galmetia.smartclient.battexp.visited;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.helper.analystic.Analytics;

import q4.Transition;

import r4.BitmapTarget;

class ImageTarget extends BitmapTarget<Bitmap> {
    final PageVisited visited;
    /**
     * Cast to ImageView in both callbacks; loadImage only creates this target after checking that
     * the view is an ImageView.
     */
    final View view;

    ImageTarget(PageVisited page, View aView) {
        visited = page;
        view = aView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // Logs an analytics event for each image shown, before displaying it.
        Analytics.logEvent("468df84a8730489248c33682073b7841");
        ((ImageView) view).setImageBitmap(resource);
        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onLoadFailed(@Nullable Exception e, @Nullable Drawable errorDrawable) {
        ((ImageView) view).setImageResource(R.drawable.placeholder_gostation);
    }
}
