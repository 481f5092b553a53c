package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.ColorRes
import com.galmetia.uilibgtc.DimenRes

/**
 * Shares its message resource with ObcTempInfo; only the title differs.
 */
class ObcCellInfo:ObcErrorInfo(ColorRes.obcCellTitle, DimenRes.obcTempCellMessage) {
}
