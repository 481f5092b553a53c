/*
 * Describes a dashboard command as type, version and payload, plus its wire encoding.
 */
package com.galmetia.shared.data.bluetooth

interface IBTDashboardCommandObject {
    val commandType: Short
    val commandVersion: Byte
    val dataBytes: ByteArray

    fun asByteArray(): ByteArray


}
