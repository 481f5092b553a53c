/*
 * Draws a checkbox as one of four bitmaps, chosen by a checked flag and a pressed flag that are
 * each 0 or 1, and flips the checked flag on a tap. The bitmaps are decoded once and then shared
 * through BitmapCache under fixed keys, so later instances reuse them. Touch events go to a
 * GestureDetector whose callbacks set the pressed flag on down and flip the checked flag on a
 * single tap. onTouchEvent itself clears the pressed flag on up or cancel. The view sizes itself
 * to the unchecked, unpressed bitmap.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.Styleable;

public class CheckBox extends View {
    // Indexed as [checkedState][pressedState]
    private Bitmap[][] frames;
    private GestureDetector gestureDetector;
    private Paint paint;

    /**
     * Read from the first attribute of Styleable.CheckBox; when true, touches go to the default
     * View handling and never change the pressed or checked state.
     */
    private boolean passThrough;

    /**
     * Both states are used directly as indexes into frames, so each must stay 0 or 1.
     */
    private int pressedState = 0;
    private int checkedState = 0;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        Resources res = this.getResources();
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, Styleable.CheckBox);
        this.passThrough = styleAttrs.getBoolean(0, false);
        styleAttrs.recycle();
        this.paint = new Paint();

        this.frames = new Bitmap[2][2];

        // Cache lookups come first; a null result means no earlier instance stored that frame, so
        // it is decoded below and put under the same key for the next instance.
        this.frames[0][0] = BitmapCache.getInstance().get("CheckBox00");
        this.frames[0][1] = BitmapCache.getInstance().get("CheckBox01");
        this.frames[1][0] = BitmapCache.getInstance().get("CheckBox10");
        this.frames[1][1] = BitmapCache.getInstance().get("CheckBox11");

        if (this.frames[0][0] == null) {
            this.frames[0][0] = BitmapFactory.decodeResource(res, R.drawable.common_chkbox_off_rest);
            BitmapCache.getInstance().put("CheckBox00", this.frames[0][0]);
        }
        if (this.frames[0][1] == null) {
            this.frames[0][1] = BitmapFactory.decodeResource(res, R.drawable.common_chkbox_off_press);
            BitmapCache.getInstance().put("CheckBox01", this.frames[0][1]);
        }
        if (this.frames[1][0] == null) {
            this.frames[1][0] = BitmapFactory.decodeResource(res, R.drawable.common_chkbox_on_rest);
            BitmapCache.getInstance().put("CheckBox10", this.frames[1][0]);
        }
        if (this.frames[1][1] == null) {
            this.frames[1][1] = BitmapFactory.decodeResource(res, R.drawable.common_chkbox_on_press);
            BitmapCache.getInstance().put("CheckBox11", this.frames[1][1]);
        }

        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                CheckBox.this.pressedState = 1;
                CheckBox.this.invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int i;
                CheckBox checkBox = CheckBox.this;
                // The detector calls this only for a single tap, so other touch sequences leave
                // the checked state as it was.
                if (checkBox.checkedState == 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                checkBox.checkedState = i;
                CheckBox.this.invalidate();
                return true;
            }
        });
        this.setAlpha(1.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The framework applies the view alpha itself, so the paint stays fully opaque.
        paint.setAlpha(255);
        canvas.drawBitmap(this.frames[this.checkedState][this.pressedState], 0.0f, 0.0f, this.paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under AT_MOST (Integer.MIN_VALUE) the bitmap size is capped at the limit, under EXACTLY
        // (1073741824) the given size is used, and otherwise the bitmap size stands; the frame is
        // drawn unscaled at the top-left, so a larger exact size leaves empty space and a smaller
        // one clips it.
        int viewWidth = this.frames[0][0].getWidth();
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        if (measureMode == Integer.MIN_VALUE) {
            viewWidth = Math.min(viewWidth, measureSize);
        } else if (measureMode == 1073741824) {
            viewWidth = measureSize;
        }
        int viewHeight = this.frames[0][0].getHeight();
        int measureSize2 = MeasureSpec.getSize(heightMeasureSpec);
        int measureMode2 = MeasureSpec.getMode(heightMeasureSpec);
        if (measureMode2 == Integer.MIN_VALUE) {
            viewHeight = Math.min(viewHeight, measureSize2);
        } else if (measureMode2 == 1073741824) {
            viewHeight = measureSize2;
        }
        setMeasuredDimension(viewWidth, viewHeight );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.passThrough) {
            return super.onTouchEvent(event);
        }
        // The detector sees each event first, so its onDown and onSingleTapUp callbacks run before
        // the pressed flag is cleared below.
        boolean result = this.gestureDetector.onTouchEvent(event);
        // The pressed frame is cleared here because the detector gives no callback for a cancel or
        // for an up that isn't a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.pressedState = 0;
                invalidate();
                break;
        }
        return result;
    }

    /**
     * Sets the checked frame from code and leaves the pressed state alone; it works the same
     * whether or not passThrough is set.
     */
    public void setCheck(boolean state) {
        this.checkedState = state ? 1 : 0;
        invalidate();
    }

}
