/*
 * Keeps one shared instance over the application's private sf_store_info preferences;
 * saveStoreName writes under store_name asynchronously through apply.
 */
package com.mitator.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The store name of the licence, as the licence server last gave it.
 */
public class StoreInfoCache {
    private static StoreInfoCache instance;
    private final SharedPreferences prefs;

    private StoreInfoCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sf_store_info", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized StoreInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new StoreInfoCache(context);
        }
        return instance;
    }

    public void saveStoreName(String storeName) {
        prefs.edit().putString("store_name", storeName).apply();
    }
}
