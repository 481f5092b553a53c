/*
 * Frame layout that inflates the icon-button layout into itself and shows its icon in the
 * iconImage child. The icon comes from attributes at construction or later through the two
 * setters.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.galmetia.uilibgtc.R
import com.galmetia.uilibgtc.StyleableIds

class IconButton(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.layout_icon_button, this, true)

        // Without attrs nothing here runs, so neither the background attribute nor the default
        // background is applied.
        attrs?.let {
            context.obtainStyledAttributes(attrs, StyleableIds.IconButton)?.let {
                background = (it.getDrawable(StyleableIds.IconButton_background))
                        ?: ContextCompat.getDrawable(context, R.drawable.bg_icon_button)

                // A resource id of 0 means the icon attribute is absent, which leaves the layout's
                // own image in place.
                it.getResourceId(StyleableIds.IconButton_icon, 0).takeIf { it != 0 }?.run {
                    findViewById<ImageView>(R.id.iconImage).setImageResource(this)
                }

                it.recycle()
            }

        }

    }

    /**
     * Both setters look up iconImage on each call.
     */
    fun setImageDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.iconImage).setImageDrawable(drawable)
    }

    fun setImageResource(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.iconImage).setImageResource(resId)
    }
}
