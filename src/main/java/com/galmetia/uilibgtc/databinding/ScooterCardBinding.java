/*
 * Binds a card layout by looking up its views by id once, with no data-binding expressions. bind
 * searches for seven required views in a fixed order, each lookup nested inside the previous
 * success, and builds the binding only when all are found. The included info block is bound
 * through ScooterInfoBinding.bind, which applies the same rule to its own views. The first missing
 * view ends the search and raises a NullPointerException naming that view's resource.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmetia.uilibgtc.R;

public final class ScooterCardBinding {

    @NonNull
    public final AppCompatTextView labelView;

    @NonNull
    public final ScooterInfoBinding infoBlock;

    @NonNull
    public final Flow buttonGroup;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final AppCompatButton primaryButton;

    @NonNull
    public final AppCompatButton secondaryButton;

    /**
     * Private, so instances come only from bind, after every required view has been found.
     */
    private ScooterCardBinding(@NonNull ConstraintLayout rootLayout, @NonNull Flow buttonGroup, @NonNull AppCompatButton primaryButton, @NonNull AppCompatButton secondaryButton, @NonNull ImageView iconView, @NonNull ScooterInfoBinding infoBlock, @NonNull AppCompatTextView labelView, @NonNull Layer switch01) {
        this.buttonGroup = buttonGroup;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.iconView = iconView;
        this.infoBlock = infoBlock;
        this.labelView = labelView;
    }

    @NonNull
    public static ScooterCardBinding bind(@NonNull View rootView) {
        // id always holds the id being searched, so when a lookup returns null the code after the
        // nested checks reports exactly that one; for example, a missing secondaryButton leaves id
        // at R.id.secondaryButton.
        int id = R.id.buttonGroup;
        Flow buttonGroup = (Flow) rootView.findViewById(id);
        if (buttonGroup != null) {
            id = R.id.primaryButton;
            AppCompatButton primaryButton = (AppCompatButton) rootView.findViewById(id);
            if (primaryButton != null) {
                id = R.id.secondaryButton;
                AppCompatButton secondaryButton = (AppCompatButton) rootView.findViewById(id);
                if (secondaryButton != null) {
                    id = R.id.iconView;
                    ImageView iconView = (ImageView) rootView.findViewById(id);
                    if (iconView != null) {
                        id = R.id.infoBlock;
                        View info = rootView.findViewById(id);
                        if (info != null) {
                            // A failure inside the included layout throws from
                            // ScooterInfoBinding.bind with the inner view's name, before labelView
                            // is looked up.
                            ScooterInfoBinding infoBlock = ScooterInfoBinding.bind(info);
                            id = R.id.labelView;
                            AppCompatTextView labelView = (AppCompatTextView) rootView.findViewById(id);
                            if (labelView != null) {
                                id = R.id.layer;
                                Layer layer = (Layer) rootView.findViewById(id);
                                if (layer != null) {
                                    // rootView is cast to ConstraintLayout here, so a root of
                                    // another type throws ClassCastException even when every view
                                    // exists.
                                    return new ScooterCardBinding((ConstraintLayout) rootView, buttonGroup, primaryButton, secondaryButton, iconView, infoBlock, labelView, layer);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
