package com.galmetia.network.maputil.utils

/**
 * Logging sink with four severity levels, each taking a tag and message.
 */
interface ILog {

    fun info(tag: String, message: String)
    fun debug(tag: String, message: String)
    fun waring(tag: String, message: String)
    fun error(tag: String, message: String)
}
