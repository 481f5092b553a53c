/*
 * Holds an event name, action URL and image URL, defaulting to empty strings.
 */
package com.galmetia.smartclient.webapi.dtos

data class GnFirstEventData(val eventName: String? = "", val actionUrl: String = "", val imageUrl: String? = "")
