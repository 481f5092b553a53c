/*
 * Image view that scales its drawable uniformly from the top-left corner so it fills the padded
 * area, cropping whatever overflows on the right or bottom. It reapplies that scale on every frame
 * change and every layout.
 */
package com.galmetia.smartclient.ad;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageView;

public class AdImageView extends ImageView {

    public AdImageView(Context c) {
        super(c);

        setScaleType(ScaleType.MATRIX);
    }

    private void scaleToFit() {

        if (getDrawable() == null) {
            return;
        }

        Matrix matrix = getImageMatrix();
        if (matrix == null) {
            return;
        }

        int dheight = getHeight() - getPaddingTop() - getPaddingBottom();
        int dwidth = getWidth() - getPaddingLeft() - getPaddingRight();

        int intrinsicDrawableHeight = getDrawable().getIntrinsicHeight();
        int intrinsicDrawableWidth = getDrawable().getIntrinsicWidth();

        float scale;
        // Aspect test by cross-multiplication. For example, a 200x100 drawable in a 100x100 area
        // gives 20000 > 10000, so the scale is 1 by height, and the 200-wide image is cut off at
        // 100.
        if (intrinsicDrawableWidth * dheight > intrinsicDrawableHeight * dwidth) {
            scale = (float) dheight / (float) intrinsicDrawableHeight;
        } else {
            scale = (float) dwidth / (float) intrinsicDrawableWidth;
        }

        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scaleToFit();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super.setFrame, so it still sees the old size; the call in onLayout repeats
        // it with the new size.
        scaleToFit();
        return super.setFrame(l, t, r, b);
    }

}
