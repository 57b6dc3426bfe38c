// Stand-in for the HTTP client library's request parameters (lib.support.core.http).
package lib.support.core.http;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RequestParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public void put(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    /** A copy of the parameters, in the order they were put. */
    public HashMap<String, String> getParams() {
        return new LinkedHashMap<>(params);
    }
}
