/*
 * Renders general-size markers from the layout_icon_marker_default view. Each get method stores a
 * drawable in icon and a count or null in number, then makeIcon copies both into the inflated
 * views before the base class draws the bitmap. Because these fields are shared, one instance must
 * not render two icons at once. Every get method sets both fields, so nothing carries over between
 * calls.
 */
package com.galmetia.network.maputil.pin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galmetia.network.maputil.R
import com.galmetia.network.maputil.ui.CircleDrawable

/**
 * 默认地图中的Icon生成器
 */
internal open class MarkerIconGenerator(val context: Context) : RangeIconGenerator(context) {
    companion object {
        const val SMALL_MARKER_SIZE = 72
        const val SELECT_MARKER_ANCHOR_U = 0.43f
        const val SELECT_MARKER_ANCHOR_V = 0.85f
        const val UN_SELECT_MARKER_ANCHOR_U = 0.5f
        const val UN_SELECT_MARKER_ANCHOR_V = 0.5f
    }

    /**
     * The base constructor has already set container, so these lookups find the inflated child
     * views.
     */
    private val numView = container.findViewById<TextView>(R.id.num_txt)
    private val backgroundView = container.findViewById<ImageView>(R.id.background_view)
    /**
     * Drawn only when icon is null; color reads and writes its mColor.
     */
    open var background = CircleDrawable(context)
    open var icon: Drawable? = null
    open var number: Int? = null

    open val iconSize: Int = SMALL_MARKER_SIZE

    open var color: Int
        get() {
            return background.mColor
        }
        set(value) {
            background.mColor = value
        }

    /**
     * Example: batteryCount 7 sets the battery-count drawable, and makeIcon then shows "7" in
     * num_txt.
     */
    override fun getNormalIcon(batteryCount: Int): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.small_batterycount_normal)
        this.number = batteryCount
        return makeIcon()
    }

    override fun getStandardIcon(): Bitmap {
        this.icon = ContextCompat.getDrawable(
            context, R.drawable.small_normal
        )
        this.number = null
        return makeIcon()
    }

    override fun getRecommendedIcon(batteryCount: Int): Bitmap {
        this.icon = ContextCompat.getDrawable(
            context, R.drawable.small_batterycount_green
        )
        this.number = batteryCount

        return makeIcon()
    }

    override fun getChargingIcon(): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.small_charging)
        this.number = null

        return makeIcon()
    }

    override fun getUnavailableIcon(): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.small_normal_na)
        this.number = null

        return makeIcon()
    }

    @SuppressLint("InflateParams")
    override fun initContainer(context: Context): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_icon_marker_default, null)
    }

    override fun makeIcon(): Bitmap {
        this.backgroundView.setImageDrawable(this.icon ?: this.background)

        // A null number clears the text, so icons without a count never show the previous one.
        numView.text = number?.toString() ?: ""

        return super.makeIcon()
    }
}
