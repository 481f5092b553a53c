/*
 * Renders pin bitmaps for the same four states as the select generator, but from a separate mega
 * layout and with a three-digit bubble behind counts. Its view fields are looked up once in the
 * inherited container and reused across calls. So before calling makeIcon(), every getter rewrites
 * the text and the indicator visibility, which keeps leftovers from the previous call out of the
 * bitmap.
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

class SelectMegaMarkerIconGenerator(context: Context) : IconGenerator(context), IGenerator {
    private val indicatorNumText = container.findViewById<TextView>(R.id.num_txt)
    private val indicatorImage = container.findViewById<ImageView>(R.id.background_view)
    private val indicatorView = container.findViewById<View>(R.id.indicatorLayout)
    private val pinView = container.findViewById<ImageView>(R.id.pin_img)

    /**
     * With a null parent the inflated root gets no parent layout params, and the related lint
     * warning is suppressed.
     */
    @SuppressLint("InflateParams")
    override fun initContainer(context: Context): View =
        LayoutInflater.from(context).inflate(R.layout.layout_select_icon_marker_mega, null)

    override fun getChargingIcon(): Bitmap {
        indicatorNumText.text = ""
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_charging)
        pinView.setImageResource(R.drawable.large_normal)
        return makeIcon()
    }

    override fun getNormalIcon(count: Int): Bitmap {
        indicatorNumText.text = count.toString()
        indicatorView.visibility = View.VISIBLE
        // Uses the three-digit bubble; for example, count 120 shows "120". Only this bubble
        // resource differs from the select generator's normal icon.
        indicatorImage.setImageResource(R.drawable.bubble_3_digits)
        pinView.setImageResource(R.drawable.large_normal)
        return makeIcon()
    }

    override fun getRecommendedIcon(count: Int): Bitmap {
        indicatorNumText.text = count.toString()
        indicatorView.visibility = View.VISIBLE
        indicatorImage.setImageResource(R.drawable.bubble_3_digits)
        pinView.setImageResource(R.drawable.large_green)
        return makeIcon()
    }

    override fun getUnavailableIcon(): Bitmap {
        indicatorNumText.text = ""
        // Hiding the indicator leaves indicatorImage untouched. Later getters restore VISIBLE.
        indicatorView.visibility = View.GONE
        pinView.setImageResource(R.drawable.large_normal_na)
        return makeIcon()
    }

    companion object {
        const val ANCHOR_U = 0.43f
        const val ANCHOR_V = 0.85f
    }
}
