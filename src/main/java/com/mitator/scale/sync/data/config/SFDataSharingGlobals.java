/*
 * Public static fields that hold process-wide state; the SFDataSharingLocalManager constructor
 * fills appContext with the application context.
 */
package com.mitator.scale.sync.data.config;

import android.content.Context;

import com.mitator.recognition.SFAiUpdateManager;

public class SFDataSharingGlobals {
    public static Context appContext;
    public static SFAiUpdateManager aiUpdateManager;
    public static String appAuth;
    public static String textValueTwo;
}
