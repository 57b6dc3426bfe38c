// Stand-in for the HTTP client library's response (lib.support.core.http).
package lib.support.core.http;

public class HttpResponse<T> {
    private final int code;
    private final T body;

    HttpResponse(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
