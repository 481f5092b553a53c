/*
 * Draws a row of vertical bars that either rise upward from a shared baseline (top side) or hang
 * down from it (bottom side). A bar can also carry a short lead line with a circle that marks it.
 * The setters store ranges, colours, gap and line style, and those that affect the paints set
 * needsRebuild, so the next onDraw rebuilds the gradient paints once. setData swaps in a new list
 * and can start a ValueAnimator counting from 0 to the bar count; while it runs, onDraw skips bars
 * whose index is past the animated value, so bars appear left to right. Nothing is drawn until
 * setRanges has run with at least one side enabled.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class GoHistogram extends View
{
    /**
     * Pixel gap between neighbouring bars; it is also taken out of the width when bar width is
     * worked out from maxDataCount.
     */
    private float            barGap;
    private ArrayList<BarData>  dataList;
    /**
     * Set by every setter that changes a paint input; onDraw rebuilds topBarPaint, bottomBarPaint
     * and circlePaint while it is true, then clears it.
     */
    private boolean             needsRebuild = true;
    private int                 dataCount;
    private int                 topStartColor    = Color.RED;
    private int                 topEndColor      = Color.BLUE;
    private int                 bottomStartColor = Color.RED;
    private int                 bottomEndColor   = Color.BLUE;
    private Paint               topBarPaint;
    private Paint               bottomBarPaint;
    private Paint               circlePaint;
    private int                 topCircleColor = Color.YELLOW;
    private int                 bottomCircleColor = Color.YELLOW;
    private float               leadLength = 10f;
    private float               lineWidth = 5f;
    /**
     * Only the span max minus min is used when scaling bar heights; the value itself is not
     * shifted by min.
     */
    private float               topMin, topMax;
    private float               bottomMin, bottomMax;
    private ValueAnimator       animator;
    /**
     * Number of slots the width is divided into, so bar width does not depend on how many bars are
     * actually present.
     */
    private int                 maxDataCount = 10;
    /**
     * When true, circleRadius pixels are kept free above and/or below the bars so a circle at a
     * bar tip has room.
     */
    private boolean             offsetByRadius = true;
    private float               circleRadius = 0f;
    /**
     * False until setRanges is called; onDraw draws nothing before then.
     */
    private boolean             ready;
    private boolean             topEnabled;
    private boolean             bottomEnabled;

    public GoHistogram(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Uses the spec sizes whatever the spec mode, so the view takes all the space it is
        // offered.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * Marks the view ready but does not invalidate, so the new ranges show on the next draw.
     */
    public void setRanges(boolean topEnabled, float topMin, float topMax,
                          boolean bottomEnabled, float bottomMin, float bottomMax)
    {
        this.topEnabled = topEnabled;
        this.topMin = topMin;
        this.topMax = topMax;
        this.bottomEnabled = bottomEnabled;
        this.bottomMin = bottomMin;
        this.bottomMax = bottomMax;
        this.ready = true;
    }

    public void setBarGap(float barGap)
    {
        this.barGap = barGap;
        this.needsRebuild = true;
    }

    public void setLineStyle(float lineWidth, float circleRadius, float leadLength)
    {
        this.lineWidth = lineWidth;
        this.leadLength = leadLength;
        this.circleRadius = circleRadius;
        this.needsRebuild = true;
    }

    public void setBottomColors(int colorStart, int colorEnd)
    {
        this.bottomStartColor = colorStart;
        this.bottomEndColor = colorEnd;
        this.needsRebuild = true;
    }

    /**
     * The circle colour is put on circlePaint at each draw, so this setter needs no paint rebuild.
     */
    public void setBottomMaxCircleLeadColor(int color)
    {
        this.bottomCircleColor = color;
    }

    public void setTopMaxCircleLeadColor(int color)
    {
        this.topCircleColor = color;
    }

    public void setTopColors(int colorStart, int colorEnd)
    {
        this.topStartColor = colorStart;
        this.topEndColor = colorEnd;
        this.needsRebuild = true;
    }

    public void setDataList(ArrayList<BarData> value)
    {
        setData(value, false, 0);
    }

    /**
     * A null list clears the bars and redraws. Otherwise the list is kept by reference, and
     * dataCount is fixed at its size at this call.
     */
    public void setData(ArrayList<BarData> value, boolean animate, long duration)
    {
        if(value == null)
        {
            dataList = null;
            dataCount = 0;
            invalidate();
            return;
        }

        dataList = value;
        dataCount = value.size();
        // Cancelling the previous animation stops its redraws, and isStarted becomes false, so a
        // non-animated call shows all bars at once.
        if (animator != null)
        {
            animator.cancel();
        }
        if (animate && dataCount > 0)
        {
            // Counts from 0 to the bar count over the duration; for example, 5 bars over 500 ms
            // reveals about one more bar every 100 ms.
            animator = ValueAnimator.ofInt(0, dataCount);
            animator.setDuration(duration);
            animator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator)
                {
                    invalidate();
                }
            });
            animator.start();
        }
        invalidate();
    }

    public void setMaxDataCount(int count)
    {
        this.maxDataCount = count;
        this.needsRebuild = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(!topEnabled && !bottomEnabled)
        {
            return;
        }
        if(dataCount <= 0 || !ready)
        {
            return;
        }
        int totalWidth = getMeasuredWidth();
        // The cast truncates the radius, so a radius of 4.6 reserves 4 pixels.
        int circleGap = (int)(offsetByRadius ? circleRadius : 0);
        int totalHeight;
        // height available to a single bar (half of the area when both sides are shown)
        int maxBarHeight;
        // With both sides shown, the gap is reserved at top and bottom and each side gets half the
        // rest; for example, height 200 and radius 10 give totalHeight 180 and maxBarHeight 90.
        if(topEnabled && bottomEnabled)
        {
            totalHeight = getMeasuredHeight() - circleGap * 2;
            maxBarHeight = totalHeight / 2;
        }
        else
        {
            totalHeight = getMeasuredHeight() - circleGap;
            maxBarHeight = totalHeight;
        }
        // Splits the width into maxDataCount slots with maxDataCount minus 1 gaps; for example,
        // width 300, gap 10 and 10 slots give (300 - 90) / 10 = 21 pixels.
        float barWidthF = (totalWidth - barGap * (maxDataCount - 1)) / maxDataCount;
        int barWidth = (int)(barWidthF);
        int barWidthHalf = barWidth / 2;
        int barHeightHalf = totalHeight / 2;
        // Gradient end points depend on height and gap, and are only recomputed when a setter has
        // flagged a change.
        if(needsRebuild)
        {
            int yTemp, yTemp2;
            // The top gradient runs from the baseline, in the start colour, up to the top of the
            // bar area, in the end colour.
            if(topEnabled)
            {
                yTemp = maxBarHeight + circleGap;
                yTemp2 = circleGap;
            }
            else
            {
                yTemp = maxBarHeight;
                yTemp2 = 0;
            }
            LinearGradient lg = new LinearGradient(0, yTemp, 0, yTemp2,
                    new int[] {topStartColor, topEndColor},
                    new float[] {0, 1}, Shader.TileMode.CLAMP);
            topBarPaint = new Paint();
            topBarPaint.setShader(lg);
            // The stroke width equals the bar width, so each vertical drawLine paints a filled bar
            // centred on x.
            topBarPaint.setStrokeWidth(barWidth);
            topBarPaint.setAntiAlias(true);
            // The bottom gradient starts at the bottom baseline and runs downward across the lower
            // area.
            if(topEnabled && bottomEnabled)
            {
                yTemp = totalHeight / 2 + circleGap;
                yTemp2 = yTemp + totalHeight / 2;
            }
            else if(topEnabled)
            {
                yTemp = totalHeight / 2 + circleGap;
                yTemp2 = totalHeight + circleGap;
            }
            else
            {
                yTemp = circleGap;
                yTemp2 = totalHeight;
            }
            lg = new LinearGradient(0, yTemp, 0, yTemp2,
                    new int[] {bottomStartColor, bottomEndColor},
                    new float[] {0, 1}, Shader.TileMode.CLAMP);
            bottomBarPaint = new Paint();
            bottomBarPaint.setShader(lg);
            bottomBarPaint.setStrokeWidth(barWidth);
            bottomBarPaint.setAntiAlias(true);
            // Stroke-only paint shared by every lead line and circle; its colour is set per bar.
            circlePaint = new Paint();
            circlePaint.setStrokeWidth(lineWidth);
            circlePaint.setStyle(Paint.Style.STROKE);
            needsRebuild = false;
        }
        // Centres the bars that are present; for example, width 300, bar 21, gap 10 and 4 bars
        // give (300 - 84 - 30) / 2 = 93, plus 10 makes 103, the centre of the first bar, since
        // lines are drawn at bar centres.
        int x = (int)(totalWidth - barWidth * dataCount - barGap * (dataCount - 1)) / 2;
        x += barWidthHalf;
        for(int i = 0; i < dataCount; i++)
        {
            BarData data = dataList.get(i);
            // While the animation runs, bars past the animated count are skipped, but x still
            // moves on so later bars keep their slots.
            if(animator != null && animator.isStarted())
            {
                int animatedCount = (Integer)animator.getAnimatedValue();
                if(i > animatedCount)
                {
                    x += barWidth + barGap;
                    continue;
                }
            }
            if(data != null)
            {
                // Any bar not drawn on top, whether it is a bottom bar or a top bar while the top
                // side is off, goes to the bottom branch when the bottom side is on.
                if(data.isTop && topEnabled)
                {
                    int wellPoint = maxBarHeight + circleGap;
                    // Bar height is value / (topMax - topMin) of maxBarHeight; for example,
                    // maxBarHeight 90, range 0..100, value 50 and gap 10 give y = 100 - 45 = 55.
                    int y = wellPoint - (int)(maxBarHeight * (data.value / (topMax - topMin)));
                    canvas.drawLine(x, y, x, wellPoint, topBarPaint);
                    if(data.hasLead)
                    {
                        circlePaint.setColor(topCircleColor);
                        // For the first bar the lead and circle go to the right of the bar's right
                        // edge; for every other bar they go to the left of its left edge.
                        if(i == 0)
                        {
                            // The cast comes before the division, so the halving is integer; a
                            // lineWidth of 5 moves the lead down 2 pixels.
                            y += (int)lineWidth / 2;
                            canvas.drawLine(x + barWidthHalf - leadLength, y, x + barWidthHalf + leadLength, y, circlePaint);
                            canvas.drawCircle(x + barWidthHalf + leadLength + circleRadius, y, circleRadius, circlePaint);
                        }
                        else
                        {
                            y += (int)lineWidth / 2;
                            canvas.drawLine(x - barWidthHalf - leadLength, y, x - barWidthHalf + leadLength, y, circlePaint);
                            canvas.drawCircle(x - barWidthHalf - leadLength - circleRadius, y, circleRadius, circlePaint);
                        }
                    }
                }
                else if(bottomEnabled)
                {
                    // The bottom baseline is at mid-height plus the gap when both sides are shown,
                    // and just below the top gap otherwise.
                    int wellPoint = topEnabled ? totalHeight / 2 + circleGap : circleGap;
                    int y = wellPoint + (int)(maxBarHeight * (data.value / (bottomMax - bottomMin)));
                    canvas.drawLine(x, wellPoint, x, y, bottomBarPaint);
                    if(data.hasLead)
                    {
                        circlePaint.setColor(bottomCircleColor);
                        if(i == 0)
                        {
                            // Raises the lead by half the stroke width so it sits at the bar's
                            // lower end.
                            int leadY = y - (int)lineWidth / 2;
                            canvas.drawLine(x + barWidthHalf - leadLength, leadY, x + barWidthHalf + leadLength, leadY, circlePaint);
                            canvas.drawCircle(x + barWidthHalf + leadLength + circleRadius, y - lineWidth / 2f, circleRadius, circlePaint);
                        }
                        else
                        {
                            int leadY = y - (int)lineWidth / 2;
                            canvas.drawLine(x - barWidthHalf - leadLength, leadY, x - barWidthHalf + leadLength, leadY, circlePaint);
                            canvas.drawCircle(x - barWidthHalf - leadLength - circleRadius, y - lineWidth / 2f, circleRadius, circlePaint);
                        }
                    }
                }
            }
            x += barWidth + barGap;
        }
    }

    /**
     * One bar: which side it is on, its magnitude and whether it gets a lead marker; hasLead is
     * set directly because the constructor does not take it.
     */
    public static final class BarData
    {
        public boolean  isTop;
        public float    value;
        public boolean  hasLead;

        public BarData(boolean isTop, float value)
        {
            this.isTop = isTop;
            this.value = value;
        }
    }
}
