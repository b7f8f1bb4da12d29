/*
 * Converts objects to and from JSON with a new default Gson on each call, so no configuration or
 * state is shared between calls.
 */
package net.taltaria.lottery.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static String objectToJson(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
