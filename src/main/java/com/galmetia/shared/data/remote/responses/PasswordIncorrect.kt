package com.galmetia.shared.data.remote.responses

import app.api.result.ResultCode

/**
 * CriticalServerError subtype that only hands its ResultCode to the parent.
 */
class PasswordIncorrect constructor(code:ResultCode)  : CriticalServerError(code)
