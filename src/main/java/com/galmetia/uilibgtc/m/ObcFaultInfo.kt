package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.ColorRes
import com.galmetia.uilibgtc.DimenRes

/**
 * Both its title and its message resource are used by no other subclass.
 */
class ObcFaultInfo:ObcErrorInfo(ColorRes.obcFaultTitle, DimenRes.obcFaultMessage) {
}
