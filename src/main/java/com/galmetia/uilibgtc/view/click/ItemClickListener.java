/*
 * Adapts a View click into a callback that also carries an int fixed at construction, so one
 * shared callback can tell which item was clicked.
 */
package com.galmetia.uilibgtc.view.click;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public interface OnItemClickCallback {
        void onItemClick(int action, View view);
    }

    final OnItemClickCallback callback;
    final int position;


    public ItemClickListener(OnItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Forwards the stored position as the callback's action argument, together with the
        // clicked view.
        callback.onItemClick(position, v);
    }
}
