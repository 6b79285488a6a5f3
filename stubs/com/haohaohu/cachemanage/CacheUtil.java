// Stand-in for the CacheManage library (com.haohaohu.cachemanage, not served by any registry here):
// a plain replacement written from the app's calls, not the library's code.
package com.haohaohu.cachemanage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A key-value cache of objects, kept as Gson JSON: in memory, and from init on also in the
 * application's preferences file "cache_util", so the values outlive the process.
 */
public class CacheUtil {
    private static final Gson GSON = new Gson();
    private static final Map<String, String> MEMORY = new HashMap<>();
    private static SharedPreferences sStore;

    public static synchronized void init(Context context) {
        sStore = context.getApplicationContext().getSharedPreferences("cache_util", Context.MODE_PRIVATE);
    }

    public static synchronized void put(String key, Object value) {
        String json = GSON.toJson(value);
        MEMORY.put(key, json);
        if (sStore != null) {
            sStore.edit().putString(key, json).apply();
        }
    }
}
