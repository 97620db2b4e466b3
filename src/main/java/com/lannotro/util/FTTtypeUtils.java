/*
 * Builds a new HashMap holding one entry from the given key and value; each call returns a
 * separate map.
 */
package com.lannotro.util;

import java.util.HashMap;
import java.util.Map;

public class FTTtypeUtils {
    public static String LOG_TAG = "Util";

    public static Map<String, String> GetMap(String key, String value) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put(key, value);
        return hashMap;
    }
}
