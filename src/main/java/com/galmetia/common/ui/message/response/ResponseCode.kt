/*
 * A marker type with no members, used as ApiResponse's response code.
 */
package com.galmetia.common.ui.message.response

interface ResponseCode
