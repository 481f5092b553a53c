/*
 * Renders pin bitmaps for four pin states from a Christmas layout, with seasonal pin images for
 * the charging, normal and recommended states. One set of views from the inherited container is
 * reused across calls. Each getter resets the number text and the indicator visibility, swaps the
 * images, then returns the result of the inherited makeIcon().
 */
package com.galmetia.network.maputil.pin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galmetia.network.maputil.R

open class XmasMarkerIconGenerator(context: Context) : IconGenerator(context), IGenerator {

    /**
     * Looked up while the instance is constructed, after the IconGenerator constructor has run.
     */
    private val indicatorNumText = container.findViewById<TextView>(R.id.num_txt)
    private val indicatorImage = container.findViewById<ImageView>(R.id.background_view)
    private val indicatorView = container.findViewById<View>(R.id.indicatorLayout)
    private val pinView = container.findViewById<ImageView>(R.id.pin_img)

    @SuppressLint("InflateParams")
    override fun initContainer(context: Context): View =
        LayoutInflater.from(context).inflate(R.layout.layout_select_icon_marker_christmas, null)

    override fun getChargingIcon(): Bitmap {
        indicatorNumText.text = ""
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_charging)
        // With the text empty, only the charging bubble shows, over the seasonal normal pin.
        pinView.setImageResource(R.drawable.large_normal_xmas)
        return makeIcon()
    }

    override fun getNormalIcon(count: Int): Bitmap {
        indicatorNumText.text = count.toString()
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_2_digits)
        pinView.setImageResource(R.drawable.large_normal_xmas)
        return makeIcon()
    }

    override fun getRecommendedIcon(count: Int): Bitmap {
        indicatorNumText.text = count.toString()
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_2_digits)
        pinView.setImageResource(R.drawable.large_green_xmas)
        return makeIcon()
    }

    override fun getUnavailableIcon(): Bitmap {
        indicatorNumText.text = ""
        indicatorView.visibility = View.GONE
        // This state uses the same non-seasonal unavailable pin as the other generators.
        pinView.setImageResource(R.drawable.large_normal_na)
        return makeIcon()
    }

    companion object {
        const val ANCHOR_U = 0.43f
        const val ANCHOR_V = 0.85f
    }
}
