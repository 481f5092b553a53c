package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.galmetia.smartclient.Styleable;

import java.util.Locale;

/**
 * Text button of the app: a GoTextView (font from the layout) that draws a press highlight, and
 * carries the side-menu page it opens (attribute linkPage, -1 when none) and one int of data.
 */
public class FlatButton extends GoTextView {

    /** Tags of the diagnostic page's status buttons. */
    public static final int STATUS_CHECKING = 0;
    public static final int STATUS_GOOD = 1;
    public static final int STATUS_ERROR = 2;

    private final PressHighlight pressHighlight = new PressHighlight(this);
    private int linkPage = -1;
    private Integer intData;

    public FlatButton(Context context) {
        this(context, null);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FlatButton);
        linkPage = a.getInt(0, -1);
        a.recycle();
        pressHighlight.setVariant(0);
        pressHighlight.setEnabled(true);
    }

    public int getLinkPage() {
        return linkPage;
    }

    public Integer getIntData() {
        return intData;
    }

    public void setIntData(Integer intData) {
        this.intData = intData;
    }

    public void setEnablePressState(boolean enable) {
        pressHighlight.setEnabled(enable);
    }

    /**
     * Text size in pixels for locales other than US English; in US English the size set before
     * stays.
     */
    public void setNonUsFontSize(float sizePx) {
        if (!Locale.US.equals(Locale.getDefault())) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        pressHighlight.onTouchEvent(event);
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        pressHighlight.draw(canvas);
    }
}
