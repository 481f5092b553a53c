/*
 * Turns a Retrofit response or a thrown error into one result holding a code, an optional body,
 * error text and a ResultCode. Success keeps the body and sets CODE_OKAY, while a failure parses
 * its error text as ErrorResponse JSON to pick the ResultCode and ServerError.
 */
package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode
import com.galmetia.shared.utils.json.GsonProvider
import retrofit2.Response

private const val TAG = "ApiResponse"

class ApiResponse<T> {
    /**
     * Stays CODE_FAIL for thrown errors and for error text that does not parse.
     */
    var resultCode=ResultCode.CODE_FAIL
    private val code: Int  // server response code or info code
    val body: T?
    private val errorMessage: String?
    lateinit var serverError:ServerError

    constructor(error: Throwable) {
        code = 500
        body = null
        errorMessage = error.message
    }

    constructor(response: Response<T>) {
        code = response.code()

        if (response.isSuccessful()) {
            body = response.body()
            errorMessage = null
            resultCode=ResultCode.CODE_OKAY
        } else {
            var message: String = response.errorBody()?.string() ?: ""

            // A blank or absent error body falls back to the HTTP status message.
            if (message.trim { it <= ' ' }.length == 0) {
                message = response.message()
            }
            try {
                val errorResponse = GsonProvider.getGson().fromJson(message, ErrorResponse::class.java)
                resultCode=ResultCode.fromCode(errorResponse.error.type)
                // serverError is only set here, so reading it after a failed parse throws.
                serverError=ServerError.createServerError(resultCode)
            } catch (ignored: Exception) {
                // body is not an ErrorResponse; keep the default result code
            }

            errorMessage = message
            body = null
        }
    }
}
