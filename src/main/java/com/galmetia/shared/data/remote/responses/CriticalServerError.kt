/*
 * Open ServerError subtype holding a ResultCode, which the error classes here extend.
 */
package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

open class CriticalServerError(code: ResultCode) : ServerError(code)
