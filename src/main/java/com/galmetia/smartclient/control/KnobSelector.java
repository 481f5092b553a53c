/*
 * Draws a rotary knob whose indicator turns between -65 and 65 degrees from straight up. It either
 * snaps to a fixed set of switch positions or, when the switch count is zero, acts as an analog
 * dial reported through the listener. Every touch goes through the gesture detector first: a down
 * sets PRESS and schedules the press runnable, which aims the indicator at the touch point and
 * runs a short shrink animation that moves the state to TURN. Only in TURN do moves rotate the
 * indicator; taps and flings step the position, and an up or cancel snaps to the nearest switch.
 * finishGesture resets state and scale and reports the result, and center must be set by onMeasure
 * before any touch arrives.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.Styleable;
import com.galmetia.smartclient.customize.CustomizeMgr;

import app.log.AppLog;

public class KnobSelector extends View {

    /**
     * Largest indicator rotation in degrees either side of straight up; touch angles are clamped
     * to it and every switch layout ends at it.
     */
    private final static float ANGLE_MAX = 65f;

    /**
     * Pixels per dp. It is static, so all instances share the value written by the last
     * initialize; onDrag needs a move of more than this from the down point to leave IDLE.
     */
    private static float dpUnit;

    private Bitmap indicatorBitmap;
    private Bitmap restBitmap;
    private Bitmap pressBitmap;

    /**
     * Number of discrete switch positions; zero selects analog mode, where position holds a
     * SwitchPosition value instead of a switch index.
     */
    private int switchCount;

    /**
     * Indicator rotation in degrees, clockwise positive as passed to Matrix.postRotate in onDraw.
     */
    private float angle;
    /**
     * Indicator scale: 1 at rest, animated down to 0.95 while pressed.
     */
    private float scale;

    /**
     * Analog-mode positions: START makes finishGesture call onStartReached, END makes it commit
     * the angle, and NORMAL maps to minValue in angleForSwitch.
     */
    private interface SwitchPosition
    {
        int START  = 0;
        int NORMAL = 1;
        int END    = 2;
    }

    /**
     * Angle used for the START position in analog mode, read from the styled attributes.
     */
    private int startOffset;

    private int position;

    /**
     * PRESS is set on down, TURN only when the press animation ends while still pressed, TOUCH on
     * a move of more than 1 dp while IDLE, and finishGesture returns to IDLE.
     */
    private interface State
    {
        int IDLE   = 0;
        int TOUCH  = 1;
        int PRESS  = 2;
        int TURN   = 3;
    }
    private int state;

    /**
     * Coordinates of the last down, set by onDown and read by the press runnable and the drag
     * threshold.
     */
    private float downX, downY;

    /**
     * onAngleChanged and onAngleCommitted fire only in analog mode, with the indicator angle minus
     * minValue; onPositionChanged fires only when the switch count is above zero.
     */
    public interface Listener
    {
        void onStartReached();

        void onAngleChanged(int angle);

        void onAngleCommitted(int angle);

        void onPositionChanged(int position);

    }


    /**
     * Analog range: minValue is subtracted from the angle before it is reported, and
     * setAnalogPercent interpolates between the two.
     */
    private int minValue, maxValue;

    private GestureDetector gestureDetector;

    /**
     * Pivot for touch angles, created in onMeasure.
     */
    private Point center;

    /**
     * Runs on the main looper 100 ms after a down, or 200 ms after a re-post from onDrag; it turns
     * the indicator toward the down point and starts the press animation.
     */
    private Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            float x = 0.0f;
            float dx = downX - center.x;
            float dy = downY - center.y;

            // atan2 in screen coordinates is negative above the center, so only touches in the
            // upper half move the indicator. Adding 90 makes straight up 0: a touch up-right at
            // -45 gives 45, up-left at -135 gives -45, and anything beyond -155 or -25 is clamped
            // to -65 or 65.
            float degree = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (degree <= 0) {
                x = degree + 90f;
                if( x > ANGLE_MAX ) {
                    x = ANGLE_MAX;
                } else if (x < -ANGLE_MAX) {
                    x = -ANGLE_MAX;
                }

                KnobSelector.this.angle = x;
                // In analog mode the new angle is reported relative to minValue and floored at
                // zero: angle 40 with minValue 10 reports 30, and angle 5 reports 0.
                if( switchCount == 0 ) {
                    x = KnobSelector.this.angle - minValue;
                    if( x < 0 )
                            x = 0;

                    if( listener != null)
                        listener.onAngleChanged((int) x);
                }
            }
            // Shrinks the indicator from 1 to 0.95 over 80 ms. Each frame checks the state, so a
            // release or fling during the animation restores full size and stops it.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.95f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    if (KnobSelector.this.state != State.PRESS) {
                        KnobSelector.this.scale = 1f;
                        valueAnimator.cancel();
                    } else {
                        KnobSelector.this.scale = (float) animation.getAnimatedValue();
                    }
                    invalidate();
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}

                @Override public void onAnimationEnd(Animator animation) {
                    // Only a press that lasts through the whole animation enters TURN, the one
                    // state in which onDrag rotates the indicator.
                    if (KnobSelector.this.state == State.PRESS) {
                        KnobSelector.this.state = State.TURN;
                    }
                }

                @Override public void onAnimationCancel(Animator animation) {}

                @Override public void onAnimationRepeat(Animator animation) {}
            });
            valueAnimator.setDuration(80l);
            valueAnimator.start();
        }
    };

    private Listener listener;

    /**
     * Main-looper handler that delays pressRunnable and is also handed to the GestureDetector.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Reads the styled attributes, loads the three bitmaps and sets the starting angle from
     * position, which is still 0 here. Attribute indices follow the Styleable.knobSelector array;
     * the switch count defaults to 3 and the other values to 0.
     */
    private void initialize(Context context, AttributeSet attributeSet, int defStyle) {
        dpUnit = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, Styleable.knobSelector);
        switchCount = typedArray.getInt(3, 3);
        minValue = typedArray.getInt(2, 0);
        maxValue = typedArray.getInt(0, 0);
        startOffset = typedArray.getInt(1, 0);
        typedArray.recycle();
        Resources resources = context.getResources();

        // Each bitmap is looked up in BitmapCache under a fixed key; only a miss decodes the
        // resource and stores it under that key for later knobs.
        this.indicatorBitmap = BitmapCache.getInstance().get("mWheelIndicator");
        if (this.indicatorBitmap == null ) {
            indicatorBitmap = BitmapFactory.decodeResource(resources, CustomizeMgr.getInstance().getSetupKnobDialRes());
            BitmapCache.getInstance().put("mWheelIndicator", indicatorBitmap);
        }
        this.restBitmap = BitmapCache.getInstance().get("mWheelRestBitmap");
        if (restBitmap == null ) {
            restBitmap = BitmapFactory.decodeResource(resources, R.drawable.setup_knob_base);
            BitmapCache.getInstance().put("mWheelRestBitmap", restBitmap);
        }
        this.pressBitmap = BitmapCache.getInstance().get("mWheelPressBitmap");
        if (this.pressBitmap == null ) {
            pressBitmap = BitmapFactory.decodeResource(resources, CustomizeMgr.getInstance().getSetupKnobBasePressRes());
            BitmapCache.getInstance().put("mWheelPressBitmap", pressBitmap);
        }

        gestureDetector = new GestureDetector(context, new Gesture(), handler);
        scale = 1.0f;
        // With the default three switches, position 0 gives -65; in analog mode position 0 is
        // START and gives startOffset.
        angle = angleForSwitch(position);
    }

    /**
     * Maps a value to a fraction of getRange: 5 with a range of 10 gives 0.5. Float division means
     * a zero range yields infinity or NaN rather than throwing.
     */
    public float positionToFraction(int position) {
        AppLog.debug("[KnobSelector] Range =>" + getRange());
        float size = getRange();
        float angle = position / size;
        return angle;
    }

    /**
     * Returns the indicator angle for a switch index. Layouts spread positions across -65 to 65
     * degrees, so three switches give -65, 0, 65 and five give -65, -32, 0, 32, 65.
     */
    private float angleForSwitch(int position) {
        // Analog mode: START maps to startOffset, NORMAL to minValue, and END or any other value
        // keeps the current angle, so a committed drag stays where it is.
        if ( switchCount == 0) {
            if( position == SwitchPosition.START ) {
                return startOffset;
            }
            return position == SwitchPosition.NORMAL ? minValue : angle;
        }
        switch (switchCount) {
            case 2:
                return position == 1 ? ANGLE_MAX : -ANGLE_MAX;
            case 3:
                if (position == 0) {
                    return -ANGLE_MAX;
                } else if (position == 1) {
                    return 0;
                } else if (position == 2) {
                    return ANGLE_MAX;
                }
                // other positions fall through to the wider layouts
            case 4:
                if (position == 0) {
                    return -ANGLE_MAX;
                } else if (position == 1) {
                    return -21;
                } else if (position == 2) {
                    return 21;
                } else if (position == 3) {
                    return ANGLE_MAX;
                }
            case 5:
                if (position == 0) {
                    return -ANGLE_MAX;
                } else if (position == 1) {
                    return -32;
                } else if (position == 2) {
                    return 0;
                } else if (position == 3) {
                    return 32;
                } else if (position == 4) {
                    return ANGLE_MAX;
                }

            case 7:
                switch (position) {
                    case 0:
                        return -ANGLE_MAX;
                    case 1:
                        return -42;
                    case 2:
                        return -21;
                    case 3:
                        return 0;
                    case 4:
                        return 21;
                    case 5:
                        return 42;
                    case 6:
                        return ANGLE_MAX;
                }
            case 8:
                switch (position) {
                    case 0:
                        return -ANGLE_MAX;
                    case 1:
                        return -47;
                    case 2:
                        return -29;
                    case 3:
                        return -11;
                    case 4:
                        return 11;
                    case 5:
                        return 29;
                    case 6:
                        return 47;
                    case 7:
                        return ANGLE_MAX;
                }
                // Eight switches with a position outside 0 to 7 leave the switch and keep the
                // current angle.
                break;
            default:
                // Counts with no layout of their own, such as 1 or 6, pin the indicator at the
                // left end.
                return -ANGLE_MAX;
        }
        // A position outside the layout keeps the current angle
        return angle;
    }

    /**
     * Only stores the analog range; neither the angle nor the view is refreshed.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    /**
     * Ends a gesture. It drops any pending press runnable, so a late one cannot restart the
     * animation, then returns to IDLE at full scale and reports. In analog mode only START and END
     * report; in discrete mode every finish reports the position, even when unchanged. It always
     * returns true so gesture callbacks can return it as handled.
     */
    private boolean finishGesture(MotionEvent motionEvent) {
        handler.removeCallbacks(pressRunnable);
        state = State.IDLE;
        scale = 1f;

        if( listener != null) {
            if (switchCount == 0) {

                if( listener != null)
                if ( position == SwitchPosition.START ) {
                    listener.onStartReached();
                } else if( position == SwitchPosition.END ){
                    // The committed value is not floored at zero the way onAngleChanged values
                    // are, so an angle below minValue commits a negative number.
                    listener.onAngleCommitted( (int)(angle - minValue));
                }
            }

            if (switchCount > 0 ) {
                listener.onPositionChanged(position);
            }
        }
        invalidate();

        return true;
    }

    public KnobSelector(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initialize(context, attributeset, 0);
    }

    public int getPosition() {
        return position;
    }

    public void reset() {}

    /**
     * Span of the analog range; negative if max is below min.
     */
    public int getRange() {
       return maxValue - minValue;
    }

    public int getSwitchCount() {
        return switchCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The pressed base shows for both PRESS and TURN.
        Bitmap backgroundBitmap =
            state == State.PRESS || state == State.TURN ? pressBitmap : restBitmap;

        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null);

        int w = indicatorBitmap.getWidth();
        int h = indicatorBitmap.getHeight();
        // Offset that centers the indicator inside the base bitmap, used for both x and y: a 300
        // px base and a 200 px indicator give 50.
        int padding = (restBitmap.getWidth() - w) / 2;
        float scale = this.scale;

        Matrix matrix = new Matrix();
        matrix.reset();
        // Rotates about the indicator's own center, moves it into place, then scales about the
        // view origin. The last step shifts it by half of what it lost in width and height: at
        // scale 0.95 a 200 px indicator moves by 5 px.
        matrix.postRotate(angle, w/2, h/2);
        matrix.postTranslate(padding, padding);
        matrix.postScale( this.scale, this.scale);
        matrix.postTranslate(w*(1-scale)/2,h*(1-scale)/2);

        canvas.drawBitmap(indicatorBitmap, matrix, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        // Width follows the base bitmap unless the parent fixes it; AT_MOST caps it at the offered
        // size.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int dw = restBitmap.getWidth();
            w = widthMode == MeasureSpec.AT_MOST ? Math.min(dw, w) : dw;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec) ;
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Height is 144.3 dp, capped only by an AT_MOST size; an EXACTLY spec also gets 144.3 dp.
        int dh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144.3f,
                getContext().getResources().getDisplayMetrics());
        h = heightMode == MeasureSpec.AT_MOST ? Math.min(dh, h) : dh;
        // Drag and press angles are measured from this point, so a touch must not arrive before
        // the first measure. Its y is the drawn pivot of the indicator, not half the view height.
        center = new Point(w/2,
                (restBitmap.getWidth() - indicatorBitmap.getWidth()) / 2 + indicatorBitmap.getHeight()/2);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        // The detector sees every event first and consumes a down, a tap or an applied fling.
        // Moves reach the switch below because onScroll returns false, and an up reaches it when
        // neither onSingleTapUp nor onFling handled it.
        if (gestureDetector.onTouchEvent(event))
            return true;

        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                AppLog.warn("[KnobSelector] cancel or up");

                // Snaps the angle onto the nearest switch before reporting. In analog mode this
                // always picks END, which keeps the dragged angle and commits it.
                position = nearestSwitch(angle);
                angle = angleForSwitch(position);

                finishGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(event);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Handles moves the gesture detector did not consume.
     */
    private void onDrag(MotionEvent event) {
        if (state == State.IDLE) {
            AppLog.warn("[KnobSelector] dist: " + (event.getX() - downX));
        }
        // A move of more than 1 dp while IDLE enters TOUCH and re-arms the press runnable with a
        // 200 ms delay.
        if( Math.abs(event.getX() - downX) > dpUnit && state == State.IDLE ) {
            state = State.TOUCH;
            handler.removeCallbacks(pressRunnable);
            handler.postDelayed(pressRunnable, 200l);
        } else {

            // Only TURN rotates. It uses the same upper-half mapping and clamp as the press
            // runnable, but with the current touch instead of the down point; moves into the lower
            // half leave the angle unchanged.
            if (state == State.TURN) {
                float dx = event.getX() - center.x;
                float dy = event.getY() - center.y;
                float rotation = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (rotation <= 0) {
                    rotation += 90f;
                    if( rotation > ANGLE_MAX ) {
                        rotation = ANGLE_MAX;
                    } else if (rotation < -ANGLE_MAX) {
                        rotation = -ANGLE_MAX;
                    }
                    angle = rotation;
                    if( switchCount == 0 ) {
                        rotation = angle - minValue;
                        if( rotation < 0 )
                            rotation = 0;

                        if( listener != null)
                            listener.onAngleChanged( (int) rotation);
                    }

                    invalidate();
                }
            }
        }
    }

    // Snap to the switch nearest to the given angle
    private int nearestSwitch(float angle) {
        int bestSwitch = 0;
        // Thresholds sit between neighbouring layout angles: for five switches at 0, 32 and 65 the
        // cut-offs are 16 and 48.5. An angle of exactly 0 goes to the negative side when no switch
        // sits at 0.
        if( switchCount != 0) {
            switch (switchCount) {
                case 2:
                    bestSwitch = angle > 0 ? 1 : 0;
                    break;
                case 3:
                    if (Math.abs(angle) < 32) {
                        bestSwitch = 1;
                    } else {
                        bestSwitch = angle > 0 ? 2 : 0;
                    }
                    break;
                case 4:

                    if (Math.abs(angle) < 43) {
                        bestSwitch = angle > 0 ? 2 : 1;
                    } else {
                        bestSwitch = angle > 0 ? 3 : 0;
                    }
                    break;
                case 5:
                    float value = Math.abs(angle);
                    if (value < 16) {
                        bestSwitch = 2;
                    } else if (value < 48.5) {
                        bestSwitch = angle > 0 ? 3 : 1;
                    } else {
                        bestSwitch = angle > 0 ? 4 : 0;
                    }
                    break;
                // Seven switches: an angle of -40 has magnitude 40, between 31.5 and 52.5, so it
                // snaps to 1 at -42 degrees.
                case 7:
                    value = Math.abs(angle);
                    if (value < 10.5) {
                        bestSwitch = 3;
                    } else if (value < 31.5) {
                        bestSwitch = angle > 0 ? 4 : 2;
                    } else if (value < 52.5) {
                        bestSwitch = angle > 0 ? 5 : 1;
                    } else {
                        bestSwitch = angle > 0 ? 6 : 0;
                    }
                    break;
                // Eight switches use 18-degree bands: 20 snaps to 5 at 29 degrees, and -5 snaps to
                // 3 at -11.
                case 8:
                    value = Math.abs(angle);
                    AppLog.debug("getNearSwitchWithRotate:" + angle + "," + value);
                    if (value < 18.0) {
                        bestSwitch = angle > 0 ? 4 : 3;
                    } else if (value < 36.0) {
                        bestSwitch = angle > 0 ? 5 : 2;
                    } else if (value < 54) {
                        bestSwitch = angle > 0 ? 6 : 1;
                    } else {
                        bestSwitch = angle > 0 ? 7 : 0;
                    }
                    break;
                // Counts with no layout snap to 0.
                default:
                    break;
            }
        } else {
            // The analog knob always snaps to the end position
            bestSwitch = SwitchPosition.END;
        }
        return bestSwitch;
    }

    /**
     * Sets the analog angle by linear interpolation, without clamping or notifying: 0.5 with a
     * range of 0 to 60 gives 30 degrees.
     */
    public void setAnalogPercent(float percent ) {
        int max = maxValue;
        int min = minValue;
        angle = min + percent * (max- min);
        invalidate();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Moves to a position without notifying the listener; in analog mode it takes SwitchPosition
     * values.
     */
    public void setPosition(int position) {
        this.position = position;
        this.angle = angleForSwitch(position);
        invalidate();
    }

    /**
     * Does not recompute the angle; call setPosition afterwards to put the indicator on the new
     * layout.
     */
    public void setSwitchCount(int l) {
        this.switchCount = l;
    }

    private class Gesture implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent event) {
            AppLog.warn("[KnobSelector] onDown");
            downX = event.getX();
            downY = event.getY();
            // The press runnable is delayed 100 ms so a quick tap can finish and cancel it first.
            // The state becomes PRESS at once, so the pressed base shows immediately.
            KnobSelector.this.handler.postDelayed(pressRunnable, 100l);
            KnobSelector.this.state = State.PRESS;
            KnobSelector.this.invalidate();
            return true;
        }

        public boolean onFling(MotionEvent event, MotionEvent event2, float v, float v1)
        {
            // Flings step one switch in the direction of horizontal velocity and wrap: with three
            // switches, a rightward fling from 2 goes to 0. While turning or in analog mode they
            // return false, and the up is snapped in onTouchEvent instead.
            if ( state != State.TURN && switchCount != 0) {
                AppLog.warn("[KnobSelector] onFling " + v + ", " + v1);

                if (v > 0) {
                    position++;
                } else {
                    position--;
                }

                if ( position >= switchCount) {
                    position = 0;
                } else if (position < 0) {
                    position = switchCount - 1;
                }

                angle = angleForSwitch(position);

                finishGesture(event2);
                return true;
            }
            return false;
        }

        public void onLongPress(MotionEvent event) {
            AppLog.warn("[KnobSelector] onLongPress");
        }

        public boolean onScroll(MotionEvent event, MotionEvent event2, float v, float v1) {
            return false;
        }

        public void onShowPress(MotionEvent event) {}

        public boolean onSingleTapUp(MotionEvent event) {
            AppLog.warn("[KnobSelector] onSingleTapUp " + state);
            // Distinguish the intent
            if ( state != State.TURN && switchCount > 0) {
                // A tap before the press reaches TURN advances one switch, wrapping to 0 past the
                // last.
                position++;
                if ( position >= switchCount) {
                    position = 0;
                }
                angle = angleForSwitch(position);
            } else {
                // Snap to the switch
                position = nearestSwitch(angle);
                angle = angleForSwitch(position);
            }
            // Returning true keeps onTouchEvent from snapping the same up event again.
            return finishGesture(event);
        }
    }
}
