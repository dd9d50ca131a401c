/*
 * Activates, checks and deactivates a device license by combining a remote licensing client
 * (FreshSaasClient) with native ImageProc checks of two local license files. One shared instance
 * holds the app context, auth info, callback and client. setAuthInfo must run before activation,
 * deactivation or a non-trial check, since those paths read authInfo and saasClient. Activation
 * and deactivation run on new threads guarded by a busy flag and report only through the callback.
 * Network results either write or clear the local license files, and ImageProc.check then decides
 * success.
 */
package com.mitator.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitator.auth.bean.AuthActiveDeviceResponse;
import com.mitator.auth.bean.SFAuthInfo;
import com.mitator.auth.utils.DeviceUtils;
import com.mitator.auth.utils.LogUtils;
import com.mitator.auth.utils.MobileUtils;
import com.mitator.auth.utils.NetworkUtils;
import com.mitator.auth.utils.SFUtils;
import com.mitator.check.jni.ImageProc;
import com.mitator.saas.fresh.config.FreshSaasClientConfig;
import com.mitator.saas.fresh.exception.BusinessException;
import com.mitator.saas.fresh.exception.ExceptionCode;
import com.mitator.saas.fresh.sdk.FreshSaasClient;
import com.mitator.saas.fresh.vm.AndroidDeviceVM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SFAsyncAuthManager {
    /**
     * Default server URL; setAuthInfo writes it into authInfo.authIp when that field is empty.
     */
    public static final String AUTH_IP = "https://api.auth-service.example";

    private static final Object LOCK = new Object();
    private static SFAsyncAuthManager instance;

    private Context appContext;
    private SFAuthInfo authInfo;
    private SFAsyncAuthCallback authCallback;

    private FreshSaasClient saasClient;
    /**
     * The worker threads set this to true on start and back to false in finally. While it is true,
     * activeDevice and deactivateDevice report BUSY instead of starting a thread.
     */
    private boolean busy;

    private SFAsyncAuthManager(Context context) {
        appContext = context.getApplicationContext();
        busy = false;
    }


    /**
     * Singleton
     *
     * @param context context
     * @return AuthManager
     */
    public static SFAsyncAuthManager getInstance(Context context) {
        // Stores the application context once for SFAuthErrorCode.toString, which uses it to build
        // localized messages.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = context.getApplicationContext();
        }

        // Only the first call creates the instance, so contexts passed on later calls are ignored.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SFAsyncAuthManager(context);
            }
        }
        return instance;
    }

    /**
     * Formal, non-trial activation, which requires valid authInfo.
     */
    public void activeDevice() {
        activeDevice(false);
    }

    public void checkLicense() {
        // A locally set deactivated flag short-circuits before the license number is read, so no
        // network call is made.
        if (ImageProc.isDeActivated(appContext)) {// 本地已经被反激活
            LogUtils.print("sf fresh check license deactivate");
            if (authCallback != null) {
                authCallback.onCheckFailed(SFAuthErrorCode.LICENSE_NOT_ACTIVATED);
            }
            return;
        }
        final String tmpLicenseNo = ImageProc.getLicenseNo(appContext);
        // "TRIL" is the prefix activateInternal gives generated trial numbers. Trial licenses are
        // only checked locally, on the caller's thread, and the callback fires there.
        boolean trial = !TextUtils.isEmpty(tmpLicenseNo) && tmpLicenseNo.startsWith("TRIL");
        if (trial) {// 试用版
            LogUtils.print("sf fresh check license trial");
            int checkResult = ImageProc.check(appContext);
            if (checkResult == 0) {
                if (authCallback != null) {
                    authCallback.onCheckSuccess();
                }
            } else {
                LogUtils.print("check license trial checkResult:" + checkResult);
                if (authCallback != null) {
                    authCallback.onCheckFailed(SFAuthErrorCode.LICENSE_INVALID.setMessage("Code:" + checkResult));
                }
            }
        } else {// 正式版

            // Formal licenses need a server round trip, so the check runs on a new thread and
            // callbacks arrive on that thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        checkDeactivation();
                    } catch (Exception e) {
                        LogUtils.print("sf fresh check exception:" + Log.getStackTraceString(e));
                        if (authCallback != null) {
                            authCallback.onCheckFailed(SFAuthErrorCode.LICENSE_INVALID.setMessage(e.getMessage()));
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Asks the server whether the license is in error. Any non-SUCCESS code clears the local files
     * and reports LICENSE_DEACTIVED. A SUCCESS reply or any thrown error falls through to the
     * local check, so a failed request never clears the license.
     */
    private void checkDeactivation() {
        // True only when the server returned an error code and the local license was cleared.
        boolean checkNetFinished = true;
        try {
            List<ExceptionCode> codes = new ArrayList<>();

            AndroidDeviceVM vm = new AndroidDeviceVM();
            // No activation data is needed for the check, so the info field is empty.
            fillDeviceInfo(vm, "");
            ExceptionCode checkResult = saasClient.checkLicenseError(vm);
            if (checkResult != ExceptionCode.SUCCESS) {
                codes.add(checkResult);
                LogUtils.print("check deac res:" + checkResult.getErrorInfo());
            }

            LogUtils.print("check deac res list:" + codes);
            if (!codes.isEmpty()) {
                clearLicenseFiles();
                LogUtils.print("check license end:" + codes.get(0).getCode());
            } else {
                checkNetFinished = false;
            }
        } catch (BusinessException e) {
            LogUtils.print("check deac fail1:" + e.getCode());
            // Server-side failures are treated like an unreachable server: the code falls back to
            // the local file check.
            checkNetFinished = false;
        } catch (Throwable e) {
            LogUtils.print("check deac fail2:" + e.getMessage());
            checkNetFinished = false;
        }
        if (checkNetFinished) {// 服务端返回错误,已清除本地授权
            if (authCallback != null) {
                authCallback.onCheckFailed(SFAuthErrorCode.LICENSE_DEACTIVED);
            }
        } else {// 校验本地授权文件
            // 内部存储不在之前的版本,先进行一次转移处理
            File moveToFile = new File(ImageProc.getLicenseInfoFilePathOuter(appContext));

            // If the outer license file is missing, migrate older copies: first through
            // moveV2LicenseFile, then from a fixed sdcard path if the file is still missing.
            if (!moveToFile.exists()) {
                // 先看下版本二的文件
                ImageProc.moveV2LicenseFile(appContext);
                if (!moveToFile.exists()) {
                    SFUtils.moveFile(new File("/sdcard/.mitator/a.dat"), moveToFile);
                    moveToFile.exists();
                }
            }

            // A result of 0 means the license is valid. Any other code is passed to the callback
            // as "Code:<n>".
            int checkResult = ImageProc.check(appContext);
            if (checkResult == 0) {
                if (authCallback != null) {
                    authCallback.onCheckSuccess();
                }
            } else {
                LogUtils.print("check license before move checkResult:" + checkResult);
                if (authCallback != null) {
                    authCallback.onCheckFailed(SFAuthErrorCode.LICENSE_INVALID.setMessage("Code:" + checkResult));
                }
            }
        }
    }

    /**
     * Returns the nonzero ImageProc.check code unchanged, -1 if the check or date parsing throws,
     * and otherwise the days left until expiry plus one.
     */
    public int checkRemainingGrace() {
        int checkResult;
        try {
            checkResult = ImageProc.check(appContext);
        } catch (Exception e) {
            LogUtils.print("sf auth manager check remaining exception:" + e.getMessage());
            return -1;
        }
        if (checkResult != 0) {
            return checkResult;
        }

        Date expireDate;
        long day = 0;
        try {
            int remaingGrace = getExpirationDay();
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            // The expiration day is an integer whose decimal digits are parsed as yyyyMMdd in the
            // default time zone.
            expireDate = simpleDateFormat.parse(String.valueOf(remaingGrace));
            // Converts milliseconds to days; long division truncates toward zero. An expiry 36
            // hours ahead gives 1, and one 12 hours past gives 0.
            long diff = (expireDate.getTime() - now.getTime()) / 24 / 60 / 60 / 1000;
            day = diff;
        } catch (Exception e) {
            LogUtils.print("sf auth manager check remaining exception:" + e.getMessage());
            return -1;
        }
        // The +1 counts the current day, so the 36-hours-ahead case returns 2 and the
        // 12-hours-past case returns 1.
        int remainingDay = (int) day + 1;
        return remainingDay;
    }


    /**
     * Deactivates with an empty remark.
     */
    public void deactivateDevice() {
        deactivateDevice("");
    }

    public int getExpirationDay() {
        return ImageProc.getExpirationDay(appContext);
    }

    public void setAuthCallback(SFAsyncAuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    /**
     * Equal info only swaps the reference and keeps the existing client and busy flag. New info
     * resets busy and builds a fresh client.
     */
    public void setAuthInfo(SFAuthInfo authInfo) {
        if (this.authInfo != null && this.authInfo.equals(authInfo)) {// 信息其实是一样的
            this.authInfo = authInfo;
            return;
        }
        this.authInfo = authInfo;
        busy = false;
        FreshSaasClientConfig clientConfig = new FreshSaasClientConfig();
        // This mutates the caller's SFAuthInfo object, not a copy.
        if (TextUtils.isEmpty(this.authInfo.authIp)) {
            this.authInfo.authIp = AUTH_IP;
        }
        clientConfig.setServerUrl(this.authInfo.authIp);
        clientConfig.setConnectTimeOutInSeconds(15);
        // The raw appAuth value is sent as a Basic authorization credential.
        clientConfig.setAppAuth("Basic " + this.authInfo.appAuth);

        saasClient = new FreshSaasClient(clientConfig);

        // The native layer receives only the MD5 of appAuth.
        ImageProc.setAppAuth(SFUtils.md5(authInfo.appAuth));
    }

    public void activeDevice(final boolean isTrial) {
        LogUtils.print("sf fresh activate start:" + authInfo + ", istrial:" + isTrial);
        // Trial activation skips this validation, because it generates its own license number.
        if (!isTrial && SFAuthInfo.isInvalid(authInfo)) {// 参数错误
            if (authCallback != null) {
                authCallback.onActivateFailed(SFAuthErrorCode.PARAM_ERROR);
            }
            return;
        }
        if (busy) {
            if (authCallback != null) {
                authCallback.onActivateFailed(SFAuthErrorCode.BUSY);
            }
            return;
        } else {
            // Exceptions from activateInternal become LICENSE_ACTIVATION_FAIL with the exception
            // message, and finally releases busy on every path.
            new Thread() {
                @Override
                public void run() {
                    try {
                        busy = true;
                        activateInternal(isTrial);
                    } catch (Throwable e) {
                        LogUtils.print("sf fresh activate exception:" + Log.getStackTraceString(e));
                        if (authCallback != null) {
                            authCallback.onActivateFailed(SFAuthErrorCode.LICENSE_ACTIVATION_FAIL.setMessage(e.getMessage()));
                        }
                    } finally {
                        busy = false;
                    }
                }
            }.start();
        }
    }

    /**
     * Gets activation data, builds the device record, asks the server to activate, writes the
     * returned license to both local paths, then verifies it with ImageProc.check.
     */
    private void activateInternal(boolean isTrial) {
        String setupResult = "";
        String keyNo = "";

        // 先获得激活数据
        AuthActiveDeviceResponse authActiveDeviceResponse = MobileUtils.getActiveDeviceJson(appContext, keyNo, setupResult);
        if (authActiveDeviceResponse.code != 0) {
            LogUtils.print("auth manager failed msg:" + authActiveDeviceResponse.message + ", code:" + authActiveDeviceResponse.code);
            if (authCallback != null) {
                authCallback.onActivateFailed(SFAuthErrorCode.LICENSE_ACTIVATION_FAIL.setMessage(authActiveDeviceResponse.getMessage()));
            }
        }
        AndroidDeviceVM deviceVM = new AndroidDeviceVM();
        fillDeviceInfo(deviceVM, authActiveDeviceResponse.data);
        // The store number from authInfo replaces the one fillDeviceInfo read from the local
        // license.
        deviceVM.setStoreNo(authInfo.storeNo);// force to store id

        // 试用版生成随机授权号
        if (isTrial) {
            String id = UUID.randomUUID().toString();
            // Replaces the UUID's first 4 characters with "TRIL", keeping the 36-character length
            // (4 + 32). This also overwrites authInfo.licenseNo.
            authInfo.licenseNo = "TRIL" + id.substring(4);
        }
        deviceVM.setLicenseNo(authInfo.licenseNo);
        deviceVM.setProductNo(authInfo.productNo);
        deviceVM.setProductVersion(authInfo.productVersion);

        String licenseInfoData = saasClient.activate(deviceVM, isTrial);
        // 写入授权文件
        String writeToInnerFilePath = com.mitator.check.jni.ImageProc.getLicenseInfoFilePathOuter(appContext);
        String writeToInnerDataPath = com.mitator.check.jni.ImageProc.getLicenseInfoFilePathInner(appContext);

        // The same data goes to both the outer and inner paths; clearLicenseFiles deletes both.
        SFUtils.write2File(appContext, licenseInfoData, writeToInnerFilePath);
        SFUtils.write2File(appContext, licenseInfoData, writeToInnerDataPath);
        int checkResult = com.mitator.check.jni.ImageProc.check(appContext);
        if (checkResult == 0) {
            // The deactivated flag is cleared only after the new license passes the check, so
            // checkLicense stops short-circuiting.
            ImageProc.setDeActivated(appContext, false);

            if (authCallback != null) {
                authCallback.onActivateSuccess();
            }
        } else {
            LogUtils.print("sf fresh act check result:" + checkResult);
            if (authCallback != null) {
                authCallback.onActivateFailed(SFAuthErrorCode.LICENSE_ACTIVATION_FAIL.setMessage("Code:" + checkResult));
            }
        }
        LogUtils.print("sf fresh activate end");
    }

    public void deactivateDevice(final String remark) {
        LogUtils.print("sf fresh de activate start:" + authInfo);
        // Deactivation only needs productNo and appAuth, which is less than SFAuthInfo.isInvalid
        // may require for activation.
        if (authInfo == null || TextUtils.isEmpty(authInfo.productNo) || TextUtils.isEmpty(authInfo.appAuth)) {// 参数错误
            if (authCallback != null) {
                authCallback.onDeactivateFailed(SFAuthErrorCode.PARAM_ERROR);
            }
            return;
        }
        if (busy) {
            if (authCallback != null) {
                authCallback.onDeactivateFailed(SFAuthErrorCode.BUSY);
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        busy = true;
                        deactivateWithRemark(remark);
                    } catch (Throwable e) {
                        LogUtils.print("sf fresh de activate exception:" + Log.getStackTraceString(e));
                        if (authCallback != null) {
                            authCallback.onDeactivateFailed(SFAuthErrorCode.LICENSE_DEACTIVATION_FAIL.setMessage(e.getMessage()));
                        }
                    } finally {
                        busy = false;
                    }
                }
            }.start();
        }
    }

    private void deactivateWithRemark(String remark) {
        AndroidDeviceVM vm = new AndroidDeviceVM();
        fillDeviceInfo(vm, "");
        try {
            // A failure to set the remark is logged, and deactivation still goes ahead.
            vm.setRemark(remark);
        } catch (Throwable e) {
            LogUtils.print("【Exception】sf fresh async de activate set remark failed:" + e.getMessage());
        }

        int ser = saasClient.deactivate(vm);
        LogUtils.print("sf fresh de activate res:" + ser);
        // A server result of 0 means success; local files are cleared only then.
        if (ser == 0) {
            clearLicenseFiles();
            if (authCallback != null) {
                authCallback.onDeactivateSuccess();
            }
        } else {
            if (authCallback != null) {
                authCallback.onDeactivateFailed(SFAuthErrorCode.LICENSE_DEACTIVATION_FAIL);
            }
        }
    }

    private void clearLicenseFiles() {
        // The native deactivated flag is set before the files are deleted. All three results are
        // only logged.
        int r = com.mitator.check.jni.ImageProc.setDeActivated(appContext, true);

        String deExternalFile = com.mitator.check.jni.ImageProc.getLicenseInfoFilePathInner(appContext);
        boolean r1 = SFUtils.deleteFile(new File(deExternalFile));
        String deInnerFile = com.mitator.check.jni.ImageProc.getLicenseInfoFilePathOuter(appContext);
        boolean r2 = SFUtils.deleteFile(new File(deInnerFile));
        LogUtils.print("sf fresh de activate native set:" + r + ", r1:" + r1 + ", r2:" + r2);
    }

    /**
     * Store and license numbers come from the local license through ImageProc, product fields come
     * from authInfo (so authInfo must be set), and the info field carries the given JSON. The OS
     * part records hardware and network details.
     */
    private void fillDeviceInfo(AndroidDeviceVM vm, String authDeviceJson) {
        String storeId = ImageProc.getStoreNo(appContext);
        String licenseNo = ImageProc.getLicenseNo(appContext);

        vm.setStoreNo(storeId);
        vm.setLicenseNo(licenseNo);
        vm.setProductNo(authInfo.productNo);
        vm.setInfo(authDeviceJson);
        vm.setDeviceNo(ImageProc.getDeviceTag(appContext));
        vm.setProductVersion(authInfo.productVersion);

        AndroidDeviceVM.DeviceOS os = new AndroidDeviceVM.DeviceOS();
        os.setBluetooth(DeviceUtils.getBtAddressByReflection());
        os.setMac(DeviceUtils.getMacAddress(appContext));
        // Model, manufacturer and the current local time, joined into one string.
        os.setOs(DeviceUtils.getModel() + ", " + DeviceUtils.getManufacturer() + ", time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        String sdSize = DeviceUtils.getSDTotalSize(appContext);
        os.setDisk("SDCard:" + DeviceUtils.getSdAvaliableSize(appContext) + "/" + sdSize);
        String romSize = DeviceUtils.getRomTotalSize(appContext);
        os.setMemory("Rom:" + DeviceUtils.getRomAvailableSize(appContext) + "/" + romSize);
        String ip = NetworkUtils.getIPAddress(true);
        // Falls back to getLocalIpAddress when getIPAddress(true) gives an empty or null result.
        ip = TextUtils.isEmpty(ip) ? NetworkUtils.getLocalIpAddress(appContext) : ip;
        os.setIp(ip);
        String p = String.valueOf(Runtime.getRuntime().availableProcessors());
        os.setProcessor(p);
        vm.setOs(os);
    }
}
