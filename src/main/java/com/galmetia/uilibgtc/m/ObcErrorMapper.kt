package com.galmetia.uilibgtc.m

import app.maintenance.ObcAbnormal
import com.galmetia.uilibgtc.DimenRes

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

        // Entries are stored in list order, so a repeated type would replace the earlier entry.
        val _errorMappings = listOf(
            ObcErrStringRes(
                _type = 0xD0,
                mapping = { DimenRes.obcErrorD0 }
            ),
            ObcErrStringRes(
                _type = 0xD1,
                mapping = { abonrmal ->
                    when (abonrmal.errorCode.toByte()) {
                        // Under type 0xD1, codes 0x08 and 0x09 reuse the 0xDE message instead of
                        // the 0xD1 one.
                        0x08.toByte() -> DimenRes.obcErrorDE
                        0x09.toByte() -> DimenRes.obcErrorDE
                        else -> DimenRes.obcErrorD1
                    }
                }
            ),
            ObcErrStringRes(
                _type = 0xD2,
                mapping = { DimenRes.obcErrorD2 }
            ),
            ObcErrStringRes(
                _type = 0xD4,
                mapping = { DimenRes.obcErrorD4 }
            ),
            ObcErrStringRes(
                _type = 0xD5,
                mapping = { DimenRes.obcErrorD5 }
            ),
            ObcErrStringRes(
                _type = 0xD6,
                mapping = { DimenRes.obcErrorD6 }
            ),
            ObcErrStringRes(
                _type = 0xD7,
                mapping = { DimenRes.obcErrorD7 }
            ),
            ObcErrStringRes(
                _type = 0xD8,
                mapping = { DimenRes.obcErrorD8 }
            ),
            ObcErrStringRes(
                _type = 0xDA,
                mapping = { DimenRes.obcErrorDA }
            ),
            ObcErrStringRes(
                _type = 0xDB,
                mapping = { DimenRes.obcErrorDB }
            ),
            ObcErrStringRes(
                _type = 0xDC,
                mapping = { DimenRes.obcErrorDC }
            ),
            ObcErrStringRes(
                _type = 0xDE,
                mapping = { DimenRes.obcErrorDE }
            ),
            ObcErrStringRes(
                _type = 0xDF,
                mapping = { DimenRes.obcErrorDF }
            ),
            ObcErrStringRes(
                _type = 0x33,
                mapping = { obcAbnormal ->
                    when (obcAbnormal.errorCode.toByte()) {
                        // Only these two codes get their own message; any other code under 0x33
                        // falls back to obcError33.
                        0xA2.toByte() -> DimenRes.obcError33A2
                        0xA3.toByte() -> DimenRes.obcError33A3
                        else -> DimenRes.obcError33
                    }
                }
            )
        )
        _errorMappings.forEach {
            // The key is the Byte form of the type, so 0xD0 is stored under -48.
            errorMappings[it.type] = it
        }
    }

    /**
     * 將ObcAbnormal映射到對應的String資源ID，找不到映射時返回0
     */
    @JvmStatic
    fun resIdFor(obcAbnormal: ObcAbnormal): Int {

        // errorType is narrowed to Byte the same way as the keys; only its low 8 bits decide the
        // match.
        val info = errorMappings[obcAbnormal.errorType.toByte()]

        // An unmapped type returns 0 instead of throwing; defaultResId gives a fallback.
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
        // Ignores its argument; every error gets the same resource.
        return DimenRes.obcErrorDefault
    }
}
