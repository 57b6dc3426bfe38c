// Stand-in for the JSON converter library (lib.support.core.json), handing on to gson.
package lib.support.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public class JsonConverter {
    // A stack frame is written as its text: the JDK's own fields are closed to reflection.
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(StackTraceElement.class,
                    (JsonSerializer<StackTraceElement>) (src, type, context) -> new JsonPrimitive(src.toString()))
            .create();

    public String toJson(Object value) {
        return GSON.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
