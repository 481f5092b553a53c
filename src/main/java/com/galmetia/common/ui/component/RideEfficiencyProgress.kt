/*
 * Draws an upper-half ring gauge: a fixed 180° track and, over it, an arc whose length follows
 * progress and whose color comes from a sweep gradient. onSizeChanged derives progressRect from
 * the view size, onDraw strokes both arcs into it, and animateProgress steps progress from 0 to a
 * target, redrawing on each frame. Because progressRect is lateinit, onSizeChanged must run before
 * the first onDraw.
 */
package com.galmetia.common.ui.component

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import resources.R

class RideEfficiencyProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(
    context,
    attrs,
    defStyle
) {

    companion object {
        private val TAG = RideEfficiencyProgress::class.simpleName!!
    }

    /**
     * Drawn as-is until animateProgress runs; nothing clamps it, so values above 100 sweep past
     * 180°.
     */
    private var progress = 60 // Progress value range: 0~100

    private val debugPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 1f
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val trackPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.main_fill)
        strokeWidth = 28f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private val progressPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 28f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    private lateinit var outerRingRect: RectF
    private var ringWidth = 0f
    private var ringHeight = 0f
    private lateinit var progressRect: RectF

    private var centerX = 0f
    private var centerY = 0f


    /**
     * Resolved on every access; its five colors pair with the five gradient stops in onDraw, and
     * SweepGradient needs both arrays to be equally long.
     */
    private val progressColors
        get() = intArrayOf(
            ContextCompat.getColor(context, R.color.progress_init),
            ContextCompat.getColor(context, R.color.progress_lv1),
            ContextCompat.getColor(context, R.color.progress_lv2),
            ContextCompat.getColor(context, R.color.progress_lv3),
            ContextCompat.getColor(context, R.color.progress_init)
        )

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun animateProgress(progress: Int) {
        val animator = ValueAnimator.ofInt(0, progress)
        animator.addUpdateListener { applyAnimatedProgress(it) }
        // Time scales with the target: 60 takes 600 ms, 100 takes 1 s.
        animator.duration = (1000 * progress / 100f).toLong() // 完成動畫時間
        animator.start()
    }

    private fun applyAnimatedProgress(animation: ValueAnimator) {
        this.progress = animation.animatedValue as Int
        postInvalidate() // 動畫時使用
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 清除畫布，確保每次繪製都是全新的圖層
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // 畫進度條軌道
        canvas.drawArc(progressRect, 180f, 180f, false, trackPaint)

        // 畫進度條
        val sweepAngle = progress / 100f * 180f
        // 提供顏色與位置做成漸層，0 為起始位置，1 為結束位置
        val shader = SweepGradient(
            centerX,
            centerY,
            progressColors,
            floatArrayOf(0f, 0.45f, 0.55f, 0.75f, 1f)
        )
        // Gradient stops are fractions of a turn measured clockwise from the positive x-axis
        // around the view center, so the upper arc, from left to right, lies near stops 0.5 to 1.
        progressPaint.shader = shader
        // Starts at the left end (180°) and runs clockwise; progress 60 sweeps 108°, just past the
        // top.
        canvas.drawArc(progressRect, 180f, sweepAngle, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        centerX = width / 2f
        centerY = height / 2f

        val percent = 0.05f
        val bottomPercent = 0.10f

        // 外環尺寸
        val left = percent * width
        val top = percent * width
        val right = width - percent * width
        val bottom = height - bottomPercent * width

        val startX = centerX - (right - left) * 0.5f
        val startY = top

        val endX = startX + (right - left)
        val endY = startY + (bottom - top)

        // 創建一個 RectF 對象，用於表示圓環的外框大小
        outerRingRect = RectF(
            startX,
            startY,
            endX,
            endY
        )

        // With w=200 and h=120, the margins (5% of the width on three sides, 10% of the width at
        // the bottom) give outerRingRect (10,10,190,100), ringWidth 180 and ringHeight 90.
        ringWidth = outerRingRect.width() * 1f
        ringHeight = outerRingRect.height() * 1f

        val radiusRatio = 0.5f

        val rectLeft = centerX - radiusRatio * ringWidth
        val rectTop = startY
        val rectRight = rectLeft + ringWidth
        val rectBottom = startY + 2.0f * ringHeight

        // The oval is twice ringHeight tall, so its upper half fills outerRingRect; the example
        // gives (10,10,190,190), which is a true circle only when h is 0.6 of w.
        progressRect = RectF(rectLeft, rectTop, rectRight, rectBottom)
    }

}
