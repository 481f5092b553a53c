/*
 * Draws a line chart of swap efficiency records, with a dashed average line, axis labels and a
 * tooltip for the tapped point, onto a software-rendered view. setEfficiencyRecord stores the
 * record and derives the y-scale ceiling. onSizeChanged lays out the outer, chart and y-axis
 * rectangles and the fill gradient, and it must run before onDraw uses them. Touches only store
 * the last ACTION_DOWN position and request a redraw. drawChart then hit-tests that position
 * against each plotted point, fills pointsByIndex and selectedIndex, and finally calls drawTooltip
 * for the selected point.
 */
package com.galmetia.smartclient.gnfirst.ridingefficiency

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.galmetia.smartclient.R
import com.galmetia.smartclient.helper.TypefaceLoader
import com.galmetia.smartclient.webapi.response.EfficiencyRecord
import logging.Logger
import kotlin.math.ceil
import kotlin.math.max

@SuppressLint("ClickableViewAccessibility")
class RidingEfficiencyChart @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(
    context,
    attrs,
    defStyleAttr
) {
    // Set in onSizeChanged to the view's center; the lateinit rectangles below are also built
    // there, and reading them earlier throws UninitializedPropertyAccessException.
    private var centerX: Float = 0F
    private var centerY: Float = 0F
    private lateinit var outerRect: RectF
    private lateinit var chartRect: RectF
    private val dpi
        get(): Float {
            return context.resources.displayMetrics.densityDpi.toFloat()
        }
    // The scale is 1 at 480 dpi and proportional otherwise. At 320 dpi it is 0.667, so dotRadius
    // 15 becomes 10 px.
    private val sizeScale
        get(): Float {
            return dpi / 480
        }
    // Evaluated once at construction, like touchRadius and cornerRadius, so these radii stay fixed
    // for the view's lifetime.
    private val dotRadius = 15 * sizeScale
    private lateinit var yAxisRect: RectF
    // Last ACTION_DOWN position. It starts at 0 and persists across draws, so every redraw repeats
    // the hit test against the same spot.
    private var touchX: Float = 0.toFloat()
    private var touchY: Float = 0.toFloat()
    private val touchRadius = 50 * sizeScale
    private val cornerRadius = 25 * sizeScale
    private val redPaint: Paint = Paint()
    private val backgroundPaint = Paint()
    private val gridPaint = Paint()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val fillPaint = Paint()
    private val averagePaint = Paint()
    private val pointPaint = Paint()
    private val highlightPaint = Paint()
    private val titlePaint = Paint()
    private val dateTextPaint = Paint()
    private val timeTextPaint = Paint()
    private val axisPaint = Paint()
    private val averageTextPaint = Paint()
    // Maps an index in the date-sorted swap list to its plotted screen point. It is rebuilt on
    // each draw that has records.
    private val pointsByIndex = mutableMapOf<Int, PointF>()
    // -1 means no point is selected. Only drawChart's hit test changes it.
    private var selectedIndex = -1
    private val dialogFillPaint = Paint()
    private val dialogBackgroundPaint = Paint()
    private val dialogTitlePaint = Paint()
    private val dialogValuePaint = Paint()
    private val dialogUnitPaint = Paint()

    companion object {
        private val TAG = RidingEfficiencyChart::class.java.simpleName
        // Only records the press position and posts a redraw; selection is decided later in
        // drawChart. Returning true for every action consumes the whole gesture.
        private fun handleTouch(
            chart: RidingEfficiencyChart,
            view: View,
            event: MotionEvent
        ): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                val x = event.x
                val y = event.y
                Logger.log(TAG, "touch ($x, $y)")
                chart.touchX = event.x
                chart.touchY = event.y
                chart.postInvalidate()
            }
            return true
        }
    }

    init {
        redPaint.color = Color.RED
        redPaint.strokeWidth = 1F
        redPaint.style = Paint.Style.STROKE
        redPaint.isAntiAlias = true
        backgroundPaint.color = Color.WHITE
        backgroundPaint.style = Paint.Style.FILL_AND_STROKE
        backgroundPaint.isAntiAlias = true
        gridPaint.color = ContextCompat.getColor(context, R.color.battery_efficiency_bg_line)
        gridPaint.strokeWidth = 2 * sizeScale
        gridPaint.style = Paint.Style.STROKE
        gridPaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 8 * sizeScale
        linePaint.isDither = true
        linePaint.strokeJoin = Paint.Join.MITER
        linePaint.color = ContextCompat.getColor(context, R.color.battery_efficiency_blue)
        fillPaint.style = Paint.Style.FILL_AND_STROKE
        fillPaint.strokeWidth = 1F
        fillPaint.isAntiAlias = true
        fillPaint.color = ContextCompat.getColor(context, R.color.radial_inner_edge)
        averagePaint.style = Paint.Style.STROKE
        averagePaint.strokeWidth = 6 * sizeScale
        averagePaint.isAntiAlias = true
        averagePaint.color = ContextCompat.getColor(context, R.color.power_regen_end)
        // Dashes are 20 px on and 20 px off and are not multiplied by sizeScale.
        val intervals = floatArrayOf(20F, 20F)
        averagePaint.pathEffect = DashPathEffect(intervals, 0F)
        pointPaint.style = Paint.Style.FILL_AND_STROKE
        pointPaint.strokeWidth = 6 * sizeScale
        pointPaint.isAntiAlias = true
        pointPaint.color = ContextCompat.getColor(context, R.color.battery_efficiency_blue)
        highlightPaint.style = Paint.Style.FILL_AND_STROKE
        highlightPaint.strokeWidth = 6 * sizeScale
        highlightPaint.isAntiAlias = true
        highlightPaint.color = ContextCompat.getColor(context, R.color.battery_efficiency_touch_blue)
        titlePaint.style = Paint.Style.FILL_AND_STROKE
        titlePaint.color = Color.BLACK
        titlePaint.textSize = 40 * sizeScale
        titlePaint.textAlign = Paint.Align.LEFT
        titlePaint.isAntiAlias = true
        dateTextPaint.style = Paint.Style.FILL_AND_STROKE
        dateTextPaint.color = ContextCompat.getColor(context, R.color.riding_efficiency_axis_text)
        dateTextPaint.textSize = 36 * sizeScale
        dateTextPaint.textAlign = Paint.Align.CENTER
        dateTextPaint.isAntiAlias = true
        timeTextPaint.style = Paint.Style.FILL_AND_STROKE
        timeTextPaint.color = ContextCompat.getColor(context, R.color.riding_efficiency_axis_text)
        timeTextPaint.textSize = 36 * sizeScale
        timeTextPaint.textAlign = Paint.Align.CENTER
        timeTextPaint.isAntiAlias = true
        axisPaint.style = Paint.Style.FILL_AND_STROKE
        axisPaint.color = ContextCompat.getColor(context, R.color.riding_efficiency_axis_text)
        axisPaint.textSize = 36 * sizeScale
        axisPaint.textAlign = Paint.Align.LEFT
        axisPaint.isAntiAlias = true
        averageTextPaint.style = Paint.Style.FILL_AND_STROKE
        averageTextPaint.color = ContextCompat.getColor(context, R.color.power_regen_end)
        averageTextPaint.textSize = 36 * sizeScale
        averageTextPaint.textAlign = Paint.Align.LEFT
        averageTextPaint.isAntiAlias = true
        dialogFillPaint.color = Color.WHITE
        dialogFillPaint.style = Paint.Style.FILL_AND_STROKE
        dialogFillPaint.isAntiAlias = true
        dialogBackgroundPaint.color = ContextCompat.getColor(context, R.color.battery_efficiency_dialog_bg)
        dialogBackgroundPaint.style = Paint.Style.FILL
        // The shadow uses the paint's own colour with no offset, giving a halo around the tooltip.
        // Shape shadow layers are drawn under software rendering, which setLayerType forces below.
        dialogBackgroundPaint.setShadowLayer(
            15F, 0F, 0F, dialogBackgroundPaint.color
        )
        dialogBackgroundPaint.isAntiAlias = true
        dialogTitlePaint.style = Paint.Style.FILL_AND_STROKE
        dialogTitlePaint.color = Color.BLACK
        dialogTitlePaint.textSize = 40 * sizeScale
        dialogTitlePaint.textAlign = Paint.Align.LEFT
        dialogTitlePaint.isAntiAlias = true
        dialogValuePaint.style = Paint.Style.FILL_AND_STROKE
        dialogValuePaint.color = Color.BLACK
        dialogValuePaint.textSize = 60 * sizeScale
        dialogValuePaint.textAlign = Paint.Align.LEFT
        dialogValuePaint.isAntiAlias = true
        dialogUnitPaint.style = Paint.Style.FILL_AND_STROKE
        dialogUnitPaint.color = Color.GRAY
        dialogUnitPaint.textSize = 36 * sizeScale
        dialogUnitPaint.textAlign = Paint.Align.LEFT
        dialogUnitPaint.isAntiAlias = true

        Logger.log(TAG, "dpi : $dpi")

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        titlePaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_MEDIUM)
        dateTextPaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_MEDIUM)
        timeTextPaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_REGULAR)
        axisPaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_REGULAR)
        averageTextPaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_REGULAR)
        dialogTitlePaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_MEDIUM)
        dialogValuePaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_SEMIBOLD)
        dialogUnitPaint.typeface = TypefaceLoader.getTypeface(context, TypefaceLoader.FontWeight.FONT_GRAPHIK_REGULAR)
        setOnTouchListener { view, event ->  handleTouch(this, view, event)}
    }

    // Starts as an empty record, so a draw before setEfficiencyRecord plots only the grid and
    // labels.
    private var efficiencyRecord = EfficiencyRecord()

    // Does not invalidate the view; the new data appears on the next draw. Example: populationMean
    // 3.2 and the largest swap efficiency 4.6 give ceil(4.6) = 5 as the top of the y-scale.
    fun setEfficiencyRecord(efficiencyRecord: EfficiencyRecord) {
        Logger.log(TAG, "setEfficiencyRecord - efficiencyRecord: $efficiencyRecord")
        this.efficiencyRecord = efficiencyRecord
        val maxSwapEfficiency =
            if (efficiencyRecord.swapRecords.isEmpty()) 0.0
            else efficiencyRecord.swapRecords.maxOf { swapRecord -> swapRecord.efficiency }
        maxEfficiency = ceil(max(efficiencyRecord.populationMean, maxSwapEfficiency)).toInt()
    }
    // Y-scale ceiling used until a record is set. Values are drawn as efficiency / maxEfficiency
    // of the chart height.
    private var maxEfficiency = 5

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Clears the canvas before repainting the white background, since onDraw redraws
        // everything each time.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawRect(outerRect, backgroundPaint)
        drawChart(canvas)
    }

    // outerRect is the view minus padding and a further 40 px, centered. The chart spans 5% to 88%
    // of its width and its middle 60% of height. The y-axis strip takes the remaining right part
    // with 20% margins each side. Example: outer width 1000 gives chart x from left+50 to
    // left+880; the 120 px strip gets 24 px padding, so the axis spans left+904 to right-24.
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = width / 2.0F
        centerY = height / 2.0F
        val width = width - (paddingLeft + paddingRight) - 40
        val height = height - (paddingTop + paddingBottom) - 40
        val left = centerX.toFloat() - width * 0.5F
        val top = centerY.toFloat() - height * 0.5F
        outerRect = RectF(left, top, left + width, top + height)
        val chartRight = outerRect.left + outerRect.width() * 0.05F
        val chartTop = outerRect.top + outerRect.height() * 0.2F
        val chartRightRect = outerRect.left + outerRect.width() * 0.88F
        val chartBottom = outerRect.bottom - outerRect.height() * 0.2F
        chartRect = RectF(chartRight, chartTop, chartRightRect, chartBottom)
        val axisPadding = (outerRect.right - chartRect.right) * 0.2F
        yAxisRect = RectF(
            chartRect.right + axisPadding,
            chartRect.top,
            outerRect.right - axisPadding,
            chartRect.bottom
        )
        val colors = intArrayOf(
            ContextCompat.getColor(context, R.color.battery_efficiency_fill_begin),
            ContextCompat.getColor(context, R.color.battery_efficiency_fill_middle),
            ContextCompat.getColor(context, R.color.battery_efficiency_fill_end)
        )
        val colorWeights = floatArrayOf(0F, 0.5F, 1F)
        // A vertical gradient in absolute chartRect coordinates, clamped outside the range, so it
        // must be rebuilt whenever the size changes.
        val shader = LinearGradient(
            chartRect.left,
            chartRect.top,
            chartRect.left,
            chartRect.bottom,
            colors,
            colorWeights,
            Shader.TileMode.CLAMP
        )
        fillPaint.shader = shader
    }

    private fun drawChart(canvas: Canvas) {
        Logger.log(TAG, "drawChart")
        val gridCount = 5
        // Baseline for date labels, halfway between the chart bottom and the outer bottom; time
        // labels sit one text size lower.
        val labelTop: Float = this.outerRect.bottom - (this.outerRect.bottom - chartRect.bottom) * 0.5F
        var x: Float
        // 計算背景 grid line
        val gap = chartRect.height() / (gridCount - 1)
        for (i in 0 until gridCount) {
            val y = chartRect.top + (i * gap)
            canvas.drawLine(chartRect.left, y.toFloat(), chartRect.right, y.toFloat(), gridPaint)
        }

        // 計算直線
        val swapRecords = efficiencyRecord.swapRecords.sortedWith(SwapDateComparator())
        if (swapRecords.isNotEmpty()) {
            val linePath = Path()
            val fillPath = Path()
            // A zero-size rectangle at the chart's bottom-left corner, used only as the fill
            // path's starting point.
            val startPoint = RectF(chartRect.left, chartRect.bottom, chartRect.left, chartRect.bottom)
            fillPath.moveTo(startPoint.left, startPoint.bottom)
            pointsByIndex.clear()
            x = chartRect.left
            // Each record gets a slot of chartRect.width / gridCount. The first point sits half a
            // slot in and each later one a full slot further. Width 1000 gives x offsets 100, 300,
            // 500, 700, 900.
            swapRecords.forEachIndexed { index, swapRecord ->
                val coordinateY =
                    chartRect.bottom - (chartRect.height() * swapRecord.efficiency / maxEfficiency).toFloat()
                // The first point also starts the line at the chart's left edge at the same
                // height, drawing a flat lead-in. The fill path rises from the corner to meet it.
                if (index == 0) {
                    x += chartRect.width() / gridCount * 0.5F
                    linePath.moveTo(chartRect.left, coordinateY)
                    linePath.lineTo(x, coordinateY)
                    fillPath.lineTo(chartRect.left, coordinateY)
                } else {
                    x += chartRect.width() / gridCount
                    linePath.lineTo(x, coordinateY)
                }
                fillPath.lineTo(x, coordinateY)
                pointsByIndex[index] = PointF(x, coordinateY)
                Logger.log(TAG, "drawChart ----- ($x, $coordinateY)")
                // The hit area is a square extending half a slot each way around the point; the
                // vertical bound also uses the width-based slot. Only a point whose column
                // contains touchX changes selectedIndex: it is set on a hit and reset to -1 on a
                // miss.
                if (touchX >= (x - (chartRect.width() / gridCount) * 0.5F) && touchX <= (x + (chartRect.width() / gridCount) * 0.5F)) {
                    if (touchY >= (coordinateY - chartRect.width() / gridCount * 0.5F) && touchY <= (coordinateY + chartRect.width() / gridCount * 0.5F)) {
                        canvas.drawCircle(
                            x,
                            coordinateY,
                            touchRadius,
                            highlightPaint
                        )
                        selectedIndex = index
                    } else {
                        selectedIndex = -1
                    }
                }
                // Drawn after the highlight so the dot sits on top of the touch circle.
                canvas.drawCircle(
                    x,
                    coordinateY,
                    dotRadius,
                    pointPaint
                )

                canvas.drawText(swapRecord.dateOnly, x, labelTop, dateTextPaint)
                canvas.drawText(swapRecord.timeOnly, x, labelTop + dateTextPaint.textSize, timeTextPaint)
            }

            // Drops to the bottom under the last point, and close() returns to the start corner,
            // so the fill covers the area under the line.
            fillPath.lineTo(x, chartRect.bottom)
            fillPath.close()
            // The line is painted before the gradient fill, so the fill is drawn over it.
            canvas.drawPath(linePath, linePaint)
            canvas.drawPath(fillPath, fillPaint)
        }

        // 計算平均效率
        if (efficiencyRecord.populationMean > 0) {
            val averageY =
                chartRect.bottom - chartRect.height() * (efficiencyRecord.populationMean / maxEfficiency).toFloat()
            canvas.drawLine(chartRect.left, averageY, chartRect.right, averageY, averagePaint)
            val avgTitle = context.getString(R.string.page_gnfirst_ridingefficiency_avg_title_text)
            // Shifting the label down by half the axis text size roughly centers it vertically on
            // the dashed line.
            canvas.drawText(avgTitle, yAxisRect.left, averageY + (axisPaint.textSize / 2), averageTextPaint)
        }

        // Labels the bottom grid line; a third of the text size brings the baseline near the line.
        canvas.drawText(
            "0",
            yAxisRect.left,
            yAxisRect.bottom + axisPaint.textSize / 3,
            axisPaint
        )

        val unit = context.getString(R.string.page_gnfirst_ridingefficiency_unit_text)
        // Shifted 40 px left of the axis strip and drawn on the same baseline as the chart title.
        canvas.drawText(
            unit,
            yAxisRect.left - 40,
            outerRect.top + (axisPaint.textSize * 2),
            axisPaint
        )
        val recentTitle = context.getString(R.string.page_gnfirst_ridingefficiency_recent_swap_title_text)
        canvas.drawText(
            recentTitle,
            chartRect.left,
            outerRect.top + (axisPaint.textSize * 2),
            titlePaint
        )
        // With -1 there is no key, so no tooltip is drawn. An empty list keeps the map of an
        // earlier draw, so the index is also checked against swapRecords.
        val selectedPoint = pointsByIndex[selectedIndex]
        if (selectedPoint != null && selectedIndex < swapRecords.size) {
            val efficiency = swapRecords[selectedIndex].efficiency
            drawTooltip(canvas, selectedPoint, efficiency.toFloat())
        }
    }

    // Sizes a box from three measured strings and places it 80*sizeScale above the point with a
    // triangular pointer. It flips below the point if the top would go above the view.
    // Horizontally the box's right edge is 60*sizeScale right of the point, except for the first
    // two indices, where it starts 60*sizeScale left of the point and extends right.
    private fun drawTooltip(canvas: Canvas, selectedPoint: PointF, efficiency: Float) {
        val mainText = context.getString(R.string.page_gnfirst_ridingefficiency_title_text)
        val efficiencyText = efficiency.toString()
        val unitText = context.getString(R.string.page_gnfirst_ridingefficiency_unit_text)
        var rect = Rect()
        // 計算第一行文字長度
        dialogTitlePaint.getTextBounds(mainText, 0, mainText.length, rect)
        val mainTextRect = rect
        rect = Rect()
        // 計算第二行效率值的文字長度
        dialogValuePaint.getTextBounds(efficiencyText, 0, efficiencyText.length, rect)
        val efficiencyTextRect = rect
        rect = Rect()
        // 計算第二行單位的文字長度
        dialogUnitPaint.getTextBounds(unitText, 0, unitText.length, rect)
        val unitTextRect = rect
        val vGap = 20 * sizeScale
        val hPadding = 40 * sizeScale
        val triangleSize = 40 * sizeScale
        // vGap doubles as the gap between value and unit. Example at scale 1: title 300, value
        // 100, unit 80 gives max(300, 200) + 80 = 380.
        val dialogWidth = Math.max(mainTextRect.width(), (efficiencyTextRect.width() + unitTextRect.width() + vGap).toInt()) + hPadding * 2
        // The two triangleSize terms act as top and bottom margins inside the box; firstRowY adds
        // the top one.
        val dialogHeight = mainTextRect.height() + triangleSize * 2 + efficiencyTextRect.height() + vGap
        var offsetY = 80 * sizeScale
        var dialogBottomMargin = 25 * sizeScale
        var dialogTop = selectedPoint.y - offsetY - dialogHeight
        var dialogBottom = selectedPoint.y - offsetY

        // The apex lies triangleSize below the box bottom. The base is 1 px inside the box, so no
        // seam shows between them, and it is 2 × dialogBottomMargin wide.
        var dialogTriangle = Path()
        dialogTriangle.moveTo(selectedPoint.x, dialogBottom + triangleSize)
        dialogTriangle.lineTo(selectedPoint.x - dialogBottomMargin, dialogBottom - 1)
        dialogTriangle.lineTo(selectedPoint.x + dialogBottomMargin, dialogBottom - 1)
        dialogTriangle.close()

        // The mirrored pointer points up from the box top toward the point.
        if (dialogTop < 0F) {
            // 顯示在資料點下方
            dialogTop = selectedPoint.y + offsetY
            dialogBottom = dialogTop + dialogHeight
            dialogTriangle = Path()
            dialogTriangle.moveTo(selectedPoint.x, dialogTop - triangleSize)
            dialogTriangle.lineTo(selectedPoint.x - dialogBottomMargin, dialogTop + 1)
            dialogTriangle.lineTo(selectedPoint.x + dialogBottomMargin, dialogTop + 1)
            dialogTriangle.close()
        }

        // 計算距離資料點右邊或左邊
        var dialogRight = selectedPoint.x + 60 * sizeScale
        var dialogLeft = dialogRight - dialogWidth

        // 靠近左邊
        if (selectedIndex == 0 || selectedIndex == 1) {
            dialogRight = selectedPoint.x - 60 * sizeScale
            dialogLeft = dialogRight

            dialogRight += dialogWidth
        }

        val dialogRect = RectF(dialogLeft, dialogTop, dialogRight, dialogBottom)
        // The shadowed background is drawn first and the white fill over it, so only the shadow
        // halo shows outside the shapes.
        canvas.drawRoundRect(dialogRect, cornerRadius, cornerRadius, dialogBackgroundPaint)
        canvas.drawPath(dialogTriangle, dialogBackgroundPaint)
        canvas.drawRoundRect(dialogRect, cornerRadius, cornerRadius, dialogFillPaint)
        canvas.drawPath(dialogTriangle, dialogFillPaint)
        // The title sits triangleSize below the box top. The value and unit share the second
        // baseline, and the unit starts after the value plus vGap.
        val firstRowY = dialogRect.top + triangleSize + mainTextRect.height()
        canvas.drawText(mainText, dialogRect.left + hPadding, firstRowY, dialogTitlePaint)
        val secondRowY = firstRowY + efficiencyTextRect.height() + vGap
        canvas.drawText(efficiencyText, dialogRect.left + hPadding, secondRowY, dialogValuePaint)
        canvas.drawText(unitText, dialogRect.left + hPadding + efficiencyTextRect.width() + vGap, secondRowY, dialogUnitPaint)
    }
}
