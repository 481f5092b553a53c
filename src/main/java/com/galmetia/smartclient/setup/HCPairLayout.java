/*
 * Draws a RelativeLayout's children into an offscreen layer, then paints a white, softly shadowed
 * ring over them and clears a round hole inside it, so the area within the ring shows whatever
 * lies behind the layout. layoutCircles derives the circle's center and base radius from the view
 * width, and until it runs those values are all 0. setCircleAddRadius and resetExtraRadius grow or
 * restore the hole and the ring together.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galmetia.smartclient.R;

import app.log.AppLog;

public class HCPairLayout extends RelativeLayout{

    /**
     * Set by the first init call; later calls only log.
     */
    protected boolean initialized = false;

    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private long centerX = 0;
    private long centerY = 0;
    private long baseRadius = 0;
    private long ringRadius = 0;
    private long extraRadius = 0;

    private int viewWidth;

    public HCPairLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public boolean resetExtraRadius() {
        extraRadius = 0;
        return true;
    }

    public boolean init(Context context) {
        if (initialized) {
            AppLog.debug("HCPairLayout inited");
            return true;
        }
        initialized = true;
        return true;
    }

    /**
     * The base radius is a sixth of the width. The center is at mid-width horizontally and,
     * vertically, at half the width plus a third of the radius minus half the radius. Example:
     * width 1200 gives radius 200, offset 100 and center (600, 566).
     */
    public void layoutCircles(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.baseRadius = viewWidth / 6;
        long offSet = getCircleOffset();
        this.centerX = this.viewWidth / 2;
        this.centerY = this.viewWidth / 2 + this.baseRadius / 3 - offSet;
        this.ringRadius = getResources().getDimensionPixelSize(R.dimen.pairring_circle_ring_width) ;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The layer keeps the CLEAR circle from erasing anything outside this view.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        long radius = this.baseRadius + this.extraRadius;
        Paint ringPaint = new Paint();
        ringPaint.setColor(Color.parseColor("#FFFFFF"));
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setShadowLayer(5, 0, 0, Color.parseColor("#DADADA"));
        // A filled disc whose radius is the ring width plus the hole radius; clearing the inner
        // radius afterwards leaves only the ring band.
        canvas.drawCircle(this.centerX, this.centerY, this.ringRadius + radius, ringPaint);
        // Punch a transparent hole inside the ring
        maskPaint.setXfermode(this.clearMode);
        canvas.drawCircle(this.centerX, this.centerY, radius, maskPaint);
        canvas.restoreToCount(layerId);
        maskPaint.setXfermode(null);
    }

    /**
     * Half the base radius; layoutCircles subtracts it from centerY.
     */
    public long getCircleOffset() {
        return this.baseRadius / 2 + 0;
    }

    /**
     * Added to both radii at every draw; it takes effect on the next redraw, since nothing here
     * invalidates.
     */
    public void  setCircleAddRadius(long addRadius) {
        this.extraRadius = addRadius;
    }
}
