/*
 * RelativeLayout that calls an optional listener at the end of each layout pass, after its
 * children have been positioned, so the owner can act on final sizes.
 */
package com.galmetia.smartclient.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

    public interface OnLayoutListener {
        void onLayoutFinished();
    }

    private OnLayoutListener listener;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fires on every layout pass, not only the first one and not only when changed is true.
        if(listener!=null) {
            listener.onLayoutFinished();
        }
    }

    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }
}
