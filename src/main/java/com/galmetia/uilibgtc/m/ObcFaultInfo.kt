package com.galmetia.uilibgtc.m

import com.galmetia.uilibgtc.R

/**
 * Both its title and its message resource are used by no other subclass.
 */
class ObcFaultInfo:ObcErrorInfo(R.drawable.ic_remote_trunk, R.string.obcFaultMessage) {
}
