/*
 * Checks only a locale's language code against Chinese, so any region or script variant also
 * counts.
 */
package com.galmetia.common.ui.component

import java.util.Locale

val Locale.isChinese: Boolean get() = language == Locale.CHINESE.language
