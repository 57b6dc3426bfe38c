// Stand-in for the HTTP client library's callback that parses the body into T with gson (lib.support.core.http).
package lib.support.core.http;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Answers on the given Looper (the main one when null); onFinish follows either answer. */
public abstract class JsonResultCallback<T> {
    final Handler handler;
    final Type type;

    public JsonResultCallback(Looper looper) {
        this(looper, null);
    }

    JsonResultCallback(Looper looper, Type type) {
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.type = type != null ? type : typeArgument(getClass());
    }

    public abstract void onFailure(HttpRequest request, Throwable error);

    public abstract void onResponse(HttpRequest request, HttpResponse<T> response);

    public void onFinish() {
    }

    /** The T of the caller's subclass, as in new JsonResultCallback<Foo<Bar>>(looper) {...}. */
    static Type typeArgument(Class<?> cls) {
        Type superType = cls.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        return String.class;
    }
}
