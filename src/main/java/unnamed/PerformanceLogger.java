/*
 * Wraps a java.util.logging Logger named "AnnotationTable" for messages and timings; a caller
 * takes startTimer() before an operation and passes that value to logElapsed after it.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/* Logs messages, and the time an operation took when it was slower than expected. */

public class PerformanceLogger {

    private static final Logger logger = Logger.getLogger("AnnotationTable");

    private PerformanceLogger() {
    }

    public static long startTimer() {
        return System.currentTimeMillis();
    }

    public static void logElapsed(long startTime, long minimumToLog, String operation) {
        long elapsed = System.currentTimeMillis() - startTime;
        // With a minimum of 500, an operation that took 1000 ms logs "1000 ms " plus its name,
        // while one that took 300 ms logs nothing.
        if (elapsed >= minimumToLog) {
            logger.info(elapsed + " ms " + operation);
        }
    }

    public static void log(String message) {
        logger.fine(message);
    }

    public static void warning(String message) {
        logger.warning(message);
    }

    public static void logError(String message) {
        logger.log(Level.SEVERE, message);
    }
}
