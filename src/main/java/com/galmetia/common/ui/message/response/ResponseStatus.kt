/*
 * The four states an ApiResponse's responseStatus can hold.
 */
package com.galmetia.common.ui.message.response

enum class ResponseStatus {
    SUCCESS, FAIL, LOADING, NONE
}
