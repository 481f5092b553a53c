/*
 * View binding for the image-slider item layout. inflate builds the layout detached, adds it to a
 * parent when asked, and passes it to bind. bind finds the single AppCompatImageView by id and
 * pairs it with the FrameLayout root. It throws a NullPointerException when that view is absent,
 * so the binding is never built half-filled.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;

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
        // findViewById covers the root and its descendants; a view found under that id that is not
        // an AppCompatImageView fails the cast.
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.image_item_view);
        if (appCompatImageView != null) {
            // The passed view is taken as the root, so it must itself be a FrameLayout.
            return new ItemViewImagesSliderBinding((FrameLayout) view, appCompatImageView);
        }
        // This is the only failure case, giving "Missing required view with ID: imageItemView".
        throw new NullPointerException("Missing required view with ID: ".concat("imageItemView"));
    }
    
    @NonNull
    public static ItemViewImagesSliderBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ItemViewImagesSliderBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, parent only supplies layout params. When attachToParent is true,
        // parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.item_view_images_slider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
