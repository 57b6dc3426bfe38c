// Stand-in for the synchronous HTTP client library (common.net.http): real HTTP over HttpURLConnection.
package common.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * execute blocks the calling thread. When the system property qb.server is set, every request
 * goes to that base address, keeping its path and query.
 */
public class HttpClient {

    public abstract static class Request {
        String url;
        int method;
        Map<String, String> headers;
        byte[] body;

        public void setUrl(String url) {
            this.url = url;
        }

        /** 1 is POST; anything else GET. */
        public void setMethod(int method) {
            this.method = method;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }
    }

    public static class DefaultRequest extends Request {
    }

    public static class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public String asString() throws IOException {
            return new String(bytes, "UTF-8");
        }
    }

    public static class Response {
        private final int code;
        private final Body body;

        Response(int code, Body body) {
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public Body getBody() {
            return body;
        }
    }

    public Response execute(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(lib.support.core.http.HttpClient.route(request.url)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (request.headers != null) {
                for (Map.Entry<String, String> h : request.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (request.method == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    if (request.body != null) {
                        out.write(request.body);
                    }
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Response(code, new Body(in == null ? new byte[0] : read(in)));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
