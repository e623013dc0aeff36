package com.torbelia.poetry.helper;

import org.json.JSONArray;

/**
 * Emptiness checks for service responses.
 */
public class InputHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }
}
