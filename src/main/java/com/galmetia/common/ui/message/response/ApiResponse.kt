/*
 * Holds a response's payload with optional message, error text resource and code; responseStatus
 * must be set before anyone reads it.
 */
package com.galmetia.common.ui.message.response

abstract class ApiResponse<T> {

    abstract val responseData: T?

    var responseMessage: String? = null

    var responseErrorTextResId: Int? = null

    var responseCode: ResponseCode? =
        null

    lateinit var responseStatus: ResponseStatus
}
