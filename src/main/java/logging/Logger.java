/*
 * Each method forwards straight to AppLog and adds nothing, so a name only chooses a level. The
 * debug-like names, including v, verbose and trace, all land at debug, notice lands at info, and
 * recordError lands at error. One-argument forms use AppLog's untagged call and two-argument forms
 * use its tagged one.
 */
package logging;

import app.log.AppLog;

/**
 * Static logging facade of the app: every call hands on to {@link AppLog}, so AppLog's format
 * ("[tag]: msg") and its disabled switch apply. The short names (d/i/w/e/v) and the older names
 * (log, notice, trace, logMessage ...) are the spellings the callers use.
 */
public final class Logger {

    private Logger() {
    }

    public static boolean isDebugEnabled() {
        // The answer comes from AppLog on each call, so a change to AppLog's switch shows up at
        // once.
        return AppLog.isDebugEnabled();
    }

    public static void log(String msg) {
        AppLog.debug(msg);
    }

    public static void log(String tag, String msg) {
        AppLog.debugTagged(tag, msg);
    }

    public static void logMessage(String msg) {
        AppLog.debug(msg);
    }

    public static void logWithTag(String tag, String msg) {
        AppLog.debugTagged(tag, msg);
    }

    public static void debug(String msg) {
        AppLog.debug(msg);
    }

    public static void debug(String tag, String msg) {
        AppLog.debugTagged(tag, msg);
    }

    public static void d(String msg) {
        AppLog.debug(msg);
    }

    public static void d(String tag, String msg) {
        AppLog.debugTagged(tag, msg);
    }

    /**
     * v is verbose in name only: it logs at debug, the same as d.
     */
    public static void v(String msg) {
        AppLog.debug(msg);
    }

    public static void verbose(String tag, String msg) {
        AppLog.debugTagged(tag, msg);
    }

    /**
     * trace also logs at debug, so no level below debug can be reached through this facade.
     */
    public static void trace(String tag, String msg) {
        AppLog.debugTagged(tag, msg);
    }

    public static void info(String msg) {
        AppLog.info(msg);
    }

    public static void info(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void i(String msg) {
        AppLog.info(msg);
    }

    public static void i(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    /**
     * notice is an info-level call, not a level of its own.
     */
    public static void notice(String msg) {
        AppLog.info(msg);
    }

    public static void notice(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public static void warn(String msg) {
        AppLog.warn(msg);
    }

    public static void warn(String tag, String msg) {
        AppLog.warnTagged(tag, msg);
    }

    /**
     * warning and w make the same tagged warn call, and the one-argument warn is the only untagged
     * warn.
     */
    public static void warning(String tag, String msg) {
        AppLog.warnTagged(tag, msg);
    }

    public static void w(String tag, String msg) {
        AppLog.warnTagged(tag, msg);
    }

    public static void error(String msg) {
        AppLog.error(msg);
    }

    public static void error(String tag, String msg) {
        AppLog.errorTagged(tag, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        AppLog.errorTagged(tag, msg);
    }

    public static void e(String msg) {
        AppLog.error(msg);
    }

    /**
     * recordError only writes an error line through AppLog and keeps no record of its own.
     */
    public static void recordError(String msg) {
        AppLog.error(msg);
    }

    /**
     * This is the only call that takes a Throwable, and AppLog.errorWithStackTrace gets the
     * exception itself, not just its message.
     */
    public static void exception(String tag, Throwable exception) {
        AppLog.errorWithStackTrace(tag, exception);
    }
}
