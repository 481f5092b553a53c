/*
 * Radio button that, when built with layout attributes, reads the fontOne and fontTwo entries of
 * the FontTextView styleable and applies one of them through TypefaceCache from the fonts/ asset
 * prefix, chosen by the default locale; setTypeFace later swaps the font by name the same way.
 */
package com.galmetia.common.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.galmetia.common.ui.R
import com.galmetia.common.ui.typeface.TypefaceCache
import java.util.Locale

class FontRadioButton : AppCompatRadioButton {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyFont(context, this, attrs)
    }

    private fun applyFont(context: Context, it: AppCompatRadioButton, attrs: AttributeSet?) {
        // Reuses the FontTextView styleable, so both widgets accept the same font attributes.
        val styles = context.obtainStyledAttributes(attrs, R.styleable.FontTextView)
        val fontOne = styles.getString(R.styleable.FontTextView_fontOne)
        val fontTwo = styles.getString(R.styleable.FontTextView_fontTwo)
        styles.recycle()

        val localeIsZh = Locale.getDefault().isChinese

        // When the locale check is true fontTwo is used, otherwise fontOne, as in FontTextView. An
        // unset attribute or a null load keeps the current typeface.
        val typeface = if (localeIsZh) {
            fontTwo?.let {
                TypefaceCache.loadTypeface(context, it, "fonts/")
            }
        } else {
            fontOne?.let {
                TypefaceCache.loadTypeface(context, it, "fonts/")
            }
        }
        typeface?.let { tf -> it.typeface = tf }
    }

    /**
     * Only delegates to the superclass, so measuring is unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Loads the named font under fonts/; when TypefaceCache returns null the current typeface
     * stays.
     */
    fun setTypeFace(font : String){
        val typeface = TypefaceCache.loadTypeface(context,font,"fonts/")
        typeface?.let {
            setTypeface(it)
        }
    }
}
