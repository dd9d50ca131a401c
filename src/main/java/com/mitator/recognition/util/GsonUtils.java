/*
 * Routes all JSON conversion through one shared Gson instance with default settings.
 */
package com.mitator.recognition.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Serializes by the given type instead of the runtime class, which keeps generic element types
     * that erasure would hide.
     */
    public static String toJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }
}
