package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

/**
 * CriticalServerError subtype adding nothing beyond the ResultCode it passes up.
 */
class InvalidAppVersion constructor(code:ResultCode) : CriticalServerError(code)
