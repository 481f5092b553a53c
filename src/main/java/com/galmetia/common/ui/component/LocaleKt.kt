package com.galmetia.common.ui.component

import java.util.Locale

/**
 * Compares language codes only, so every Chinese region or script matches.
 */
fun Locale.isChinese(): Boolean = language == Locale.CHINESE.language
