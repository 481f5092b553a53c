/*
 * Collects a four-digit passcode from ten digit buttons, a delete button and a cancel button found
 * in the given view, and shows how many digits are entered on four indicator images through their
 * enabled state. Digits build up in a list, and the fourth digit schedules the listener's
 * completion call on the main looper. Delete drops the last digit and withdraws that pending call.
 * A listener reads the digits with getPincode and clears them with reset.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galmetia.smartclient.R;

import java.util.ArrayList;

public class PinCodePad {
    /**
     * Indicator images, one per digit position; an enabled image means that position is filled.
     */
    protected ImageView[] pincodeRadios = new ImageView[4];
    protected PinCodeListener callback;
    /**
     * Digits in entry order, each the String tag of the pressed button; it holds zero to four
     * entries.
     */
    protected ArrayList<String> enteredDigits = new ArrayList<>();
    /**
     * Main-looper handler used only for the delayed completion call, so clearing all of its
     * callbacks withdraws exactly that call.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once four digits are in, further taps are ignored until delete or reset shrinks the
            // list.
            if (enteredDigits.size() >= 4) {
                return;
            }
            // Each digit button must carry its digit as a String tag, or this cast throws.
            String digit = (String) v.getTag();
            enteredDigits.add(digit);
            updateRadios(enteredDigits.size());
            if (enteredDigits.size() == 4) {
                // Completion is posted 100 ms later on the main looper, so the fourth radio shows
                // as filled before the listener runs. A delete during that delay cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                }, 100);
            }
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.onCancel();
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing entered there is nothing to remove, but the radios are still cleared.
            if (enteredDigits.size() <= 0) {
                updateRadios(0);
                return;
            }
            // Removing every callback on this handler withdraws the scheduled completion, because
            // the handler carries nothing else.
            handler.removeCallbacksAndMessages(null);
            enteredDigits.remove(enteredDigits.size() - 1);
            updateRadios(enteredDigits.size());
        }
    };

    PinCodePad(Context context, View view, PinCodeListener listener) {
        callback = listener;
        pincodeRadios[0] = (ImageView) view.findViewById(R.id.sb_pincode_radio1);
        // Radios start unfilled, matching the empty digit list.
        pincodeRadios[0].setEnabled(false);
        pincodeRadios[1] = (ImageView) view.findViewById(R.id.sb_pincode_radio2);
        pincodeRadios[1].setEnabled(false);
        pincodeRadios[2] = (ImageView) view.findViewById(R.id.sb_pincode_radio3);
        pincodeRadios[2].setEnabled(false);
        pincodeRadios[3] = (ImageView) view.findViewById(R.id.sb_pincode_radio4);
        pincodeRadios[3].setEnabled(false);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_1_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_2_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_3_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_4_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_5_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_6_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_7_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_8_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_9_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_0_btn)).setOnClickListener(digitClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_cancle_btn)).setOnClickListener(cancelClickListener);
        ((ImageButton)view.findViewById(R.id.sb_pincode_pad_del_btn)).setOnClickListener(deleteClickListener);
    }

    public interface PinCodeListener {
        void onComplete();
        void onCancel();
    }

    protected void updateRadios(int digits) {
        // Fills the first `digits` radios and clears the rest; for example, digits 2 enables
        // radios 0 and 1 and disables radios 2 and 3.
        for(int i = 0; i < pincodeRadios.length; i++) {
            if (i < digits) {
                pincodeRadios[i].setEnabled(true);
            } else {
                pincodeRadios[i].setEnabled(false);
            }
        }
    }

    public String getPincode() {
        String enteredPin = "";
        // Joins the digits in entry order, so taps 1, 2, 3, 4 give "1234", and no digits give an
        // empty result.
        for(int i = 0; i < enteredDigits.size(); i++) {
            enteredPin += enteredDigits.get(i);
        }
        return enteredPin;
    }

    public void reset() {
        // Clears the radios and swaps in a fresh list, so the next entry starts from position one.
        updateRadios(0);
        enteredDigits = new ArrayList<>();
    }
}
