/*
 * Loads typefaces from the app's assets at fontPathPrefix + fontName and keeps them in a table in
 * the companion, keyed by fontName only and shared by every caller, so each font is read from
 * assets once.
 */
package com.galmetia.common.ui.typeface

import android.content.Context
import android.graphics.Typeface
import java.util.Hashtable

class TypefaceCache {

    companion object Loader {

        private val cache = Hashtable<String?, Typeface>()
        private fun getCache() = cache

        fun loadTypeface(context: Context, fontName: String?, fontPathPrefix: String?): Typeface? {

            val cachedTypeface = getCache()[fontName]
            if (cachedTypeface != null) {
                return cachedTypeface
            }

            val loadedTypeface = try {
                Typeface.createFromAsset(
                    context.assets,
                    fontPathPrefix + fontName
                )
            } catch (e: Exception) {
                // A failed load caches nothing, so the next call tries the asset again.
                return null
            }

            getCache()[fontName] = loadedTypeface
            return loadedTypeface
        }

    }
}
