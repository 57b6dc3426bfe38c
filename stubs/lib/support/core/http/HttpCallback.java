// Stand-in for the HTTP client library's callback of post(...), parsing the body into T with gson (lib.support.core.http).
package lib.support.core.http;

import java.lang.reflect.Type;

public abstract class HttpCallback<T> {
    final Type type;

    /**
     * The answer always runs on the thread that ran the request, whatever mainThread says, so that
     * it comes even when the main Looper no longer runs (as after a crash on the main thread).
     */
    public HttpCallback(boolean mainThread) {
        this.type = JsonResultCallback.typeArgument(getClass());
    }

    public abstract void onFailure(HttpRequest request, Throwable error);

    public abstract void onSuccess(HttpRequest request, HttpResponse<T> response);
}
