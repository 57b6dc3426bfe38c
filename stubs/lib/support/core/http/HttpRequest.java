// Stand-in for the HTTP client library's request handle (lib.support.core.http).
package lib.support.core.http;

public class HttpRequest {
    /** This client has no cancel: a request runs to its answer or its error. */
    public boolean isCanceled() {
        return false;
    }
}
