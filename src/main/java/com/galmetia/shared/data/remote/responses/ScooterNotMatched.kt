/*
 * Error type that createServerError produces for CODE_SCOOTER_NOT_MATCHED, extending
 * CriticalServerError.
 */
package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

class ScooterNotMatched(code: ResultCode): CriticalServerError(code)
