/*
 * Static event-reporting helpers: each takes a context, an event id and one or two key/value
 * pairs, and places the pairs into a new map built for that call only.
 */
package com.alsatec.galleryvault.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppStatistics {

    public static void countEvent(Context context, String id, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);

    }

    public static void countEventMul(Context context, String id, String key, String value, String key1, String value1) {
        Map<String, String> map = new HashMap<String, String>();
        // If key1 equals key, the second put replaces the first, leaving one entry that holds
        // value1.
        map.put(key, value);
        map.put(key1, value1);

    }

    public static void valueEvent(Context context, String id, String key, String value, int count) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);

    }
}
