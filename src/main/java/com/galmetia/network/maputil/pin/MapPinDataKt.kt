/*
 * Shared sentinel battery values and the inclusive distance limit for in-range pins.
 */
@file:JvmName("MapPinDataKt")

package com.galmetia.network.maputil.pin

internal const val CHARGE_BATTERY_COUNT = 0
internal const val DEF_BATTERY_UNKNOWN = -1

internal const val RULE_RANGE = 5000.0f
