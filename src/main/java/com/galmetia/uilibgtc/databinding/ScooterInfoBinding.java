/*
 * Binds an info layout by id, with no expressions. bind looks up seven required views in turn,
 * each only after the previous one was found, and constructs the binding when all exist. The first
 * missing view stops the search and raises a NullPointerException carrying that view's resource
 * name. ScooterCardBinding calls bind on its included info block, so a missing view here surfaces
 * through the card's bind.
 */
package com.galmetia.uilibgtc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.core.widget.NestedScrollView;

import com.galmetia.uilibgtc.R;

public final class ScooterInfoBinding {

    @NonNull
    public final AppCompatTextView title;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final AppCompatTextView subtitle;
    @NonNull
    public final AppCompatTextView value;
    @NonNull
    public final AppCompatImageView badge;

    /**
     * Keeps title, icon, subtitle, value and badge; the root, the Flow and the image are only
     * checked for presence by bind.
     */
    private ScooterInfoBinding(@NonNull NestedScrollView rootView, @NonNull AppCompatTextView title, @NonNull AppCompatImageView icon, @NonNull AppCompatTextView subtitle, @NonNull Flow switch01, @NonNull AppCompatImageView image, @NonNull AppCompatTextView value, @NonNull AppCompatImageView badge) {
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
        this.value = value;
        this.badge = badge;
    }

    @NonNull
    public static ScooterInfoBinding bind(@NonNull View rootView) {
        // id is updated before each lookup, so after a failed check it names the view that was
        // missing, for example R.id.infoFlow when the Flow is absent.
        int id = R.id.title;
        AppCompatTextView title = (AppCompatTextView) rootView.findViewById(id);
        if (title != null) {
            id = R.id.icon;
            AppCompatImageView icon = (AppCompatImageView) rootView.findViewById(id);
            if (icon != null) {
                id = R.id.subtitle;
                AppCompatTextView subtitle = (AppCompatTextView) rootView.findViewById(id);
                if (subtitle != null) {
                    id = R.id.infoFlow;
                    Flow flow = (Flow) rootView.findViewById(id);
                    if (flow != null) {
                        id = R.id.image;
                        AppCompatImageView image = (AppCompatImageView) rootView.findViewById(id);
                        if (image != null) {
                            id = R.id.value;
                            AppCompatTextView value = (AppCompatTextView) rootView.findViewById(id);
                            if (value != null) {
                                id = R.id.badge;
                                AppCompatImageView badge = (AppCompatImageView) rootView.findViewById(id);
                                if (badge != null) {
                                    // The root must be a NestedScrollView; any other root type
                                    // throws ClassCastException here.
                                    return new ScooterInfoBinding((NestedScrollView) rootView, title, icon, subtitle, flow, image, value, badge);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
