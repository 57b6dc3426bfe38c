// Stand-in for the HTTP client library's callback with the body as text (lib.support.core.http).
package lib.support.core.http;

import android.os.Looper;

public abstract class HttpResultCallback extends JsonResultCallback<String> {
    public HttpResultCallback(Looper looper) {
        super(looper, String.class);
    }
}
