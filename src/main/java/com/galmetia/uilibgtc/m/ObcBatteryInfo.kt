/*
 * Error info pairing the ic_remote_lock drawable with obcBatteryChargeMessage text.
 */
package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.R

class ObcBatteryInfo:ObcErrorInfo(R.drawable.ic_remote_lock, R.string.obcBatteryChargeMessage) {
}
