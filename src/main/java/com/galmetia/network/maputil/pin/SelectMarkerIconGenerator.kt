/*
 * Renders map pin bitmaps for four pin states by reconfiguring one inflated view tree and passing
 * it to the inherited makeIcon(). The four view fields are looked up once and changed by every
 * getter. Each getter therefore rewrites the number text and the indicator visibility before
 * rendering, so values from the previous call never carry over.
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

open class SelectMarkerIconGenerator(context: Context) : IconGenerator(context), IGenerator {

    /**
     * These lookups run in property initializers, after the IconGenerator constructor has
     * finished, so the inherited container must already be set by then.
     */
    private val indicatorNumText = container.findViewById<TextView>(R.id.num_txt)
    private val indicatorImage = container.findViewById<ImageView>(R.id.background_view)
    private val indicatorView = container.findViewById<View>(R.id.indicatorLayout)
    private val pinView = container.findViewById<ImageView>(R.id.pin_img)

    /**
     * The layout is inflated with a null parent, so its root gets no layout params from a parent;
     * the lint warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    override fun initContainer(context: Context): View =
        LayoutInflater.from(context).inflate(R.layout.layout_select_icon_marker_default, null)

    override fun getChargingIcon(): Bitmap {
        indicatorNumText.text = ""
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_charging)
        pinView.setImageResource(R.drawable.large_normal)
        return makeIcon()
    }

    override fun getNormalIcon(count: Int): Bitmap {
        // For example, count 7 shows "7". The bubble is the two-digit variant however many digits
        // count has.
        indicatorNumText.text = count.toString()
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_2_digits)
        pinView.setImageResource(R.drawable.large_normal)
        return makeIcon()
    }

    override fun getRecommendedIcon(count: Int): Bitmap {
        indicatorNumText.text = count.toString()
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_2_digits)
        pinView.setImageResource(R.drawable.large_green)
        return makeIcon()
    }

    override fun getUnavailableIcon(): Bitmap {
        indicatorNumText.text = ""
        // GONE hides the whole indicator, so the bubble image is left as it was. Every other
        // getter sets VISIBLE again.
        indicatorView.visibility = View.GONE
        pinView.setImageResource(R.drawable.large_normal_na)
        return makeIcon()
    }

    companion object {
        const val ANCHOR_U = 0.43f
        const val ANCHOR_V = 0.85f
    }
}
