/*
 * Shows a non-cancelable dialog from the password_dialog layout with a title, a message, a main
 * button and an optional right button. These are filled from the argument keys "title", "message",
 * "button_text" and "button_right_text". Listeners come from the setters and are bound only in
 * onCreateView, so they must be set before the dialog is shown.
 */
package com.galmetia.smartclient.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.R;

public class PasswordDialog extends DialogFragment {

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
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.password_dialog, container, false);
        ViewGroup main = getActivity().findViewById(R.id.main);

        FlatButton finishButton = v.findViewById(R.id.button);
        // A null listener leaves the main button with no click handler.
        finishButton.setOnClickListener(buttonClickListener);

        Bundle args = getArguments();
        // Without arguments, the title, message and labels keep whatever the layout defines.
        if (args != null) {
            ((FlatButton)v.findViewById(R.id.title)).setText(args.getString("title"));
            ((FlatButton)v.findViewById(R.id.message)).setText(args.getString("message"));

            String btnText = args.getString("button_text");

            // A null or empty label falls back to the platform OK string.
            if (btnText == null || btnText.length() == 0) {
                finishButton.setText(getResources().getString(android.R.string.ok));
            } else {
                finishButton.setText(btnText);
            }

            String rightBtnText = args.getString("button_right_text");

            // The right button appears only for non-empty text, and its listener is bound only if
            // one was set beforehand.
            if (rightBtnText != null && rightBtnText.length() > 0)
            {
                FlatButton rightButton = v.findViewById(R.id.button_right);
                rightButton.setText(rightBtnText);
                rightButton.setVisibility(View.VISIBLE);
                if (rightClickListener != null)
                    rightButton.setOnClickListener(rightClickListener);
            }

            FontEditText password = v.findViewById(R.id.password);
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
