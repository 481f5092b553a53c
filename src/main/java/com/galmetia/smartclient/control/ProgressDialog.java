/*
 * Shows a non-cancelable progress dialog with a message from the "message" argument, a progress
 * view and a percent label. setProgress updates the views only after onCreateView has looked them
 * up; earlier calls leave nothing behind.
 */
package com.galmetia.smartclient.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.R;

public class ProgressDialog extends DialogFragment {

    private ProgressView progressView;
    private FlatButton messageText;
    private FlatButton percentText;

    public static ProgressDialog withMessage(String text) {
        ProgressDialog d = new ProgressDialog();

        Bundle args = new Bundle();
        args.putString("message", text);
        d.setArguments(args);
        return d;
    }

    public void setProgress(int current, int max)
    {
        // Clamping to max keeps the bar and the label from going past 100%.
        if (current > max)
            current = max;

        if (progressView != null)
            progressView.setProgress(current, max);

        if (percentText != null) {
            // The result truncates toward zero: 37 of 120 gives 30.8, shown as "30%". With max 0
            // and current 0 the division yields NaN, which casts to 0 and shows "0%".
            int percentage = (int)(((float)current / max) * 100);
            percentText.setText(String.valueOf(percentage) + "%");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.progress_dialog2, container, false);

        progressView = v.findViewById(R.id.progress);

        percentText = v.findViewById(R.id.percent_text);

        messageText = v.findViewById(R.id.message);

        Bundle args = getArguments();
        if (args != null) {
            messageText.setText(args.getString("message"));
        }

        return v;
    }
}
