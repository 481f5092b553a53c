/*
 * Builds a non-interactive MPAndroidChart CombinedChart that overlays a 24-hour line of averages
 * on a single highlighted indicator bar, with a dashed baseline and hour guide lines. The
 * constructor inflates the chart and sets the axis styling once. createView and createImage then
 * run the same sequence: set the Y maximum, fill the line entries, place the indicator bar, redraw
 * the baseline, attach newly built CombinedData, add the time lines and apply the line gradient.
 * The entry lists and the chart belong to the instance and are reused, so each call overwrites the
 * data of the previous one. The Y maximum must be set before the indicator bar, because the bar's
 * height is read from it, and the gradient is applied only after the data is attached.
 */
package com.galmetia.network.maputil.greenhour

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.CombinedChart
import com.galmetia.network.maputil.R
import com.galmetia.network.maputil.toBitmap

import java.sql.Date
import java.sql.Time

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Utils

/**
 * 綠色時段的圖表繪製的產生器.
 *
 * 此類別可以繪製出由柱狀圖和折線圖組成的圖表, 透過[createView]和[createImage]的方法把只用來顯示不用作操作的圖表繪製出來,
 *
 * @param mContext Context Android 上下文
 * @param maximumValue Int Y軸最大值, 如果沒有從可以有預設值 [DEF_MAXIMUM_COUNT]
 */
class GreenHourViewGenerator constructor(
    private val mContext: Context,
    maximumValue: Int = DEF_MAXIMUM_COUNT
) {

    /**
     * Together SHIFT_BASE and SHIFT_COUNT pick the hours where hour % 6 == 3, which are 3, 9, 15
     * and 21; both the axis labels and the time lines use them.
     */
    companion object {

        /**
         * 產生圖表要需要使用的資料.
         *
         * @property avgList [List]<[Float]>    曲線圖的數據;
         *                                      需要 24 個 [Float] 數據, 不然會發生運行時的Error.
         * @property basePosition Int           基準線數據
         * @property indicatorPosition Int      目前時間直代表出來的柱狀圖,
         *                                      可以使用 0~23 的 Int 來代表某個時刻
         * @property maximumCount Int           Y軸最大值
         */
        data class ChartData constructor(
            val avgList: List<Float>,
            val basePosition: Int,
            val indicatorPosition: Int,
            val maximumCount: Int
        )

        /**
         * 透過 [createImage] 產生圖表時, 用來指定的顯示大小.
         *
         * 將要產生的圖表的寬和高合併成一個參數.
         *
         * @property widthPixel Int 單位[像素]
         * @property heightPixel Int 單位[像素]
         */
        data class ChartSize(val widthPixel: Int, val heightPixel: Int)

        // region - 產生預設值用的 -
        /** 預設的 [maximumValue] */
        const val DEF_MAXIMUM_COUNT     = 100
        // endregion

        // region - 格式用的常數 -
        /** 常數0. */
        const val DATA_ZERO = 0
        /** 時間標籤和時間線從第 3 個刻度開始. */
        const val SHIFT_BASE = 3
        /**
         * 第一條顯示文字時間和第二條代表的文字會差 6 個刻度,
         *
         * 6 * 4 = 24(刻度)
         */
        const val SHIFT_COUNT = 6
        /** 綠色模式時間橫軸的最大的刻度. */
        const val TIME_LABEL_COUNT = 24
        /** 所有時間的欄位, 都會一律使用這樣的格式產生. */
        const val TIME_LABEL_FORMAT = "%tR"

        /** 所有 GreenHourGraph 繪製用的線, 虛線的線寬. */
        const val GRID_DASHED_LINE_LENGTH = 10f

        /** 所有 GreenHourGraph 繪製用的線, 虛線的間隔寬. */
        const val GRID_DASHED_LINE_SPACE_LENGTH = 0f

        /** 所有 GreenHourGraph 繪製用的線, 虛線的起始相位. */
        const val GRID_DASHED_LINE_PHASE = 0f

        /** 繪製指標的柱狀圖時, X 軸進行的位移. */
        const val INDICATOR_BAR_SHIFT = 0.5F
        /** 綠色模式的時間標籤 ([TIME_LABEL_FORMAT] / [TIME_LABEL_TYPEFACE] / [TIME_LABEL_SIZE])的字體. */
        val TIME_LABEL_TYPEFACE = Typeface.DEFAULT_BOLD
        /** 綠色模式的時間標籤 ([TIME_LABEL_FORMAT] / [TIME_LABEL_TYPEFACE] / [TIME_LABEL_SIZE])的大小. */
        const val TIME_LABEL_SIZE = 9.5f
        // endregion

    }

    /** 質量上圖表是用 Combined 的直組合混和顯示.  */
    @SuppressLint("InflateParams")
    private val chart: CombinedChart = LayoutInflater.from(mContext).inflate(R.layout.partial_greenhour_view, null).let {
        // The layout's root view must be a CombinedChart; any other root makes this cast throw
        // ClassCastException while the generator is being constructed.
        it as CombinedChart
    }
    /** 顯示用的折線圖資料. */
    private val lineDataEntries     : ArrayList<Entry>
    /** 顯示用的柱狀圖資料, 並且會動態的更新顯示位置. */
    private val barEntries          : ArrayList<BarEntry>
    /** 圖表的座標軸. */
    private val yAxisL              = chart.axisLeft
    private val yAxisR              = chart.axisRight
    private val xAxis               = chart.xAxis

    /**
     * 由 [Int] => [String] 的轉換工具.
     *
     * 會接受某個時間點的 [Int] 型別資料, 轉換成自定義的時間字串, 會依據 [SHIFT_BASE] 和 [SHIFT_COUNT] 决定要顯示什麼時間點.
     */
    private val axisValueFormatter   = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val timeInt = value.toInt()
            // Only hours with value % 6 == 3 get a label. For 9f, toInt gives 9 and 9 % 6 = 3, so
            // the label is "09:00". For 12f, 12 % 6 = 0, so the label is empty.
            return when (timeInt % SHIFT_COUNT == SHIFT_BASE) {
                true    -> getTimeLabel(timeInt)
                else    -> ""
            }
        }
    }

    /** 取得指定小時的時間標籤 [String], 格式為[TIME_LABEL_FORMAT] . */
    private fun getTimeLabel(value: Int): String {
        // Time(hour, 0, 0) builds that hour in local time, and "%tR" formats it back as a
        // zero-padded 24-hour "HH:MM" string, so hour 21 gives "21:00".
        return String.format(TIME_LABEL_FORMAT, Date(Time(value, DATA_ZERO, DATA_ZERO).time))
        }


    /**
     * 取得當前時間指標的位置.
     *
     * 初始化的資料為基本值, 透過這個方法找出目前的時間 index 於哪裡.
     */
    fun findCurrentIndicatorBarPos(): Int? {

        // 從陣列的後面找到前面, 找到大於 0 的項目就為現在的位置
        return barEntries.findLast { it.y > DATA_ZERO }?.let { lastBar ->
            barEntries.indexOf(lastBar)
        }
    }

    /**
     * 更新 Y 軸最大值用的方法.
     *
     * Y軸的最大值, 交由上游決定.
     */
    fun updateMaximumCount(maxCount: Int) {
        // This writes the field directly. indicatorBarPos reads the same field as the height of
        // the indicator bar, so the maximum must be updated before the bar is placed.
        yAxisL.mAxisMaximum = maxCount.toFloat()
    }

    /** 更新基準線用的方法. */
    fun updateBaseLine(position: Float, label: String) {

        // All earlier limit lines on the left axis are removed first, so repeated createView or
        // createImage calls leave exactly one baseline.
        with(yAxisL) {

            // 將限制線全部刪除更新新的資料.
            removeAllLimitLines()

            disableGridDashedLine()

            // Limit lines are drawn behind the data, so the line, its fill and the bar paint over
            // the baseline.
            setDrawLimitLinesBehindData(true)

            addLimitLine(LimitLine(position, label).apply {
                lineColor = getColorByResId(R.color.green_hour_baseline)
                lineWidth = 1f
                // The baseline is drawn as dashes of length 20 with gaps of 8, starting at phase
                // 0.
                enableDashedLine(20F, 8F, 0F)
            })

        }

    }

    /** 現在時間指標(柱狀圖代表)的更新方法. */
    fun indicatorBarPos(pos: Int) {

        // 因為只要一個當前的時間柱狀圖顯示, 所以要清除之前的指標.
        cleanLastIndicatorBar()

        // 若超出範圍, 則發生 IllegalArgumentException
        if (checkIsArgumentInDataRange(pos).not()) throw IllegalArgumentException("pos value should be in range 0~24")

        // The previous indicator is cleared before the range check, so an out-of-range pos still
        // removes it before throwing. For pos 5 this stores BarEntry(5.5, max): the +0.5 centres
        // the bar between hours 5 and 6, and a height equal to the Y maximum makes it fill the
        // plot.
        barEntries[pos] = BarEntry(pos.toFloat() + INDICATOR_BAR_SHIFT, yAxisL.mAxisMaximum)

    }

    private fun checkIsArgumentInDataRange(pos: Int): Boolean {
        // Valid positions are 0 through 23, one for each of the 24 bar entries; 24 is rejected.
        return pos in 0 until TIME_LABEL_COUNT
    }

    /** 清除上一個的指標, 不能代表所有的指標. */
    fun cleanLastIndicatorBar() {

        // Only the last bar with y above 0 is reset to height 0 at the same x. indicatorBarPos
        // always clears before it sets, so in that flow at most one bar is raised. If no bar is
        // raised, the position is null and nothing changes.
        findCurrentIndicatorBarPos()?.let { leatPos ->
            barEntries[leatPos] = BarEntry(leatPos.toFloat() + INDICATOR_BAR_SHIFT, DATA_ZERO.toFloat())
        }

    }

    /** 更新 X 軸上的時間線. */
    fun updateTimeLine() {

        // Clearing first stops time lines from piling up over repeated calls. The range 3..24 step
        // 6 yields 3, 9, 15 and 21, the same hours that axisValueFormatter labels.
        with(xAxis) {

            // 清除上次的刻度.
            removeAllLimitLines()

            (SHIFT_BASE..TIME_LABEL_COUNT step SHIFT_COUNT).forEach { time ->

                addLimitLine(LimitLine(time.toFloat()).apply {
                    lineWidth = 1.5f
                    lineColor = getColorByResId(R.color.green_hour_time_line)
                })

            }

        }
    }


    /** 把折線的 Paint 換成由上到下的漸層 Shader. */
    fun setupLineRandarPaint() {
        // Takes the first LineChartRenderer among the combined renderer's sub-renderers and gives
        // its line paint a vertical gradient. If the renderer is not a CombinedChartRenderer, the
        // safe calls leave the paint unchanged. Both create methods call this only after
        // chart.setData.
        val renderer = chart.renderer as? CombinedChartRenderer
        val paint = renderer?.subRenderers?.mapNotNull { it as? LineChartRenderer }?.get(0)?.paintRender
        // The gradient spans y 0 to y 400 in pixels. The start colour holds until 25% of that
        // span, blends into the end colour at 400, and CLAMP keeps the end colour below that
        // point.
        paint?.shader = android.graphics.LinearGradient(
                0F ,0F,
                0F,400F,
                intArrayOf(
                        getColorByResId(R.color.green_hour_line_start),
                        getColorByResId(R.color.green_hour_line_end)
                ),
                floatArrayOf(0.25f,1.0f),
                android.graphics.Shader.TileMode.CLAMP
        )
    }

    /** 這個圖表的主要圖表類別, 主要會合併柱狀和折現的資料點圖. */
    fun createCombinedData() = CombinedData().apply {
        // CombinedData keeps line data and bar data in separate slots, so the second setData does
        // not replace the first.
        setData(createLineChartData())
        setData(createBarDate())
    }

    /** 由 Input 的資料製作出柱狀圖. */
    fun createBarDate(): BarData {

        // The data set is built from barEntries after indicatorBarPos has set the raised bar. Its
        // fill blends from the blue start colour to the blue end colour.
        val set1 = BarDataSet(barEntries, "Indicator Bar").also {
            it.setDrawValues(false)
            it.setGradientColor(
                    getColorByResId(R.color.green_hour_indicator_blue_start),
                    getColorByResId(R.color.green_hour_indicator_blue_end)
            )
        }

        val dataSets = arrayOf<IBarDataSet>(set1)

        return BarData(*dataSets)

    }

    /** 由資源 ID 取得顏色. */
    fun getColorByResId(colorId: Int) = androidx.core.content.ContextCompat.getColor(mContext, colorId)

    /** 由 input 的資料製作出折線圖. */
    fun createLineChartData(): LineData {

        // The fill formatter returns the left axis minimum, which init sets to 0, so the area
        // under the line is filled down to the bottom of the plot.
        val lineDataSet = LineDataSet(lineDataEntries, "Avg").also {
            it.lineWidth = 1.5f
            it.mode = LineDataSet.Mode.LINEAR
            it.fillFormatter = IFillFormatter { _, _ ->
                yAxisL.axisMinimum
            }

            // API 18 以上使用 Drawable 填滿, 否則使用純色.
            when(Utils.getSDKInt() >= 18){
                true -> it.fillDrawable = androidx.core.content.ContextCompat.getDrawable(mContext, R.drawable.fade_green)
                false -> it.fillColor = Color.GREEN
            }
            it.setDrawFilled(true)
            it.setDrawValues(false)
            // Values and circles are turned off, so only the line and its fill are drawn.
            it.setDrawCircles(false)
        }

        // create a data object with the data sets
        return LineData(lineDataSet)

    }

    /** 透過[android.view.View]的方式生成圖像. */
    fun createView(chartData: ChartData): View {
        // The order matters. The maximum comes before indicatorBarPos, which reads it as the bar
        // height. Both entry lists are filled before createCombinedData wraps them, and
        // setupLineRandarPaint follows setData. The returned view is this generator's only chart,
        // so a later call changes a view returned earlier.
        updateMaximumCount(chartData.maximumCount)
        updateLineDataEntries(chartData.avgList)
        indicatorBarPos(chartData.indicatorPosition)
        // The baseline is drawn with an empty label.
        updateBaseLine(chartData.basePosition.toFloat(), "")
        chart.setData(createCombinedData())
        updateTimeLine()
        setupLineRandarPaint()
        chart.invalidate()
        return chart
    }

    /**
     * 透過[android.graphics.Bitmap]的方式生成圖像.
     *
     * 將目前的容器中的類別組合起來, 依據 [ChartSize] 產生出 [android.graphics.Bitmap].
     */
    fun createImage(chartData: ChartData, chartSize: ChartSize): Bitmap {
        // This runs the same update sequence as createView, then passes the filled chart to
        // toBitmap with the requested width and height in pixels.
        updateMaximumCount(chartData.maximumCount)
        updateLineDataEntries(chartData.avgList)
        indicatorBarPos(chartData.indicatorPosition)
        updateBaseLine(chartData.basePosition.toFloat(), "")
        chart.setData(createCombinedData())
        updateTimeLine()
        setupLineRandarPaint()
        chart.invalidate()
        return chart.toBitmap(chartSize.widthPixel, chartSize.heightPixel)
    }

    /**
     * 更新曲線圖的資料.
     *
     * 傳入的 size 必須是 24.
     *
     * 每次更新時都會將原本舊的值全部完全更新, [ArrayList] 的 Index 來當成更新依據.
     */
    fun updateLineDataEntries(list: List<Float>) {

        // Exactly 24 values are required, one for each hour 0 to 23. Any other size throws before
        // any entry is changed.
        if (list.size != TIME_LABEL_COUNT) {
            throw IllegalArgumentException("list size should be ${TIME_LABEL_COUNT}")
        }

        // Entries are replaced by index rather than appended, so the list keeps its 25 slots.
        // Index 24 then copies the y of index 0; for example, list[0] = 12f gives Entry(24, 12),
        // so the line ends at the height where it starts.
        list.forEachIndexed { index, value ->
            lineDataEntries[index] = Entry(index.toFloat(), value)
        }

        // 00:00 的值要和 24:00 重疊
        lineDataEntries[TIME_LABEL_COUNT] = lineDataEntries[DATA_ZERO].let { firstEntry ->
            Entry(TIME_LABEL_COUNT.toFloat(), firstEntry.y)
        }

    }

    /** 初始值設定用的. */
    init {

        // The 24 bars sit at x = i + 0.5 and all start at height 0, so no indicator is raised
        // until indicatorBarPos runs.
        barEntries = ArrayList<BarEntry>().apply {
            for(i in 0 until TIME_LABEL_COUNT) add(BarEntry(i.toFloat() + 0.5f, DATA_ZERO.toFloat()))
        }

        // The 25 line points cover x 0 through 24, which leaves a slot for the closing point at 24
        // that updateLineDataEntries fills.
        lineDataEntries  = ArrayList<Entry>().apply{
            for(i in 0..TIME_LABEL_COUNT) add(Entry(i.toFloat(), DATA_ZERO.toFloat()))
        }

        // X軸是顯示的時間, 會有一系列的顯示轉換什行邏輯做些特殊的要求
        xAxis.apply {

            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(true)
            gridColor = ContextCompat.getColor(mContext, R.color.green_hour_xaxis_line)
            // Asking for 25 labels gives one per whole hour from 0 to 24, so the formatter sees
            // every hour and returns text only for 3, 9, 15 and 21.
            labelCount = 25
            setDrawAxisLine(false)
            // Colour 0 is fully transparent.
            axisLineColor = 0
            // A space length of 0 leaves no gaps, so the grid lines are drawn solid.
            enableGridDashedLine(GRID_DASHED_LINE_LENGTH, GRID_DASHED_LINE_SPACE_LENGTH, GRID_DASHED_LINE_PHASE)
            typeface = TIME_LABEL_TYPEFACE
            textSize = TIME_LABEL_SIZE
            textColor = ContextCompat.getColor(mContext, R.color.green_hour_xaxis_text)
            setValueFormatter(axisValueFormatter)

        }

        // doesn't need the description label.
        chart.description.isEnabled = false
        // disable the touch functionality
        chart.setTouchEnabled(false)
        chart.setBackgroundColor(Color.WHITE)

        chart.setDrawGridBackground(false)
        chart.setDrawBarShadow(false)
        chart.setDrawBorders(false)
        chart.setHighlightFullBarEnabled(false)

        // Remove the legend.
        chart.legend.isEnabled = false

        yAxisL.apply {

            setDrawGridLines(false)
            gridColor = 0
            axisLineColor = 0
            // The minimum is fixed at 0, and the line's fill formatter uses it as the bottom edge
            // of the fill.
            axisMinimum = 0f

            // Y軸最大值.
            axisMaximum = maximumValue.toFloat()

        }

        // disable the right Y Axis
        yAxisR.isEnabled = false

    }

}
