/*
 * Progress drawable that splits its bounds into three equal segments, separated by gaps as wide as
 * the bar is tall, and fills them left to right by the drawable level. Setting a level triggers a
 * redraw through onLevelChange.
 */
package com.galmetia.smartclient.pairwizard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class SegmentedLevelDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int fillColor;
    private final int emptyColor;
    private final RectF segmentRect = new RectF();

    public SegmentedLevelDrawable(int fillColor, int emptyColor) {
        this.fillColor = fillColor;
        this.emptyColor = emptyColor;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Levels run from 0 to 10000 and map to 0..1; each segment covers one third.
        float level = getLevel() / 10000f;

        Rect bounds = getBounds();
        float paddingX = bounds.height();
        // For bounds of 330 by 10 px, each segment is (330 - 20) / 3 ≈ 103.3 px wide.
        float segmentWidth = (bounds.width() - paddingX * 2) / 3;
        segmentRect.set(0, 0, segmentWidth, bounds.height());

        // Three segments separated by gaps of the bar's height; the segment holding the level
        // is split into a filled and an empty part, the segments after it are drawn empty
        paint.setColor(fillColor);
        for (int i = 0; i < 3; ++i) {
            float a = (float) i / 3f;
            float b = (float) (i + 1) / 3f;

            // Level 5000 gives 0.5, inside the middle third, so r = left + 103.3 × 3 × (0.5 − 1/3)
            // ≈ left + 51.7 and half the middle segment fills. The paint then stays in the empty
            // colour, so later segments draw empty while earlier ones drew full.
            if (a <= level && level <= b) {
                float r = segmentRect.left + segmentWidth * 3 * (level - a);
                canvas.drawRect(segmentRect.left, segmentRect.top, r, segmentRect.bottom, paint);

                paint.setColor(emptyColor);
                canvas.drawRect(r, segmentRect.top, segmentRect.right, segmentRect.bottom, paint);

            } else {
                canvas.drawRect(segmentRect, paint);
            }

            // Moves the rectangle one segment width plus one gap to the right.
            segmentRect.offset(segmentRect.width() + paddingX, 0);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
