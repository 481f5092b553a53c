package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.R

/**
 * Shares its message resource with ObcCellInfo; only the title differs.
 */
class ObcTempInfo:ObcErrorInfo(R.drawable.ic_remote_security_lock, R.string.obcTempCellMessage) {
}
