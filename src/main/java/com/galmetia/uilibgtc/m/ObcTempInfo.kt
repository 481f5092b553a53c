package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.ColorRes
import com.galmetia.uilibgtc.DimenRes

/**
 * Shares its message resource with ObcCellInfo; only the title differs.
 */
class ObcTempInfo:ObcErrorInfo(ColorRes.obcTempTitle, DimenRes.obcTempCellMessage) {
}
