/*
 * Checks the logging facade by attaching an in-memory appender to the log4j logger named
 * "Galmetia" before each test and removing it after, so each test reads what reached log4j as
 * "LEVEL message" strings in call order. The tests expect tagged calls to arrive as "[tag]:
 * message" at the matching level, the AppLog switch to silence every call, and bytes to print as
 * hex.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.log.AppLog;

public class LoggerTest {
    private final List<String> lines = new ArrayList<>();
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            // The level prints as DEBUG, INFO, WARN or ERROR, so a warning tagged "Net" becomes
            // "WARN [Net]: slow".
            lines.add(event.getLevel() + " " + event.getRenderedMessage());
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            // The appender builds its own text, so log4j need not give it a layout.
            return false;
        }
    };

    @Before
    public void attach() {
        org.apache.log4j.Logger.getLogger("Galmetia").addAppender(appender);
    }

    @After
    public void detach() {
        // The switch is set through a static call, so without this a later test could run with
        // logging still off.
        AppLog.setEnabled(true);
        org.apache.log4j.Logger.getLogger("Galmetia").removeAppender(appender);
    }

    @Test
    public void taggedCallsReachAppLogAsTagThenMessageAtTheirLevel() {
        Logger.log("Net", "up");
        Logger.info("Net", "ok");
        Logger.warning("Net", "slow");
        Logger.error("down");
        Logger.exception("Net", new IllegalStateException("boom"));

        assertEquals("DEBUG [Net]: up", lines.get(0));
        assertEquals("INFO [Net]: ok", lines.get(1));
        assertEquals("WARN [Net]: slow", lines.get(2));
        // An untagged call has no "[tag]: " prefix, only the level and message.
        assertEquals("ERROR down", lines.get(3));
        // Only the start is checked, so whatever follows the exception's class and message does
        // not affect the test.
        assertTrue(lines.get(4), lines.get(4).startsWith("ERROR [Net]: java.lang.IllegalStateException: boom"));
    }

    @Test
    public void theDisabledSwitchSilencesEveryLevel() {
        AppLog.setEnabled(false);
        Logger.debug("Net", "up");
        Logger.notice("Net", "ok");
        Logger.e("down");

        assertEquals(0, lines.size());
        assertEquals(false, Logger.isDebugEnabled());
    }

    @Test
    public void bytesAreLoggedAsTwoHexDigitsEach() throws Exception {
        // 10 gives "0a", padded to two digits, and -1 gives "ff", its unsigned value 255, not
        // "-1".
        assertEquals("0aff", AppLog.bytesToString(new byte[]{10, -1}));
    }
}
