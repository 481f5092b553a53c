package app.log

import android.app.Application

/**
 * Logs every uncaught exception through AppLog.logCrash, then hands it on to the handler that was
 * installed before (which ends the app as usual).
 */
object ExceptionHandler {

    @JvmStatic
    fun init(application: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is CrashLogger) {
            return
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashLogger(previous))
    }

    private class CrashLogger(private val previous: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, exception: Throwable) {
            AppLog.logCrash(thread, exception)
            previous?.uncaughtException(thread, exception)
        }
    }
}
