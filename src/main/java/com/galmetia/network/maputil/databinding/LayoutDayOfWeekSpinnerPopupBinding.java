/*
 * View binding for the day-of-week picker popup layout. inflate builds the layout detached, adds
 * it to a parent when asked, and passes it to bind. bind looks up four views in a fixed order: the
 * done button, the DayOfWeekListView, the title and the title background. It wraps them with the
 * ConstraintLayout root. Lookups stop at the first missing view, whose field name goes into the
 * NullPointerException.
 */
package com.galmetia.network.maputil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galmetia.network.maputil.R;
import com.galmetia.network.maputil.greenhour.DayOfWeekListView;

public final class LayoutDayOfWeekSpinnerPopupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final AppCompatTextView buttonDone;
    
    @NonNull
    public final DayOfWeekListView dayList;
    
    @NonNull
    public final AppCompatTextView title;
    
    @NonNull
    public final View titleBackground;
    private LayoutDayOfWeekSpinnerPopupBinding(@NonNull ConstraintLayout constraintLayout, @NonNull AppCompatTextView appCompatTextView, @NonNull DayOfWeekListView dayOfWeekListView, @NonNull AppCompatTextView titleView, @NonNull View view) {
        this.rootView = constraintLayout;
        this.buttonDone = appCompatTextView;
        this.dayList = dayOfWeekListView;
        this.title = titleView;
        this.titleBackground = view;
    }
    
    @NonNull
    public static LayoutDayOfWeekSpinnerPopupBinding bind(@NonNull View view) {
        String missingId;
        // The check order is button_done, day_list, title, title_background; when several ids are
        // missing, the error names only the earliest of these.
        AppCompatTextView appCompatTextView = (AppCompatTextView) view.findViewById(R.id.button_done);
        if (appCompatTextView != null) {
            // The found view must be a DayOfWeekListView, the project's own list type, or the cast
            // throws ClassCastException.
            DayOfWeekListView dayOfWeekListView = (DayOfWeekListView) view.findViewById(R.id.day_list);
            if (dayOfWeekListView != null) {
                AppCompatTextView titleView = (AppCompatTextView) view.findViewById(R.id.title);
                if (titleView != null) {
                    View findViewById = view.findViewById(R.id.title_background);
                    if (findViewById != null) {
                        // Constructor arguments follow the lookup order, with the root cast to
                        // ConstraintLayout first.
                        return new LayoutDayOfWeekSpinnerPopupBinding((ConstraintLayout) view, appCompatTextView, dayOfWeekListView, titleView, findViewById);
                    }
                    missingId = "titleBackground";
                } else {
                    missingId = "title";
                }
            } else {
                missingId = "dayList";
            }
        } else {
            missingId = "buttonDone";
        }
        // For example, a layout holding button_done and day_list but no title reaches here with
        // missingId "title", giving "Missing required view with ID: title", and title_background
        // is never checked.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    @NonNull
    public static LayoutDayOfWeekSpinnerPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes from the XML are not applied.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static LayoutDayOfWeekSpinnerPopupBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, parent only supplies layout params. When attachToParent is true,
        // parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.layout_day_of_week_spinner_popup, parent, false);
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
