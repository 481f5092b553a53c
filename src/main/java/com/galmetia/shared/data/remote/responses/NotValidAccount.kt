package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

/**
 * CriticalServerError subtype carrying nothing but the ResultCode it passes up.
 */
class NotValidAccount constructor(code:ResultCode) : CriticalServerError(code)
