/*
 * Wraps an overlay view that starts GONE and fades in through show(). A tap on the overlay hides
 * it and reports onDismiss. A click on the given button hides it and reports onButtonClick. Each
 * report is sent only when a listener is set.
 */
package com.galmetia.smartclient.dashboard2;

import android.view.View;

import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.util.Utils;

public class ExpandableOverlay {

    private View view;
    private boolean shown;
    private OverlayListener listener;

    public ExpandableOverlay(View view, FlatButton button) {
        this.view = view;
        this.view.setVisibility(View.GONE);
        this.view.setOnClickListener(new OnClickHandler());
        button.setOnClickListener(new SecondaryButtonHandler());
    }

    public void hide() {
        // Changes only visibility; the shown flag keeps its value until setShown or show changes
        // it.
        this.view.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setListener(OverlayListener l) {
        this.listener = l;
    }

    public void setShown(boolean b) {
        this.shown = b;
    }

    public void show() {
        // Sets the flag before fading in, so isShown is true as soon as show returns.
        this.shown = true;
        Utils.fadeInView(this.view);
    }

    private class OnClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ExpandableOverlay.this.hide();
            // The listener is optional, so both click handlers null-check it after hiding.
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    private class SecondaryButtonHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ExpandableOverlay.this.hide();
            if (listener != null) {
                listener.onButtonClick();
            }
        }
    }

    public interface OverlayListener {
        void onDismiss();

        void onButtonClick();

    }
}
