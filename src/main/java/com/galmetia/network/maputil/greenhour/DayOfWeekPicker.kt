package com.galmetia.network.maputil.greenhour

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import com.galmetia.network.maputil.utils.ILog

class DayOfWeekPicker : NumberPicker {
    private val dateList = DateTimeUtils.createDayOfWeekList(false)
    /**
     * Stays false through super construction and the initial setup, so those calls log nothing.
     */
    private var isInit = false

    constructor(context: Context) : super(context) {
        minValue = 1
        maxValue = 7
        // NumberPicker shows displayedValues[value - minValue], so value 1 shows dateList[0], the
        // Monday date, matching Joda's Monday=1 numbering.
        displayedValues = dateList.map { it.getDefaultDayOfWeekString() }.toTypedArray()
        isInit = true
    }

    override fun setDisplayedValues(displayedValues: Array<out String>?) {
        if (isInit) {
            mLogPrinter?.waring(TAG, "Change default day of week displayedValues $displayedValues...")
        }
        super.setDisplayedValues(displayedValues)
    }

    override fun setMaxValue(maxValue: Int) {

        if (isInit) {
            mLogPrinter?.waring(TAG, "Change default day of week Max $maxValue...")
        }
        super.setMaxValue(maxValue)
    }


    override fun setMinValue(minValue: Int) {

        if (isInit) {
            mLogPrinter?.waring(TAG, "Change default day of week min $minValue...")
        }
        super.setMinValue(minValue)
    }

    /**
     * Null by default, so changes made after init are applied without logging until a logger is
     * set.
     */
    var mLogPrinter: ILog? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        minValue = 1
        maxValue = 7
        displayedValues = dateList.map { it.getDefaultDayOfWeekString() }.toTypedArray()
        isInit = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        minValue = 1
        maxValue = 7
        displayedValues = dateList.map { it.getDefaultDayOfWeekString() }.toTypedArray()
        isInit = true
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        minValue = 1
        maxValue = 7
        displayedValues = dateList.map { it.getDefaultDayOfWeekString() }.toTypedArray()
        isInit = true
    }

    companion object {
        const val TAG = "DayOfWeekPicker"
    }
}
