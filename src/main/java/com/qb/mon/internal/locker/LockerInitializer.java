/*
 * Starts the lock screen for this scene by posting, to the main thread, a LockerInstaller install
 * call on the application context. The installer is given a condition that is true while the
 * shared SceneFilter's check of sceneParams returns non-zero.
 */
package com.qb.mon.internal.locker;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.qb.mon.BaseScene;
import com.qb.mon.LockerInstaller;
import com.qb.mon.SceneFilter;

import kotlin.jvm.functions.Function0;

public class LockerInitializer extends BaseScene {
    @Override
    public String getSceneName() {
        return "";
    }

    @Override
    public void start() {
        // Posting to the main looper runs the install on the UI thread even when start is called
        // from another thread, and it runs after start returns.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        final SceneFilter filter = SceneFilter.getInstance();
                        // The cast requires the inherited context to be an Application; any other
                        // Context subclass throws ClassCastException inside the posted task.
                        new LockerInstaller(context).setCondition(new Function0<Boolean>() {
                            @Override
                            public Boolean invoke() {
                                // The filter is fetched once, but check runs on each invocation
                                // and reads sceneParams through the scene instance, so it sees the
                                // current value.
                                return filter.check(sceneParams) != 0;
                            }
                        }).install((Application) context);
                    }
                });
    }
}
