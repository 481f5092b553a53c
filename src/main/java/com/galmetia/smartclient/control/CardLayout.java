/*
 * RelativeLayout that hands its canvas, after the children are drawn, and every touch event to a
 * PressHighlight helper, and consumes all touches. The helper is created enabled with variant 0,
 * and setters let callers toggle it or force a press state.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galmetia.smartclient.R;

public class CardLayout extends RelativeLayout {

    private PressHighlight pressStateHelper;

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPressState(context, attrs, 0);
    }

    /**
     * Position 0 gets the m2 top margin, later positions m2half; the view's params must be
     * FrameLayout.LayoutParams or the cast throws.
     */
    public static void applyTopMargin(Context context, int position, final CardLayout cardLayout) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardLayout.getLayoutParams();

        if (position == 0) {
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.m2);
        } else {
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.m2half);
        }
    }


    private void initPressState(final Context context, AttributeSet attr, int defAttr) {
        pressStateHelper = new PressHighlight(this);
        pressStateHelper.setVariant(0);
        pressStateHelper.setEnabled(true);
        /**
         * 啟動onDraw
         */
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so its output sits above them.
        pressStateHelper.draw(canvas);
    }

    public boolean getEnablePressState() {
        return pressStateHelper.isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        pressStateHelper.onTouchEvent(event);
        // Always true, so this layout keeps receiving the rest of each gesture whatever super
        // returned.
        return true;
    }

    public void setEnablePressState(boolean enable) {
        pressStateHelper.setEnabled(enable);
    }

    public void setPressState(int state) {
        // The state int is passed through to the helper unchanged.
        this.pressStateHelper.handlePressAction(state);
    }


}
