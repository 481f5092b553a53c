/*
 * Single-method callback that delivers one DataType value through onData.
 */
package com.galmetia.common.ui.message.view

interface DataListener <DataType> {

    fun onData(data: DataType)

}
