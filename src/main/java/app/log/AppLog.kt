/*
 * Wraps one log4j logger in static methods for the debug, info, warn and error levels, and each
 * method first checks a shared disabled flag. Tagged variants format messages as "[tag]: msg", so
 * debugTagged("Net", "up") logs "[Net]: up". The stack-trace and crash methods turn a Throwable
 * into that same shape. The short aliases at the end only forward, so changing a long-form method
 * changes its aliases too.
 */
package app.log

import app.util.toHex
import org.apache.log4j.Logger
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter

object AppLog {
    private val logger: Logger = Logger.getLogger("Galmetia")
    /**
     * Starts false, so logging is on until setEnabled(false) is called; every logging method reads
     * it first and returns early when it is set.
     */
    private var disabled = false

    @JvmStatic
    @Throws(IOException::class)
    fun bytesToString(bytes: ByteArray): String {
        // Wraps each byte in a one-element array, passes it to toHex and appends the result, in
        // input order; an empty array gives an empty string.
        val sb = StringBuilder()
        for (b in bytes) {
            sb.append(byteArrayOf(b).toHex())
        }
        return sb.toString()
    }

    @JvmStatic
    fun debug(msg: String) {
        if (disabled) {
            return
        }
        logger.debug(msg)
    }

    @JvmStatic
    fun debugTagged(tag: String, msg: String) {
        if (disabled) {
            return
        }
        logger.debug(String.format("[%s]: %s", tag, msg))
    }

    @JvmStatic
    fun debugWithPrefix(tag: String, msgPrefix: String, msg: String) {
        // Joins the prefix and the message with " - " before tagging, so ("Net", "conn", "up")
        // logs "[Net]: conn - up".
        debugTagged(tag, "$msgPrefix - $msg")
    }

    /**
     * True only while logging is not disabled and log4j has debug enabled for this logger, so
     * callers can skip building costly messages.
     */
    @JvmStatic
    fun isDebugEnabled(): Boolean = !disabled && logger.isDebugEnabled

    // false suppresses all logging
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.disabled = !enabled
    }

    @JvmStatic
    fun error(msg: String) {
        if (disabled) {
            return
        }
        logger.error(msg)
    }

    @JvmStatic
    fun errorTagged(tag: String, msg: String) {
        if (disabled) {
            return
        }
        logger.error(String.format("[%s]: %s", tag, msg))
    }

    @JvmStatic
    fun errorWithStackTrace(tag: String, exception: Throwable) {
        if (disabled) {
            return
        }
        var msg: String
        try {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            exception.printStackTrace(pw)
            msg = String.format("[%s]: %s", tag, sw.toString())
        } catch (exc: Exception) {
            msg = String.format("[%s]: %s", tag, "error writing stacktrace...")
        }

        logger.error(msg)
    }

    @JvmStatic
    fun logCrash(thread: Thread, exception: Throwable) {
        if (disabled) {
            return
        }
        // The key carries the thread id and name and becomes the tag, giving "[<key>]: <stack
        // trace>".
        val threadKey = String.format("acmecrash:%s:%s: ", thread.id, thread.name)
        errorWithStackTrace(threadKey, exception)
    }

    @JvmStatic
    fun info(msg: String) {
        if (disabled) {
            return
        }
        logger.info(msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        if (disabled) {
            return
        }
        logger.warn(msg)
    }

    @JvmStatic
    fun warnTagged(tag: String, msg: String) {
        if (disabled) {
            return
        }
        logger.warn(String.format("[%s]: %s", tag, msg))
    }

    @JvmStatic
    fun warnThread(tag: String, thread: Thread) {
        if (disabled) {
            return
        }
        val els = thread.stackTrace
        // Logs nothing when the thread has no frames; otherwise every frame, the last one
        // included, is followed by the separator.
        if (els != null && els.isNotEmpty()) {
            val b = StringBuilder()
            for (el in els) {
                b.append(el.toString()).append("\n\t >>>>: ")
            }
            logger.warn(String.format("[%s]: %s", tag, b.toString()))
        }
    }

    // The short and tagged spellings that callers use; each hands on to the method above it.

    @JvmStatic
    fun d(msg: String) = debug(msg)

    @JvmStatic
    fun d(tag: String, msg: String) = debugTagged(tag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) = debugTagged(tag, msg)

    /**
     * Despite their names, log and tagged write at debug level.
     */
    @JvmStatic
    fun log(tag: String, msg: String) = debugTagged(tag, msg)

    @JvmStatic
    fun tagged(tag: String, msg: String) = debugTagged(tag, msg)

    @JvmStatic
    fun verbose(msg: String) = debug(msg)

    @JvmStatic
    fun e(msg: String) = error(msg)

    @JvmStatic
    fun e(tag: String, msg: String) = errorTagged(tag, msg)

    @JvmStatic
    fun exception(tag: String, exception: Throwable) = errorWithStackTrace(tag, exception)

    /**
     * Formats the message itself in the same tagged shape at info level, rather than delegating to
     * another method.
     */
    @JvmStatic
    fun info(tag: String, msg: String) {
        if (disabled) {
            return
        }
        logger.info(String.format("[%s]: %s", tag, msg))
    }

    @JvmStatic
    fun w(msg: String) = warn(msg)

    @JvmStatic
    fun warn(tag: String, msg: String) = warnTagged(tag, msg)
}
