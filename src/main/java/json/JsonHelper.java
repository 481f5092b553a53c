package json;

import com.galmetia.smartclient.helper.json.JsonUtils;

/**
 * JSON form of the web requests and replies, through the app's shared Gson (JsonUtils).
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static String toJson(Object src) {
        return JsonUtils.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return JsonUtils.fromJson(json, classOfT);
    }
}
