/*
 * Sealed base: each subclass fixes one title and one message resource.
 */
package com.galmetia.uilibgtc.m

sealed class ObcErrorInfo(val titleResId:Int, val messageResId:Int) {

}
