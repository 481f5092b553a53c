/*
 * View binding for the day-of-week item layout. inflate builds the layout detached, adds it to a
 * parent when asked, then hands it to bind. bind looks up the name TextView and the selection
 * background by id and wraps them with the root. It throws a NullPointerException naming the first
 * missing view, so a layout that lacks an id fails at bind time.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;

public final class ItemDayofweekBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final TextView itemName;
    
    @NonNull
    public final View selectedBackground;
    private ItemDayofweekBinding(@NonNull ConstraintLayout constraintLayout, @NonNull TextView textView, @NonNull View view) {
        this.rootView = constraintLayout;
        this.itemName = textView;
        this.selectedBackground = view;
    }
    
    @NonNull
    public static ItemDayofweekBinding bind(@NonNull View view) {
        String missingId;
        // findViewById searches the given view and its descendants. item_name is checked before
        // selected_background, which fixes which name the error reports.
        TextView textView = (TextView) view.findViewById(R.id.item_name);
        if (textView != null) {
            View findViewById = view.findViewById(R.id.selected_background);
            if (findViewById != null) {
                // The root itself must be a ConstraintLayout, or this cast throws
                // ClassCastException.
                return new ItemDayofweekBinding((ConstraintLayout) view, textView, findViewById);
            }
            missingId = "selectedBackground";
        } else {
            missingId = "itemName";
        }
        // The message names the field, not the resource id. With item_name present but
        // selected_background absent it reads "Missing required view with ID: selectedBackground".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    @NonNull
    public static ItemDayofweekBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes from the XML are not turned into
        // layout params.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ItemDayofweekBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, parent only supplies layout params. When attachToParent is true,
        // parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.item_dayofweek, parent, false);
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
