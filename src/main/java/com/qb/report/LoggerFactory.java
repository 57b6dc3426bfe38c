/*
 * Wraps android.util.Log: getLogger builds a new LogEngine bound to a tag and a name on each call,
 * and each warn, info or error call prefixes the name and fills the placeholders before handing
 * the text to Log under that tag.
 */
package com.qb.report;

import android.util.Log;

/**
 * Hands out one logger per tag over android.util.Log. Messages use "{}" placeholders, filled in
 * order from the arguments.
 */
public class LoggerFactory {

    public static LogEngine getLogger(String tag, String name) {
        return new LogEngine(tag, name);
    }

    public static class LogEngine {
        private final String tag;
        private final String name;

        LogEngine(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }

        /**
         * Only asks Log whether the tag is loggable at DEBUG; none of the logging methods here
         * check it.
         */
        public boolean isDebugEnabled() {
            return Log.isLoggable(tag, Log.DEBUG);
        }

        public void warn(String msg, Object... args) {
            Log.w(tag, format(msg, args));
        }

        public void info(String msg, Object... args) {
            Log.i(tag, format(msg, args));
        }

        public void error(Throwable t, String msg, Object... args) {
            Log.e(tag, format(msg, args), t);
        }

        /**
         * Each "{}" takes the next argument, left to right. For name "Net", "a {} b {}" and one
         * argument "x", the result is "Net: a x b {}": unused placeholders stay literal, extra
         * arguments are dropped, and a null message yields just "Net: ".
         */
        private String format(String msg, Object... args) {
            StringBuilder sb = new StringBuilder(name).append(": ");
            int start = 0;
            int i = 0;
            int at;
            while (msg != null && args != null && i < args.length && (at = msg.indexOf("{}", start)) >= 0) {
                sb.append(msg, start, at).append(args[i++]);
                start = at + 2;
            }
            return msg == null ? sb.toString() : sb.append(msg.substring(start)).toString();
        }
    }
}
