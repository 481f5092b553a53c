package com.galmetia.shared

/**
 * True when the receiver holds a value.
 */
fun Any?.isNotNull(): Boolean = this != null
