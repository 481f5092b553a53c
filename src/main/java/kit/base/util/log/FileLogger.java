package kit.base.util.log;

import android.app.Application;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.File;
import java.io.IOException;

/**
 * Copies the app's log (the "Galmetia" logger that AppLog writes to) into a file in the app's
 * external files folder, once storage access is granted. While disabled is set, start does
 * nothing.
 */
public final class FileLogger {

    public static boolean disabled = false;

    private static FileAppender appender;

    private FileLogger() {
    }

    /**
     * Only the first call adds the file; later calls keep it.
     */
    public static synchronized void start(Application application) {
        if (disabled || appender != null) {
            return;
        }
        File dir = application.getExternalFilesDir(null);
        if (dir == null) {
            return;
        }
        try {
            appender = new FileAppender(new PatternLayout("%d{ISO8601} %-5p %m%n"),
                    new File(dir, "galmetia.log").getAbsolutePath(), true);
            Logger.getLogger("Galmetia").addAppender(appender);
        } catch (IOException e) {
            appender = null;
        }
    }
}
