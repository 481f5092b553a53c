package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

/**
 * CriticalServerError subtype that only forwards its ResultCode to the parent.
 */
class NoAvailableScooter constructor(code:ResultCode) : CriticalServerError(code)
