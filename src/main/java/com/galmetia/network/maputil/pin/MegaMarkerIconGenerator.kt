/*
 * Mega-size counterpart of MarkerIconGenerator. It has the same fields and the same
 * set-then-render flow through makeIcon, but it inflates layout_icon_marker_mega and uses the
 * super_ drawables. It is a separate class, not a subclass, so a change to one rendering path must
 * be repeated in the other.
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

internal open class MegaMarkerIconGenerator(val context: Context) : RangeIconGenerator(context) {
    companion object {
        const val SMALL_MARKER_SIZE = 72
        const val SELECT_MARKER_ANCHOR_U = 0.43f
        const val SELECT_MARKER_ANCHOR_V = 0.85f
        const val UN_SELECT_MARKER_ANCHOR_U = 0.5f
        const val UN_SELECT_MARKER_ANCHOR_V = 0.5f
    }

    /**
     * The base constructor has already filled container, so these child views exist here.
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
     * Example: batteryCount 12 sets the mega battery-count drawable, and makeIcon then shows "12".
     */
    override fun getNormalIcon(batteryCount: Int): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.super_batterycount_normal)
        this.number = batteryCount

        return makeIcon()
    }

    override fun getStandardIcon(): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.super_normal)
        this.number = null

        return makeIcon()
    }

    override fun getUnavailableIcon(): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.super_normal_na)
        this.number = null

        return makeIcon()
    }

    override fun getRecommendedIcon(batteryCount: Int): Bitmap {
        this.icon =
            ContextCompat.getDrawable(context, R.drawable.super_batterycount_green)
        this.number = batteryCount

        return makeIcon()
    }

    override fun getChargingIcon(): Bitmap {
        this.icon = ContextCompat.getDrawable(context, R.drawable.super_charging)
        this.number = null

        return makeIcon()
    }


    @SuppressLint("InflateParams")
    override fun initContainer(context: Context): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_icon_marker_mega, null)
    }

    override fun makeIcon(): Bitmap {
        this.backgroundView.setImageDrawable(this.icon ?: this.background)

        // A null number clears the text, so count-free icons never show a leftover value.
        numView.text = number?.toString() ?: ""

        return super.makeIcon()
    }

}
