// Stand-in for the time utility library (net.common.util).
package net.common.util;

public class TimeUtils {
    public static class Expiry {
        /** True once more than millis have gone by since start (both in ms). */
        public static boolean hasPassed(long start, long millis) {
            return System.currentTimeMillis() - start > millis;
        }
    }
}
