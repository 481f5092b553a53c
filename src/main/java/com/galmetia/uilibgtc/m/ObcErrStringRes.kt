/*
 * Data entry pairing an error type with a string-choosing lambda.
 */
package com.galmetia.uilibgtc.m

import app.maintenance.ObcAbnormal

data class ObcErrStringRes(private val _type:Int, val mapping:(ObcAbnormal) -> Int):
    ObcErrMapping<Int>(_type, mapping)
