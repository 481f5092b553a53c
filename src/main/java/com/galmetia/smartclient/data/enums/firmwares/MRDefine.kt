/*
 * Describes an MR firmware definition whose version code is parsed once from the given version
 * string.
 */
package com.galmetia.smartclient.data.enums.firmwares

import com.galmetia.smartclient.data.firmwares.VersionCode
import firmware.FirmwareDefinition

class MRDefine(version: String) : FirmwareDefinition {

   override val versionCode: VersionCode = VersionCode.getFromString(version)
}
