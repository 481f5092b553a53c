package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

/**
 * CriticalServerError subtype that only passes its ResultCode to the parent.
 */
class ForbiddenUser constructor(code:ResultCode) : CriticalServerError(code)
