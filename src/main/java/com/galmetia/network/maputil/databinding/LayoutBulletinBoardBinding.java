/*
 * View binding for the bulletin-board layout. inflate builds the layout detached, adds it to a
 * parent when asked, and passes it to bind. bind finds the notice text view by id and pairs it
 * with the ConstraintLayout root. It throws a NullPointerException when that text view is absent.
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

public final class LayoutBulletinBoardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final AppCompatTextView noticeText;
    private LayoutBulletinBoardBinding(@NonNull ConstraintLayout constraintLayout, @NonNull AppCompatTextView appCompatTextView) {
        this.rootView = constraintLayout;
        this.noticeText = appCompatTextView;
    }
    
    @NonNull
    public static LayoutBulletinBoardBinding bind(@NonNull View view) {
        // The lookup covers the root and its descendants; a view under notice_text that is not an
        // AppCompatTextView fails the cast.
        AppCompatTextView appCompatTextView = (AppCompatTextView) view.findViewById(R.id.notice_text);
        if (appCompatTextView != null) {
            // The passed view is used as the root, so it must be a ConstraintLayout.
            return new LayoutBulletinBoardBinding((ConstraintLayout) view, appCompatTextView);
        }
        // The only failure case, giving "Missing required view with ID: noticeText".
        throw new NullPointerException("Missing required view with ID: ".concat("noticeText"));
    }
    
    @NonNull
    public static LayoutBulletinBoardBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes are not applied and nothing is
        // attached.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static LayoutBulletinBoardBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, parent only supplies layout params. When attachToParent is true,
        // parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.layout_bulletin_board, parent, false);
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
