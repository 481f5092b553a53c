/*
 * A FrameLayout that logs each call to offsetTopAndBottom, with the offset and current top, and to
 * setY, with the new y, before passing it on unchanged to the framework.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.log.AppLog;

public class TabHost extends FrameLayout {
    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        AppLog.debug("[TabHost]: offsetTopAndBottom: " + offset + " : " + this.getTop());
        super.offsetTopAndBottom(offset);
    }

    @Override
    public void setY(float y) {
        AppLog.debug("[TabHost]: setY: " + y);
        super.setY(y);
    }
}
