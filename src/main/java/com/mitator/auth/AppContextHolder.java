package com.mitator.auth;

import android.content.Context;

/**
 * The application context that error codes use for their localized text.
 */
public class AppContextHolder {
    public static Context context;
}
