/*
 * Abstract item that attaches the subtitle item layout through inflateLayout. Once the
 * ActionItemBaseView constructor has run, it applies the icon, title and subtitle that a subclass
 * passes in.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import com.galmetia.uilibgtc.R

abstract class SubtitleItemView(
        context: Context,
        attrs: AttributeSet?,
        type: ActionItemBaseView.ItemType,
        @DrawableRes resId: Int,
        defaultTitle: String,
        subtitle: String?
) : ActionItemBaseView(context, attrs, type) {

    init {
        setIconResource(resId)
        setTitle(defaultTitle)
        subtitleView.text = subtitle ?: null
    }

    override fun inflateLayout() {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.layout_item_subtitle, this, true)
    }
}
