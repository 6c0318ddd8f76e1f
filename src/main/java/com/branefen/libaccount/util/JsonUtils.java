/*
 * Serializes any object to JSON through one shared Gson instance that is reused.
 */
package com.branefen.libaccount.util;

import com.google.gson.Gson;

/**
 * JSON 工具
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
