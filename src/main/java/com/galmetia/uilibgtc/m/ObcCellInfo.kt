/*
 * Error info pairing ic_remote_unlock with the obcTempCellMessage string.
 */
package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.R

class ObcCellInfo:ObcErrorInfo(R.drawable.ic_remote_unlock, R.string.obcTempCellMessage) {
}
