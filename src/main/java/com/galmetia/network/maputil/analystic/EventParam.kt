/*
 * Sealed base pairing an analytics parameter name with its string value.
 */
package com.galmetia.network.maputil.analystic

sealed class EventParam (val paramName: String, val paramValue: String)
