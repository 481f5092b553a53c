/*
 * A two-button confirmation dialog built from a title, message and optional button texts passed
 * through its arguments. Click listeners are held in fields, so they must be set before the dialog
 * is shown; onCreateView reads the arguments, fills in defaults and attaches the listeners. The
 * dialog is not cancelable, and the buttons do not close it by themselves, so the listeners are
 * expected to call dismiss.
 */
package com.galmetia.smartclient.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.R;

public final class YesNoDialog extends DialogFragment {
    private FlatButton titleView;
    private FlatButton messageView;
    private FlatButton posButton;
    private FlatButton negButton;
    private Bitmap backgroundBitmap;

    private View.OnClickListener posListener;
    private View.OnClickListener negListener;

    private boolean centerTitle = false;

    /**
     * Leaves the button texts unset, so the buttons show the system OK and cancel labels.
     */
    public static YesNoDialog newInstance(String title, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);

        YesNoDialog dialog = new YesNoDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    public static YesNoDialog newInstance(
        String title,
        String msg,
        String posButtonText,
        String negButtonText
    ) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("posButtonText", posButtonText);
        bundle.putString("negButtonText", negButtonText);

        YesNoDialog dialog = new YesNoDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Read only in onCreateView, so it must be called before the view is created.
     */
    public void centerTitle() {
        centerTitle = true;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        this.negListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.posListener = listener;
    }

    /**
     * Changes the text only once the view exists; before that it does nothing, and onCreateView
     * sets the text from the arguments.
     */
    public void setPositiveText(String s) {
        if (posButton != null) {
            posButton.setText(s);
        }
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
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.yes_no_dialog, container, false);
        titleView = root.findViewById(R.id.title);
        messageView = root.findViewById(R.id.message);
        posButton = root.findViewById(R.id.pos_button);
        negButton = root.findViewById(R.id.neg_button);

        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the dialog must come from a factory
        // method.
        String title = bundle.getString("title");
        String msg = bundle.getString("msg");
        String posButtonText = bundle.getString("posButtonText");
        String negButtonText = bundle.getString("negButtonText");

        // A null or empty title falls back to the caution string.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.caution);
        }
        if (centerTitle) {
            titleView.setGravity(Gravity.CENTER);
        }
        // A null or empty message leaves the layout's own text.
        if (msg != null && msg.length() > 0) {
            messageView.setText(msg);
        }

        if (posButtonText != null && posButtonText.length() > 0) {
            posButton.setText(posButtonText);
        } else {
            posButton.setText(android.R.string.ok);
        }
        if (negButtonText != null && negButtonText.length() > 0) {
            negButton.setText(negButtonText);
        } else {
            negButton.setText(android.R.string.cancel);
        }


        // A listener that was not set is passed as null, so that button does nothing when clicked.
        posButton.setOnClickListener(posListener);
        negButton.setOnClickListener(negListener);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Recycles the background bitmap, if one is held, before the view goes away.
        if(backgroundBitmap != null){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        super.onDestroyView();
    }
}
