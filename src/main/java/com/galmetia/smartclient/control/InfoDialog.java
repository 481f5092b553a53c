/*
 * Builds a non-cancelable information dialog whose text, button labels and optional icon travel in
 * the fragment arguments. The click listeners and the centering flag live only in fields. Static
 * factories fill the keys "title", "message", "button_text", "button_right_text" and
 * "image_res_id", which onCreateView reads. The setters must be called before the view is created,
 * because the listeners and the gravity are applied only there. A missing title falls back to the
 * caution string, and a missing button label falls back to the platform OK string.
 */
package com.galmetia.smartclient.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.R;

import app.log.AppLog;

public class InfoDialog extends DialogFragment {

    private View.OnClickListener buttonClickListener;
    private View.OnClickListener rightClickListener;
    private boolean centerMessage = false;

    private Bitmap bitmap;

    /**
     * Only the message is set, so the title shows the caution string and the button the OK string.
     */
    public static InfoDialog withMessage(String message)
    {
        Bundle args = new Bundle();
        args.putString("message", message);

        InfoDialog d = new InfoDialog();
        d.setArguments(args);
        return d;
    }

    public static InfoDialog withTitleMessage(String title, String message)
    {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        InfoDialog d = new InfoDialog();
        d.setArguments(args);
        return d;
    }


    public static InfoDialog withTitleMessageButton(String title, String message, String buttonText)
    {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button_text", buttonText);

        InfoDialog d = new InfoDialog();
        d.setArguments(args);
        return d;
    }

    /**
     * A zero imageResId hides the icon, and the right button is only shown when rightButtonText is
     * non-empty.
     */
    public static InfoDialog withIconAndButtons(String title, String message, String leftButtonText, String rightButtonText, int imageResId)
    {
        InfoDialog dialog = new InfoDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("image_res_id", imageResId);
        args.putString("button_text", leftButtonText);
        args.putString("button_right_text", rightButtonText);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Read only in onCreateView, so it takes effect only if set before the view is inflated; it is
     * not stored in the arguments.
     */
    public void setCenterMessage(boolean v) {
        centerMessage = v;
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog the fragment must not try to show itself as one
        if (getDialog() == null) {
            AppLog.warn("[InfoDialog] onActivityCreated getDialog() is null");
            // This must come before super.onActivityCreated, which uses the shows-dialog flag to
            // decide whether to place the view into a dialog.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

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
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.info_dialog2, container, false);
        ViewGroup main = getActivity().findViewById(R.id.main);

        FlatButton finishButton = v.findViewById(R.id.button);
        finishButton.setOnClickListener(buttonClickListener);

        Bundle args = getArguments();
        if (args != null) {
            FlatButton title = v.findViewById(R.id.title);
            String titleText = args.getString("title");
            // Null and empty titles are treated the same and replaced with the caution string.
            if (titleText == null || titleText.length() == 0)
                title.setText(getResources().getString(R.string.caution));
            else
                title.setText(titleText);


            FlatButton message = v.findViewById(R.id.message);
            // The cast requires the message view's layout params to be LinearLayout params,
            // otherwise it throws ClassCastException.
            if (centerMessage) {
                ((LinearLayout.LayoutParams)message.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            message.setText(args.getString("message"));

            String btnText = args.getString("button_text");

            if (btnText == null || btnText.length() == 0) {
                finishButton.setText(getResources().getString(android.R.string.ok));
            } else {
                finishButton.setText(btnText);
            }

            String rightBtnText = args.getString("button_right_text");

            // Shown only for non-empty text; without a listener from setRightClickListener the
            // right button becomes visible but gets no click handler here.
            if (rightBtnText != null && rightBtnText.length() > 0)
            {
                FlatButton rightButton = v.findViewById(R.id.button_right);
                rightButton.setText(rightBtnText);
                rightButton.setVisibility(View.VISIBLE);
                if (rightClickListener != null)
                    rightButton.setOnClickListener(rightClickListener);
            }

            ImageView icon = v.findViewById(R.id.icon);
            // Zero, which is also returned when the key is absent, collapses the icon with GONE so
            // it takes no layout space.
            int resId = args.getInt("image_res_id", 0);
            if (resId != 0) {
                icon.setImageResource(resId);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        return v;
    }

}
