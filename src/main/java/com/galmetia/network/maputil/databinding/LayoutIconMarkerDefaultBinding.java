/*
 * View binding for the default marker icon layout: a background image and a number text inside a
 * ConstraintLayout. inflate builds the layout detached, adds it to a parent when asked, and passes
 * it to bind. bind looks up both child views by id and throws a NullPointerException naming the
 * first one it cannot find. It uses the same ids and types as the mega bubble and mega marker
 * bindings.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;

public final class LayoutIconMarkerDefaultBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final AppCompatImageView backgroundView;
    
    @NonNull
    public final AppCompatTextView numTxt;
    private LayoutIconMarkerDefaultBinding(@NonNull ConstraintLayout constraintLayout, @NonNull AppCompatImageView appCompatImageView, @NonNull AppCompatTextView appCompatTextView) {
        this.rootView = constraintLayout;
        this.backgroundView = appCompatImageView;
        this.numTxt = appCompatTextView;
    }
    
    @NonNull
    public static LayoutIconMarkerDefaultBinding bind(@NonNull View view) {
        String missingId;
        // background_view is checked before num_txt, so when both are missing the error names
        // backgroundView.
        AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(R.id.background_view);
        if (appCompatImageView != null) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) view.findViewById(R.id.num_txt);
            if (appCompatTextView != null) {
                // The root must be a ConstraintLayout and the two finds must be an image view and
                // a text view; otherwise a cast throws ClassCastException.
                return new LayoutIconMarkerDefaultBinding((ConstraintLayout) view, appCompatImageView, appCompatTextView);
            }
            missingId = "numTxt";
        } else {
            missingId = "backgroundView";
        }
        // With background_view present and num_txt absent, the message is "Missing required view
        // with ID: numTxt".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    @NonNull
    public static LayoutIconMarkerDefaultBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root without layout params from the XML, and nothing is
        // attached.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static LayoutIconMarkerDefaultBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, parent only supplies layout params. When attachToParent is true,
        // parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.layout_icon_marker_default, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
