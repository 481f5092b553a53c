/*
 * Builds a byte-keyed table of ObcErrStringRes entries once, when the object is first used, and
 * answers lookups from it. resIdFor narrows the abnormal's errorType to a byte and finds the
 * matching entry. It then runs that entry's lambda, which may also check errorCode. A type with no
 * entry yields 0. defaultResId gives a fixed fallback message.
 */
package com.galmetia.uilibgtc.m

import app.maintenance.ObcAbnormal
import com.galmetia.uilibgtc.R

/**
 * OBC錯誤映射器，負責將ObcAbnormal映射到對應的String資源ID
 */
object ObcErrorMapper {
    /**
     * 錯誤映射
     */




    private val errorMappings: HashMap<Byte, ObcErrStringRes>

    init {
        errorMappings = HashMap()

        val _errorMappings = listOf(
            ObcErrStringRes(
                _type = 0xD0,
                mapping = { R.string.obcErrorD0 }
            ),
            ObcErrStringRes(
                _type = 0xD1,
                mapping = { abonrmal ->
                    when (abonrmal.errorCode.toByte()) {
                        // Within type 0xD1, error codes 0x08 and 0x09 share the 0xDE message; any
                        // other code gets the 0xD1 message.
                        0x08.toByte() -> R.string.obcErrorDE
                        0x09.toByte() -> R.string.obcErrorDE
                        else -> R.string.obcErrorD1
                    }
                }
            ),
            ObcErrStringRes(
                _type = 0xD2,
                mapping = { R.string.obcErrorD2 }
            ),
            ObcErrStringRes(
                _type = 0xD4,
                mapping = { R.string.obcErrorD4 }
            ),
            ObcErrStringRes(
                _type = 0xD5,
                mapping = { R.string.obcErrorD5 }
            ),
            ObcErrStringRes(
                _type = 0xD6,
                mapping = { R.string.obcErrorD6 }
            ),
            ObcErrStringRes(
                _type = 0xD7,
                mapping = { R.string.obcErrorD7 }
            ),
            ObcErrStringRes(
                _type = 0xD8,
                mapping = { R.string.obcErrorD8 }
            ),
            ObcErrStringRes(
                _type = 0xDA,
                mapping = { R.string.obcErrorDA }
            ),
            ObcErrStringRes(
                _type = 0xDB,
                mapping = { R.string.obcErrorDB }
            ),
            ObcErrStringRes(
                _type = 0xDC,
                mapping = { R.string.obcErrorDC }
            ),
            ObcErrStringRes(
                _type = 0xDE,
                mapping = { R.string.obcErrorDE }
            ),
            ObcErrStringRes(
                _type = 0xDF,
                mapping = { R.string.obcErrorDF }
            ),
            ObcErrStringRes(
                _type = 0x33,
                mapping = { obcAbnormal ->
                    when (obcAbnormal.errorCode.toByte()) {
                        // 0xA2.toByte() is -94, which matches how errorCode is narrowed above; any
                        // other code falls back to obcError33.
                        0xA2.toByte() -> R.string.obcError33A2
                        0xA3.toByte() -> R.string.obcError33A3
                        else -> R.string.obcError33
                    }
                }
            )
        )
        // Every type in the list is distinct; a repeated type would replace the earlier entry
        // without any error.
        _errorMappings.forEach {
            errorMappings[it.type] = it
        }
    }

    /**
     * 將ObcAbnormal映射到對應的String資源ID，找不到映射時返回0
     */
    @JvmStatic
    fun resIdFor(obcAbnormal: ObcAbnormal): Int {

        // Keys were stored as _type.toByte(), so both sides compare as signed bytes: 0xD0 is
        // stored and looked up as -48.
        val info = errorMappings[obcAbnormal.errorType.toByte()]

        // 0 marks "no mapping", which a caller can replace with defaultResId.
        return if (info != null)
            info.mapping(obcAbnormal)
        else
            0
    }

    /**
     * 獲取預設錯誤資源ID
     */
    @JvmStatic
    fun defaultResId(obcAbnormal: ObcAbnormal): Int {
        // Returns the same resource for any argument.
        return R.string.obcErrorDefault
    }
}
