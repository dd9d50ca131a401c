/*
 * Holds an app authorization string set by the host and turns the recognition manager's license
 * check into an integer code, which the camera wrappers compare against zero.
 */
package com.mitator.cameralibrary.camera.controller;

import android.content.Context;
import android.text.TextUtils;

import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFErrorCode;

public class SFCameraAuth {
    private static String appAuth;

    public SFCameraAuth() {
    }

    /**
     * An empty or null auth is ignored and leaves any earlier value in place; only the first five
     * characters are logged.
     */
    public static void setAppAuth(String auth) {
        if (TextUtils.isEmpty(auth)) {
            SFCameraMethods.printLogI("sf camera-ct set app auth is empty");
        } else {
            appAuth = auth;
            SFCameraMethods.printLogI("sf camera-ct set app auth:" + auth.substring(0, 5));
        }
    }

    /**
     * Returns 0 on success and a negative code otherwise: -6002 when no auth is set, -1002
     * expired, -1001 invalid, -1007 for both not activated and deactivated, -1006 for any other
     * code, and -6009 when the check throws an Exception. For example, a LICENSE_DEACTIVED result
     * gives -1007, which openCamera reports as a failed open.
     */
    static int checkCameraLicense(Context context) {
        if (TextUtils.isEmpty(appAuth)) {
            SFCameraMethods.printLogI("sf camera-ct check camera, app auth is empty");
            return -6002;
        } else {
            try {
                SFAiFreshManager sfAiFreshManager = SFAiFreshManager.getInstance(context);
                sfAiFreshManager.setAppAuth(appAuth);
                SFErrorCode res = sfAiFreshManager.checkLicense();
                if (res == SFErrorCode.SUCCESS) {
                    return 0;
                } else {
                    LogUtils.print("sf camera-ct code:" + res);
                    if (res == SFErrorCode.LICENSE_EXPIRED) {
                        return -1002;
                    } else if (res == SFErrorCode.LICENSE_INVALID) {
                        return -1001;
                    } else if (res == SFErrorCode.LICENSE_NOT_ACTIVATED) {
                        return -1007;
                    } else if (res == SFErrorCode.LICENSE_DEACTIVED) {
                        return -1007;
                    } else {
                        return -1006;
                    }
                }
            } catch (NoClassDefFoundError e) {
                LogUtils.print("sf camera-ct mgr inner exception1:" + e.getMessage());
                // A missing class is an Error, not an Exception, so it is caught separately and
                // rethrown unchecked with its message, reaching the caller of openCamera.
                throw new RuntimeException("缺少依赖库:" + e.getMessage());
            } catch (Exception e) {
                LogUtils.print("sf camera-ct mgr inner exception2:" + e.getMessage());
                return -6009;
            }
        }
    }
}
