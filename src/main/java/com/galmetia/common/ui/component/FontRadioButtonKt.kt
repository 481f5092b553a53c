/*
 * Passes a font name on to the radio button's setTypeFace; Java callers see it under the class
 * name FontRadioButtonKt.
 */
@file:JvmName("FontRadioButtonKt")

package com.galmetia.common.ui.component

fun setFontTypeface(fontRadioButton: FontRadioButton, font: String) {
    fontRadioButton.setTypeFace(font)
}
