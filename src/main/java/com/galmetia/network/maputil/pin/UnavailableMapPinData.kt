package com.galmetia.network.maputil.pin

/**
 * Every field but id is fixed to 0 or false, so only id tells instances apart.
 */
class UnavailableMapPinData(id: Long) : MapPinData(id, 0, false, false, false)
