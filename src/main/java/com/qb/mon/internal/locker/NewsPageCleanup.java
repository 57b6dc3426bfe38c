/*
 * Clears a news page controller's held context and view; a null controller is ignored.
 */
package com.qb.mon.internal.locker;

public class NewsPageCleanup {

    public static void release(NewsPageController controller) {
        if (controller != null) {
            controller.detach();
        }
    }
}
