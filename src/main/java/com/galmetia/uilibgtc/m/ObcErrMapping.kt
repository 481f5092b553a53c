/*
 * Sealed base keeping an error type narrowed to a signed Byte.
 */
package com.galmetia.uilibgtc.m

import app.maintenance.ObcAbnormal

sealed class ObcErrMapping<ResultType>(_type:Int, private val mapping:(ObcAbnormal) -> ResultType) {
    val type:Byte = _type.toByte()
}
