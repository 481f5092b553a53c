/*
 * A text span that applies a typeface, and optionally a text size, to the text it covers, for both
 * drawing and measuring, so the two stay in step. The typeface is held weakly: once it is
 * collected, getTypeface returns null and null is passed to the paint. A size of 0 leaves the
 * paint's size as it is.
 */
package com.galmetia.smartclient.control;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.lang.ref.WeakReference;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    private WeakReference<Typeface> typefaceRef = null;
    private float textSize = 0;

    public CustomTypefaceSpan(Typeface typeface) {
        this(typeface, 0);
    }

    public CustomTypefaceSpan(Typeface typeface, float size) {
        typefaceRef = new WeakReference<Typeface>(typeface);
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public Typeface getTypeface() {
        return typefaceRef.get();
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        drawState.setTypeface(typefaceRef.get());
        if (textSize != 0)
            drawState.setTextSize(textSize);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typefaceRef.get());
        if (textSize != 0)
            paint.setTextSize(textSize);
    }
}
