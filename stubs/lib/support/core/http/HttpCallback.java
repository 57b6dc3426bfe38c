// Stand-in for the HTTP client library's callback of post(...), parsing the body into T with gson (lib.support.core.http).
package lib.support.core.http;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Type;

public abstract class HttpCallback<T> {
    final Handler handler;
    final Type type;

    /** mainThread: answer on the main Looper; else on the thread that ran the request. */
    public HttpCallback(boolean mainThread) {
        this.handler = mainThread ? new Handler(Looper.getMainLooper()) : null;
        this.type = JsonResultCallback.typeArgument(getClass());
    }

    public abstract void onFailure(HttpRequest request, Throwable error);

    public abstract void onSuccess(HttpRequest request, HttpResponse<T> response);
}
