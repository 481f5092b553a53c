package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.ColorRes
import com.galmetia.uilibgtc.DimenRes

/**
 * Shares its message resource with ObcBatteryInfo; only the title differs.
 */
class ObcChargeInfo:ObcErrorInfo(ColorRes.obcChargeTitle, DimenRes.obcBatteryChargeMessage) {
}
