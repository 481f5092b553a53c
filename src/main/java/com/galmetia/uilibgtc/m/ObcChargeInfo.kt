/*
 * Pairs ic_remote_security_unlock with obcBatteryChargeMessage, the message ObcBatteryInfo also
 * uses.
 */
package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.R

class ObcChargeInfo:ObcErrorInfo(R.drawable.ic_remote_security_unlock, R.string.obcBatteryChargeMessage) {
}
