package com.mitator.auth;

import android.content.Context;

/**
 * The application context of the licence manager.
 */
class AuthContextHolder {
    static Context appContext;
}
