/*
 * Text view that at construction reads the fontOne and fontTwo attributes, then loads fontTwo
 * through TypefaceCache from the fonts/ asset prefix when the default locale passes the isChinese
 * check, and fontOne otherwise.
 */
package com.galmetia.common.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.galmetia.common.ui.R
import com.galmetia.common.ui.typeface.TypefaceCache
import java.util.Locale

class FontTextView : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont(context, this, attrs)
    }

    private fun applyFont(context: Context, it: AppCompatTextView, attrs: AttributeSet?) {
        val styles = context.obtainStyledAttributes(attrs, R.styleable.FontTextView)
        val fontOne = styles.getString(R.styleable.FontTextView_fontOne)
        val fontTwo = styles.getString(R.styleable.FontTextView_fontTwo)
        // The typed array is recycled once both strings are read, before any font is loaded.
        styles.recycle()

        val localeIsZh = Locale.getDefault().isChinese

        val typeface = if (localeIsZh) {
            fontTwo?.let {
                TypefaceCache.loadTypeface(context, it, "fonts/")
            }
        } else {
            fontOne?.let {
                TypefaceCache.loadTypeface(context, it, "fonts/")
            }
        }
        // Assigns only when a typeface was produced, so a view without the attribute keeps its
        // default font.
        typeface?.let { tf -> it.typeface = tf }
    }
}
