/*
 * Static logging facade over one shared LogEngine; callers check isDebug before building costly
 * debug output such as serialized JSON.
 */
package com.qb.report;

public class ReportLog {

    public static LoggerFactory.LogEngine logger = LoggerFactory.getLogger("QBReport", ReportLog.class.getName());

    public static boolean isDebug() {
        return logger.isDebugEnabled();
    }

    public static void logWarn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public static void logInfo(String msg, Object... args) {
        logger.info(msg, args);
    }

    public static void logError(Throwable t, String msg, Object... args) {
        logger.error(t, msg, args);
    }

}
