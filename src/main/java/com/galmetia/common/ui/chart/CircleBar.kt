/*
 * Draws a grey ring with a gradient arc over it, whose length is the target percentage of a full
 * circle scaled by an animated progress. setTargetProgress sets the percentage, animate either
 * runs progress from 0 to 100 or jumps to 100, and onDraw combines the two.
 */
package com.galmetia.common.ui.chart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import resources.R

class CircleBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var progress = 0
    private var targetProgress = 0

    private val colorArray
        get() = context.resources.getIntArray(R.array.chartColors)

    private val paint by lazy {
        Paint().also {
            it.isAntiAlias = true
            it.strokeWidth = 8.0f
            it.strokeJoin = Paint.Join.ROUND
            it.style = Paint.Style.STROKE
            it.shader = sweepGradient
        }
    }

    /**
     * Built once on first draw from the size at that moment, so later size changes do not move
     * its centre.
     */
    private val sweepGradient by lazy {
        SweepGradient((width / 2f), (height / 2f), colorArray, null)
    }

    private val paintBg by lazy {
        Paint().also {
            it.color = 0x70707070
            it.isAntiAlias = true
            it.strokeWidth = 8.0f
            it.strokeJoin = Paint.Join.ROUND
            it.style = Paint.Style.STROKE
        }
    }

    private val rectF
        get() = RectF(10.0f, 10.0f, (width - 10.0f), (height - 10.0f))

    /**
     * For example, a target of 50 gives 180 degrees, so at progress 40 onDraw sweeps 72 degrees.
     */
    private val sweepAngle
        get() = (targetProgress / 100.0f) * 360

    private val animator: ValueAnimator by lazy {
        ValueAnimator
            .ofInt(0, 100)
            .apply {
                addUpdateListener {
                    progress = it.animatedValue as Int
                    invalidate()
                }
            }
    }

    override fun onDraw(canvas: Canvas) {
        val radius = (width / 2f) - 10

        canvas.drawCircle(
            (width / 2f),
            (height / 2f),
            radius,
            paintBg
        )

        val sweep = (sweepAngle / 100) * progress

        // Angles run clockwise from 3 o'clock, so a start of 275 degrees sits just past the top of
        // the ring.
        canvas.drawArc(rectF, 275.0f, sweep, false, paint)
    }

    fun reset() {
        progress = 0
        animator.cancel()
    }

    /**
     * With false, a running animation is left alone; otherwise the arc is shown at full length
     * immediately.
     */
    fun animate(resetMode: Boolean) {
        if (resetMode) {
            progress = 0
            animator.start()
        } else {
            if (animator.isStarted)
                return

            progress = 100
            invalidate()
        }
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    fun setTargetProgress(progress: Int) {
        targetProgress = progress
    }
}
