/*
 * A non-cancelable waiting dialog that shows an optional message and can drop its background. Each
 * factory writes one value to the arguments, and onCreate reads both back from them, so the
 * message or transparency survives recreation while the key that was not written reads as null or
 * false. onCreateView applies them to the inflated layout.
 */
package com.galmetia.smartclient.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.galmetia.smartclient.R;

public final class WaitingDialog extends DialogFragment {

    private FlatButton messageView;
    private Bitmap backgroundBitmap;
    private String message;
    private boolean transparentBackground;

    /**
     * The message is stored both in the field and in the arguments; onCreate takes the arguments'
     * value.
     */
    public static WaitingDialog newInstance(String message) {
        WaitingDialog o = new WaitingDialog();
        o.message = message;
        Bundle args = new Bundle();
        args.putString("message", message);
        o.setArguments(args);
        return o;
    }

    /**
     * The transparency flag is kept in the arguments so a recreated dialog keeps it.
     */
    public static WaitingDialog newInstance(boolean transparent) {
        WaitingDialog o = new WaitingDialog();
        o.transparentBackground = transparent;
        Bundle args = new Bundle();
        args.putBoolean("transparent", transparent);
        o.setArguments(args);
        return o;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("message");
            transparentBackground = args.getBoolean("transparent");
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialog);
        // Not cancelable, so only the code that shows it can close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.waiting_dialog, container, false);
        // A transparent dialog removes the background of the content view.
        if (transparentBackground)
            root.findViewById(R.id.content).setBackground(null);
        ViewGroup parent = getActivity().findViewById(R.id.main);
        messageView = root.findViewById(R.id.message);
        // With a null or empty message the message view is hidden entirely.
        if (!TextUtils.isEmpty(message)) {
            messageView = root.findViewById(R.id.message);
            messageView.setText(message);
        } else
            messageView.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Recycles the background bitmap, if one is held, before the view goes away.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        super.onDestroyView();
    }

    public void setBitmap(Bitmap backgroundBitmap) {
    }
}
