package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;

/**
 * View binding for item_view_images_slider: a FrameLayout root and one required image view.
 */
public final class ItemViewImagesSliderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    
    @NonNull
    public final AppCompatImageView imageItemView;
    private ItemViewImagesSliderBinding(@NonNull FrameLayout frameLayout, @NonNull AppCompatImageView appCompatImageView) {
        this.rootView = frameLayout;
        this.imageItemView = appCompatImageView;
    }
    
    @NonNull
    public static ItemViewImagesSliderBinding bind(@NonNull View view) {
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.image_item_view);
        if (appCompatImageView != null) {
            // The cast requires the root to be a FrameLayout. Another root type throws
            // ClassCastException.
            return new ItemViewImagesSliderBinding((FrameLayout) view, appCompatImageView);
        }
        // Only one view is checked, so the message always names imageItemView.
        throw new NullPointerException("Missing required view with ID: ".concat("imageItemView"));
    }
    
    @NonNull
    public static ItemViewImagesSliderBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static ItemViewImagesSliderBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // With attachToRoot false, viewGroup only supplies layout params. When z is true,
        // viewGroup must be non-null for the addView below.
        View inflate = layoutInflater.inflate(R.layout.item_view_images_slider, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
