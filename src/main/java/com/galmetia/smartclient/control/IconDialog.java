/*
 * Shows a non-cancelable dialog with an optional icon, a title, a message, a main button and an
 * optional right button. All of them are filled from the argument keys "title", "message",
 * "btnText", "btnRightText" and "icon", which callers must put into the Bundle themselves. Click
 * listeners come from the setters and are attached only when onCreateView runs, so they must be
 * set before the dialog is shown.
 */
package com.galmetia.smartclient.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.R;

public class IconDialog extends DialogFragment {

    private View.OnClickListener buttonClickListener;
    private View.OnClickListener rightClickListener;
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
        setCancelable(false);
        // A recreated dialog has lost its listeners and could not be closed, so it goes away.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView()
    {
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.icon_dialog, container, false);
        ViewGroup main = getActivity().findViewById(R.id.main);

        FlatButton finishButton = v.findViewById(R.id.button);
        // Attached even when null, which leaves the main button with no click handler.
        finishButton.setOnClickListener(buttonClickListener);

        Bundle args = getArguments();
        if (args != null) {
            ((FlatButton)v.findViewById(R.id.title)).setText(args.getString("title"));
            ((FlatButton)v.findViewById(R.id.message)).setText(args.getString("message"));

            String btnText = args.getString("btnText");

            // Null and empty labels are treated alike and replaced with the platform's OK string.
            if (btnText == null || btnText.length() == 0) {
                finishButton.setText(getResources().getString(android.R.string.ok));
            } else {
                finishButton.setText(btnText);
            }

            String rightBtnText = args.getString("btnRightText");

            // The right button is made visible only when its text is non-empty, and its listener
            // is bound only if one was set beforehand.
            if (rightBtnText != null && rightBtnText.length() > 0)
            {
                FlatButton rightButton = v.findViewById(R.id.button_right);
                rightButton.setText(rightBtnText);
                rightButton.setVisibility(View.VISIBLE);
                if (rightClickListener != null)
                    rightButton.setOnClickListener(rightClickListener);
            }

            ImageView icon = v.findViewById(R.id.icon);
            // Zero, which is also what a missing key returns, collapses the icon with GONE so it
            // takes no layout space.
            int resId = args.getInt("icon", 0);
            if (resId != 0) {
                icon.setImageResource(resId);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        return v;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }

}
