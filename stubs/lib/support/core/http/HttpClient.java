// Stand-in for the HTTP client library (lib.support.core.http): real HTTP over HttpURLConnection.
package lib.support.core.http;

import android.os.Handler;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on background threads. When the system property qb.server is set, every request
 * goes to that base address, keeping its path and query.
 */
public class HttpClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-stub");
        t.setDaemon(true);
        return t;
    });
    private static final Gson GSON = new Gson();

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The url with the params as its query; encode URL-encodes the names and values. */
    public static String buildUrl(boolean encode, String url, RequestParams params) {
        String query = params == null ? "" : join(params.getParams(), encode);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** GET of the url with the params as its query. */
    public <T> void request(String url, RequestParams params, final JsonResultCallback<T> callback) {
        final HttpRequest request = new HttpRequest();
        send(buildUrl(true, url, params), null, callback.type, callback.handler, new Answer<T>() {
            @Override
            public void done(HttpResponse<T> response, Throwable error) {
                try {
                    if (error != null) {
                        callback.onFailure(request, error);
                    } else {
                        callback.onResponse(request, response);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    /** POST of the params as a form. */
    public <T> void post(String url, Map<?, ?> params, final HttpCallback<T> callback) {
        final HttpRequest request = new HttpRequest();
        send(url, join(params, true), callback.type, null, new Answer<T>() {
            @Override
            public void done(HttpResponse<T> response, Throwable error) {
                if (error != null) {
                    callback.onFailure(request, error);
                } else {
                    callback.onSuccess(request, response);
                }
            }
        });
    }

    private interface Answer<T> {
        void done(HttpResponse<T> response, Throwable error);
    }

    private <T> void send(final String url, final String form, final Type type, final Handler handler, final Answer<T> answer) {
        final Map<String, String> sent = new LinkedHashMap<>(headers);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse<T> response = null;
                Throwable error = null;
                try {
                    response = execute(url, form, type, sent);
                } catch (Throwable e) {
                    error = e;
                }
                final HttpResponse<T> r = response;
                final Throwable e = error;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        answer.done(r, e);
                    }
                };
                if (handler != null) {
                    handler.post(deliver);
                } else {
                    deliver.run();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> HttpResponse<T> execute(String url, String form, Type type, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? null : read(in);
            Object body = text;
            if (type != String.class) {
                body = (code >= 200 && code < 300 && text != null) ? GSON.fromJson(text, type) : null;
            }
            return new HttpResponse<>(code, (T) body);
        } finally {
            conn.disconnect();
        }
    }

    /** The url sent to the qb.server base when that property is set (common.net.http uses it too). */
    public static String route(String url) {
        String server = System.getProperty("qb.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        try {
            return server + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return server + (url.startsWith("/") ? url : "/" + url);
        }
    }

    private static String join(Map<?, ?> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<?, ?> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(String.valueOf(e.getKey()), encode)).append('=')
                    .append(encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), encode));
        }
        return sb.toString();
    }

    private static String encode(String s, boolean encode) {
        try {
            return encode ? URLEncoder.encode(s, "UTF-8") : s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
