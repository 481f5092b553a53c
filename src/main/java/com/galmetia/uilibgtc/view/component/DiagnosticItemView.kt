/*
 * Diagnostic item: configures SubtitleItemView with the DIAGNOSTIC type, the diagnostics icon, and
 * a title and subtitle read from string resources.
 */
package com.galmetia.uilibgtc.view.component

import android.content.Context
import android.util.AttributeSet
import com.galmetia.uilibgtc.R

@Suppress("unused")
class DiagnosticItemView(
        context: Context,
        attrs: AttributeSet? = null
) : SubtitleItemView(
        context,
        attrs,
        ActionItemBaseView.ItemType.DIAGNOSTIC,
        R.drawable.ic_item_diagnostics,
        context.getString(R.string.i_diagnostic_title),
        context.getString(R.string.i_diagnostic_subtitle)
)
