/*
 * Supplies the payload bytes placed after a command's three-byte header.
 */
package com.galmetia.shared.data.bluetooth

interface IBTDashboardCommandDataObject {

    fun getAsBytes(): ByteArray

}
