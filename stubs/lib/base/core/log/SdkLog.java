// Stand-in for the SDK log library (lib.base.core.log), writing to android.util.Log.
package lib.base.core.log;

import android.util.Log;

public class SdkLog {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
