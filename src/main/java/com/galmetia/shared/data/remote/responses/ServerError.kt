/*
 * Turns server result codes into exceptions: a factory picks a subclass for each known code, and
 * every instance keeps its code for inspection.
 */
package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

open class ServerError(val code: ResultCode): Exception() {
    companion object {
        // Maps a server result code to its specific error type
        @JvmStatic
        fun createServerError(code: ResultCode): ServerError {
            // Six listed codes get their own subclasses; any other code yields a plain
            // ServerError, and every result can still be caught as ServerError.
            return when(code) {
                ResultCode.CODE_NO_ACCOUNT -> NotValidAccount(code)
                ResultCode.CODE_PASSWORD_INCORRECT -> PasswordIncorrect(code)
                ResultCode.CODE_SCOOTER_NOT_MATCHED -> ScooterNotMatched(code)
                ResultCode.CODE_NO_AVAILABLE_SCOOTER -> NoAvailableScooter(code)
                ResultCode.CODE_FORBIDDEN_USER -> ForbiddenUser(code)
                ResultCode.CODE_INVALID_APP_VERSION -> InvalidAppVersion(code)
                else -> ServerError(code)
            }
        }
    }
}
