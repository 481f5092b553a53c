/*
 * Shows one layout as a translucent, title-less dialog fragment whose layout id travels in its
 * arguments. A tap on the root view runs the optional click listener first, then dismisses the
 * dialog.
 */
package com.galmetia.smartclient.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Full-screen dialog that shows one layout, such as a tips overlay. A tap anywhere on it runs the
 * click listener and closes the dialog.
 */
public class LayoutDialogFragment extends DialogFragment {

    private View.OnClickListener clickListener;

    /**
     * Stored in the arguments so onCreateView can read it again when the fragment is re-created.
     */
    public static LayoutDialogFragment newInstance(int layoutId) {
        LayoutDialogFragment fragment = new LayoutDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(requireArguments().getInt("layoutId"), container, false);
        // Only the root view listens, so a child that handles its own clicks does not close the
        // dialog.
        view.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            // Dismissing with state loss does not throw when the tap comes after the activity
            // saved its state.
            dismissAllowingStateLoss();
        });
        return view;
    }
}
