/*
 * Lets the user pick a hue by touching around the centre of a round picker whose anchor dot turns
 * to follow the finger. A touch point becomes an angle around the view centre, which rotates the
 * anchor dot and is folded into a hue from 0 to 360. The dot is then tinted with that hue at full
 * saturation and value, and the hue is passed to the listener. Touches are handled only after
 * lock() has set a tag; until then they go to RelativeLayout. setHue goes the other way, from a
 * hue to a dot rotation, and does not notify the listener.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ColorDotView;

public class HueColorPicker extends RelativeLayout {

    /**
     * Receives each hue change during a drag, plus a notice when the finger lifts.
     */
    private OnColorChangedListener listener;

    /**
     * Half the laid-out width and height in the view's own coordinates, matching
     * MotionEvent.getX/getY; both stay 0 until the first layout.
     */
    private int centerX;
    private int centerY;

    private boolean touching = false;
    private float hue = 0.0f;
    /**
     * Reused HSV triple with saturation and value fixed at 1; only the hue slot is overwritten.
     */
    private float[] hsvBuffer;

    private ColorDotView anchorDot;

    public interface OnColorChangedListener {
        void onHueChanged(float hue);
        void onTouchReleased();
    }

    public HueColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HueColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hsvBuffer = new float[]{0.0f, 1.0f, 1.0f};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hue_color_picker, this, true);

        anchorDot = findViewById(R.id.anchor);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        centerX = (r -l)/2;
        centerY = (b - t)/2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any non-null tag, as set by lock(), is what turns touch handling on.
        if(getTag() == null) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                updateHueFromTouch(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if(touching) {
                    updateHueFromTouch(x, y);
                    return true;
                }
                // a move without a preceding down is handled like a release
            case MotionEvent.ACTION_UP:
                if(listener != null){
                    listener.onTouchReleased();
                }
                if(touching) {
                    touching = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

	private void updateHueFromTouch(float x, float y) {
        float rotation = 0.0f;
        float dx = x - centerX;
        float dy = y - centerY;

        // map the touch angle around the center to the anchor's rotation
        double angle = Math.atan2(dy, dx);
        // atan2 gives (-π, π]. The first branch maps (-180°, -90°] to (-90, 0] and the second maps
        // (-90°, 180°] to (-360, -90]. A touch straight above the centre (angle -90°) gives
        // rotation 0, and one straight to the right (0°) gives -270.
        if (angle <= -Math.PI / 2.0 && angle > -Math.PI) {
            rotation = (float) (angle * (180.0 / Math.PI) + 90.0);
        } else if (angle <= Math.PI && angle > -Math.PI / 2.0) {
            rotation = (float) (angle * (180.0 / Math.PI) - 270.0);
        }

        anchorDot.setRotation(rotation);

        // The rotation is normalised to [0, 360) and folded into a hue. A right-side touch goes
        // -270 → 90 → hue 90, a touch above gives 0 → 180, a touch to the left gives -90 → 270 →
        // hue 270, and a touch below gives 180 → hue 360.
        rotation = (rotation + 360) % 360;
        hue = rotation < 180 ? 180 - rotation : 360 - (rotation - 180);

        anchorDot.setColor(colorForHue(hue));

        listener.onHueChanged(hue);
    }

    private int colorForHue(float hue){
        hsvBuffer[0] = hue;
        return Color.HSVToColor(hsvBuffer);
    }

    public void setHue(float hue){
        this.hue = hue;
        // The same fold as in updateHueFromTouch, which is its own inverse. For example, hue 90
        // gives rotation 90 and hue 270 gives rotation 270.
        float rotation = hue < 180 ? 180 - hue : 360 - (hue - 180);
        anchorDot.setRotation(rotation);
        anchorDot.setColor(colorForHue(hue));
    }

    public float getHue(){
        return hue;
    }

    public void lock(){
        // The tag enables the touch handling in onTouchEvent, and any click listener is removed.
        setTag(1);
        setOnClickListener(null);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener){
        this.listener = listener;
    }
}
