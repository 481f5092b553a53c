/*
 * Drives a bottom sheet of weekdays found inside rootView, with an overlay behind it. open shows
 * the sheet, marks the given day, or today when none is given, and stores the listener; tapping a
 * row only changes the pending choice, which the listener hears only when Done is tapped. When
 * rootView is null nothing is wired up and open and hide only update the stored state.
 */
package com.galmetia.common.ui.weekday

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import app.log.AppLog
import com.galmetia.common.ui.R
import com.galmetia.common.ui.util.createLogTag
import com.google.android.material.bottomsheet.BottomSheetBehavior

class WeekdaySheet(private val rootView: View?) {

    private var overlay: FrameLayout? = null
    private var behavior: BottomSheetBehavior<out ViewGroup>? = null
    /**
     * Pending choice, replaced on each open and on each row tap.
     */
    private var selected: Weekday = Weekday.getToday()
    private var listener: WeekdaySelectListener? = null
    private var listView: ListView? = null

    init {

        if (rootView != null) {
            AppLog.debugTagged(createLogTag(this), "init")

            overlay = rootView.findViewById(R.id.weekday_overlay)

            val sheet = rootView.findViewById<ViewGroup>(R.id.weekday_sheet).also {
                val list = it.findViewById<ListView>(R.id.weekday_list)
                listView = list
                list.adapter = WeekdayAdapter(it.context)
                list.onItemClickListener = ItemClickListener(it, this)
                // Hides first, then reports the pending day to the listener from the latest open
                // call.
                it.findViewById<TextView>(R.id.tv_done).setOnClickListener {
                    hide()
                    listener?.onWeekdaySelected(selected)
                }
            }

            behavior = BottomSheetBehavior.from(sheet).also {
                it.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Dragging the sheet down to collapsed finishes it as hidden and clears
                        // the overlay; this path does not notify the listener.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            hide()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }
        }
    }

    private fun show() {
        overlay?.visibility = View.VISIBLE
        // Dims the content behind the sheet while it is open; hide makes it transparent again.
        overlay?.setBackgroundColor(Color.parseColor("#99000000"))
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun hide() {
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        overlay?.setBackgroundColor(Color.parseColor("#00000000"))
        overlay?.visibility = View.GONE
    }

    private class ItemClickListener(rootView: ViewGroup, private val sheet: WeekdaySheet) : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            sheet.selected = Weekday.getWeek()[position]
        }

    }

    fun open(selectedDay: Weekday?, listener: WeekdaySelectListener?) {
        show()
        selected = selectedDay ?: Weekday.getToday()
        listView?.also {
            it.requestFocusFromTouch()
            // indexOf matches the adapter's positions because both use the same list from getWeek.
            it.setSelection(Weekday.getWeek().indexOf(selected))
        }
        this.listener = listener
    }

}
