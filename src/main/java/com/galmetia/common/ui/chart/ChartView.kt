/*
 * Draws a row of vertical bars, one per value, each centred in an equal slice of the view's width
 * over a rounded background track, with a dot under the last bar. Values come in through setData,
 * and animate either runs a two-phase animation or jumps straight to the final frame. In the first
 * phase upAnimator grows every non-zero bar to full track height as a plain rounded bar, while
 * bgAnimator fades the tracks in. In the second phase downAnimator shrinks each bar to its share
 * of the largest value, clipped to the track shape. The shared progress (0 to 100), bgAlpha and
 * simpleMode fields carry the animation state into onDraw.
 */
package com.galmetia.common.ui.chart

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.galmetia.shared.isNotNull
import resources.R

class ChartView(ctx: Context, attributeSet: AttributeSet) : View(ctx, attributeSet) {

    /**
     * Returns the backing list itself, so later setData calls show through it.
     */
    val list: List<Float>
        get() = data

    private val colorArray
        get() = context.resources.getIntArray(R.array.chartColors)

    private val data = arrayListOf<Float>()

    /**
     * Slice width per value. For example, width 700 with 7 values gives 100, so rectWidth is 60,
     * cornerRadius 50 and dotRadius about 6.67.
     */
    private val portionWidth
        get() = width.toFloat() / data.size

    private var progress = 0

    private val cornerRadius
        get() = portionWidth / 2

    private val dotRadius
        get() = portionWidth / 15

    /**
     * Reserves room below the bars for the dot plus a 10 px gap; maxHeight is the bottom edge of
     * every bar and track.
     */
    private val paddingBottom
        get() = dotRadius * 2 + 10.0f

    private val maxHeight
        get() = height - paddingBottom

    private val rectWidth
        get() = portionWidth * 0.6f

    private val startXPos
        get() = portionWidth / 2.0f

    /**
     * Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the top corners are
     * rounded and the bar's bottom sits flat on the track bottom.
     */
    private val pathCorners
        get() = floatArrayOf(
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            0.0f, 0.0f,
            0.0f, 0.0f
        )

    /**
     * All four corners are rounded, matching the track shape that the clipped bar is intersected
     * with.
     */
    private val pathCornersBg
        get() = floatArrayOf(
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius
        )

    /**
     * Track alpha, driven from 0 to 255 by bgAnimator and read only when the tracks are drawn.
     */
    private var bgAlpha = 0

    private val hasData
        get() = data.firstOrNull {
            it > 0.0f
        }.isNotNull()

    private val paint by lazy {
        Paint().also {
            it.isAntiAlias = true
            it.strokeWidth = 1.0f
            it.strokeJoin = Paint.Join.ROUND
            it.style = Paint.Style.FILL
        }
    }

    private val bgPaint by lazy {
        Paint().also {
            it.isAntiAlias = true
            it.strokeWidth = 1.0f
            it.strokeJoin = Paint.Join.ROUND
            it.style = Paint.Style.FILL
        }
    }

    /**
     * Draws bar i at its proportional height, with the top moving from 0 at progress 0 down to
     * maxHeight - limit at progress 100. For example, maxHeight 200, value 5 and max 10 give limit
     * 100, so the top is at 50 at progress 50 and at 100 at progress 100. The flat-bottomed bar
     * path is intersected with the fully rounded track region and filled rectangle by rectangle,
     * so the bar stays inside the track outline.
     */
    private fun drawClippedBar(canvas: Canvas?, i: Int, startXPos: Float, rectF: RectF) {
        val max = data.maxOrNull()?.toDouble() ?: 0.0

        // Zero bars return here, before the division by max below.
        if (data[i] == 0.0f)
            return

        val path2 = Path().apply {
            addRoundRect(rectF, pathCornersBg, Path.Direction.CW)
        }

        val region1 = Region().apply {
            setPath(path2, Region(0, 0, width, height))
        }

        val limit = maxHeight * (data[i].toDouble() / max)

        val offset = ((maxHeight - limit) / 100) * progress

        val rect = RectF(
            startXPos - rectWidth / 2,
            offset.toFloat(),
            startXPos + rectWidth / 2,
            maxHeight
        )

        val path = Path().apply {
            addRoundRect(rect, pathCorners, Path.Direction.CW)
        }

        val region2 = Region().apply {
            setPath(path, Region(0, 0, width, height))
            op(region1, Region.Op.INTERSECT)
        }

        paint.color = colorArray[i]

        drawRegion(canvas, region2, paint)
    }

    /**
     * Grows bar i from the bottom to full track height whatever its value, using top = maxHeight -
     * maxHeight * progress / 100. So progress 25 with maxHeight 200 puts the top at 150.
     */
    private fun drawRoundedBar(canvas: Canvas?, i: Int, startXPos: Float, rectF: RectF) {
        if (data[i] == 0.0f)
            return

        val offset = maxHeight - ((maxHeight.toDouble() / 100) * progress)

        val rect = RectF(
            startXPos - rectWidth / 2,
            offset.toFloat(),
            startXPos + rectWidth / 2,
            maxHeight
        )

        canvas?.drawRoundRect(
            rect,
            cornerRadius,
            cornerRadius,
            paint.apply { color = colorArray[i] }
        )
    }

    /**
     * Draws the full-height track for one slice and returns its bounds for drawClippedBar to clip
     * against.
     */
    private fun drawBackground(canvas: Canvas?, startXPos: Float): RectF {
        val rectF = RectF(
            startXPos - rectWidth / 2,
            0.0f,
            startXPos + rectWidth / 2,
            maxHeight
        )

        bgPaint.alpha = bgAlpha

        val radiusX = cornerRadius

        val radiusY = cornerRadius

        canvas?.drawRoundRect(
            rectF,
            radiusX,
            radiusY,
            bgPaint
        )

        return rectF
    }

    /**
     * True while upAnimator runs (rounded bars); false during downAnimator and in the final frame
     * (clipped bars).
     */
    private var simpleMode = true

    private fun drawBars(canvas: Canvas) {
        // Draw order per slice is dot, track, bar, so each bar paints over its track.
        for (i in data.indices) {
            // center of the current portion
            val xPos = startXPos + portionWidth * i

            // dot under the last bar
            if (i == data.size - 1 && hasData) {
                drawDot(canvas, xPos, colorArray[i])
            }

            // background
            val rectF = drawBackground(canvas, xPos)

            // bar
            if (simpleMode) {
                drawRoundedBar(canvas, i, xPos, rectF)
            } else {
                drawClippedBar(canvas, i, xPos, rectF)
            }
        }
    }

    private fun drawDot(canvas: Canvas?, startXPos: Float, color: Int) {
        paint.color = color
        canvas?.drawCircle(startXPos, height - dotRadius, dotRadius, paint)
    }

    /**
     * Region has no direct draw call, so its rectangles are walked and filled one by one.
     */
    private fun drawRegion(canvas: Canvas?, region: Region, paint: Paint) {
        val iter = RegionIterator(region)
        val r = Rect()
        while (iter.next(r)) {
            canvas?.drawRect(r, paint)
        }
    }

    /**
     * Does not invalidate; the new alpha shows on redraws triggered by upAnimator, which runs
     * alongside it.
     */
    private val bgAnimator by lazy {
        ValueAnimator.ofInt(0, 255)
            .apply {
                addUpdateListener {
                    bgAlpha = it.animatedValue as Int
                }
            }
    }

    private val upAnimator by lazy {
        ValueAnimator
            .ofInt(0, 100)
            .apply {
                addUpdateListener {
                    simpleMode = true
                    progress = it.animatedValue as Int
                    invalidate()
                }
            }
    }

    private val downAnimator by lazy {
        ValueAnimator
            .ofInt(0, 100)
            .apply {
                addUpdateListener {
                    simpleMode = false
                    progress = it.animatedValue as Int
                    invalidate()
                }
            }
    }

    /**
     * bgAnimator runs together with upAnimator, then downAnimator follows. The set's duration and
     * interpolator apply to each child, so each phase lasts 800 ms.
     */
    private val animatorSet by lazy {
        AnimatorSet().apply {
            play(upAnimator).with(bgAnimator).before(downAnimator)
            duration = 800
            interpolator = AccelerateInterpolator()
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawBars(canvas)
    }

    /**
     * Stores the final-frame progress and alpha before cancelling; no redraw is requested here.
     */
    fun cancelAnimation() {
        progress = 100
        bgAlpha = 255
        animatorSet.cancel()
    }

    /**
     * Passing true restarts the two-phase animation from an empty chart; passing false draws the
     * final clipped frame at once.
     */
    fun animate(staticMode: Boolean) {
        if (staticMode) {
            progress = 0
            bgAlpha = 0
            animatorSet.start()
        } else {
            progress = 100
            bgAlpha = 255
            simpleMode = false
            invalidate()
        }
    }

    /**
     * An empty list is replaced by seven zeros, so the chart still lays out seven empty tracks. No
     * redraw is requested here; the change shows after animate or another invalidation.
     */
    fun setData(data: List<Float>) {
        this.data.run {
            clear()
            addAll(if (data.isEmpty()) zeroData else data)
        }
    }

    companion object {
        private val zeroData: List<Float> = listOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
    }
}
