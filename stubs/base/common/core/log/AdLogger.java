// Stand-in for the ad log library (base.common.core.log), writing to android.util.Log.
package base.common.core.log;

import android.util.Log;

public class AdLogger {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
