package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.ColorRes
import com.galmetia.uilibgtc.DimenRes

/**
 * Shares its message resource with ObcChargeInfo; only the title differs.
 */
class ObcBatteryInfo:ObcErrorInfo(ColorRes.obcBatteryTitle, DimenRes.obcBatteryChargeMessage) {
}
