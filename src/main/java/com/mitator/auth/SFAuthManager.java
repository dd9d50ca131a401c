/*
 * Manages a device's license lifecycle against a remote licensing service and a native library
 * that stores and checks the license locally. One shared instance is configured through
 * setAuthInfo, which builds the service client. Activation, deactivation, license checking and
 * store-number syncing all go through that client and the native calls. Activation sends a device
 * description, writes the returned license text to two local paths, then asks the native check to
 * validate it. Deactivation, and any non-success result from the background server check, set a
 * native deactivated flag and delete both files. setAuthInfo must run before any call that uses
 * the client or authInfo.
 */
package com.mitator.auth;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.mitator.auth.bean.AuthActiveDeviceResponse;
import com.mitator.auth.bean.SFAuthInfo;
import com.mitator.auth.utils.DeviceUtils;
import com.mitator.auth.utils.LogUtils;
import com.mitator.auth.utils.MobileUtils;
import com.mitator.auth.utils.NetworkUtils;
import com.mitator.auth.utils.SFUtils;
import com.mitator.auth.utils.StoreInfoCache;
import com.mitator.check.jni.ImageProc;
import com.mitator.saas.fresh.config.FreshSaasClientConfig;
import com.mitator.saas.fresh.exception.ExceptionCode;
import com.mitator.saas.fresh.response.LicenseNoBean;
import com.mitator.saas.fresh.sdk.FreshSaasClient;
import com.mitator.saas.fresh.vm.AndroidDeviceVM;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SFAuthManager {
    public static final String AUTH_IP = "https://api.auth-vendor.example";
    /**
     * Package-private and null until setAuthInfo first builds it; it is rebuilt only when the auth
     * info changes.
     */
    FreshSaasClient saasClient;
    private Context appContext;
    /**
     * Holds the caller's object itself, so defaulting authIp in setAuthInfo also changes the
     * caller's copy.
     */
    private SFAuthInfo authInfo;
    private static SFAuthManager instance;
    private static final Object instanceLock = new Object();

    static {
        Charset.forName("UTF-8");
    }

    private SFAuthManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The holder's context is set once, outside the lock, from the first caller. The instance is
     * created under instanceLock, so concurrent first calls still share one object. Contexts
     * passed on later calls are ignored.
     */
    public static SFAuthManager getInstance(Context context) {
        if (AuthContextHolder.appContext == null) {
            AuthContextHolder.appContext = context.getApplicationContext();
        }

        synchronized (instanceLock) {
            if (instance == null) {
                instance = new SFAuthManager(context);
            }
            return instance;
        }
    }

    /**
     * 设置授权信息
     *
     * @param authInfo 授权必要信息
     */
    public void setAuthInfo(SFAuthInfo authInfo) {
        // Rebuilds the client only when the info is new or not equal to the current one. An equal
        // object just replaces the stored reference and keeps the existing client.
        if (this.authInfo == null || !this.authInfo.equals(authInfo)) {
            this.authInfo = authInfo;
            FreshSaasClientConfig config = new FreshSaasClientConfig();
            // An empty server address falls back to the built-in default, written back into
            // authInfo.
            if (TextUtils.isEmpty(this.authInfo.authIp)) {
                this.authInfo.authIp = AUTH_IP;
            }
            config.setServerUrl(this.authInfo.authIp);
            config.setConnectTimeOutInSeconds(15);
            config.setAppAuth("Basic " + this.authInfo.appAuth);
            saasClient = new FreshSaasClient(config);
            ImageProc.setAppAuth(SFUtils.md5(authInfo.appAuth));
        } else {
            this.authInfo = authInfo;
        }
    }

    /**
     * 激活设备
     *
     * @return 激活结果
     */
    public SFAuthErrorCode activeDevice() {
        return activeDevice(false);
    }

    /**
     * 激活设备
     *
     * @param isTrial 是否是为了试用
     * @return 激活结果
     */
    public SFAuthErrorCode activeDevice(boolean isTrial) {
        LogUtils.print("sf fresh activate start:" + authInfo + ", istrial:" + isTrial);
        // Trial activation skips the validity check, because activateLicense generates its own
        // license number for trials.
        if (!isTrial && SFAuthInfo.isInvalid(authInfo)) {
            return SFAuthErrorCode.PARAM_ERROR;
        }
        try {
            // Any exception from the service or file writes becomes LICENSE_ACTIVATION_FAIL
            // carrying the exception message, so callers never see a throw.
            return activateLicense(isTrial);
        } catch (Exception e) {
            LogUtils.print("activate dev exception:" + e.getMessage());
            return SFAuthErrorCode.LICENSE_ACTIVATION_FAIL.setMessage(e.getMessage());
        }
    }

    /**
     * 反激活，不加remark字段
     *
     * @return 反激活结果
     */
    public SFAuthErrorCode deactivateDevice() {
        return deactivateDevice("");
    }

    /**
     * 反激活，通过 device no + license no
     *
     * @param remark 设备备注
     * @return 反激活结果
     */
    public SFAuthErrorCode deactivateDevice(String remark) {
        LogUtils.print("sf fresh de activate remark start:" + authInfo);
        // Deactivation needs only productNo and appAuth, not the full validity test used by
        // activation.
        if (authInfo == null || TextUtils.isEmpty(authInfo.productNo) || TextUtils.isEmpty(authInfo.appAuth)) {
            return SFAuthErrorCode.PARAM_ERROR;
        }
        try {
            return deactivateLicense(remark);
        } catch (Exception e) {
            LogUtils.print("activate deact exception:" + e.getMessage());
            return SFAuthErrorCode.LICENSE_DEACTIVATION_FAIL.setMessage(e.getMessage());
        }
    }

    /**
     * 设备 check license
     *
     * @return check 结果
     */
    public SFAuthErrorCode checkLicense() {
        // The order matters. The native deactivated flag wins first; trial licenses are checked
        // only locally; every other license goes through the server check in verifyLicenseStatus.
        if (ImageProc.isDeActivated(appContext)) {
            LogUtils.print("sf fresh check license deactivate");
            return SFAuthErrorCode.LICENSE_NOT_ACTIVATED;
        }
        String localLicenseNo = ImageProc.getLicenseNo(appContext);
        // Trial numbers are made in activateLicense as "TRIL-" plus part of a UUID, so this prefix
        // test identifies them.
        if (!TextUtils.isEmpty(localLicenseNo) && localLicenseNo.startsWith("TRIL")) {
            LogUtils.print("sf fresh check license trial");
            int checkResult = ImageProc.check(appContext);
            if (checkResult == 0)
                return SFAuthErrorCode.SUCCESS;
            else {
                LogUtils.print("check license trial checkResult:" + checkResult);
                return SFAuthErrorCode.convertCheckResultCode(checkResult);
            }
        }
        try {
            return verifyLicenseStatus();
        } catch (Exception e) {
            LogUtils.print("activate check exception:" + e.getMessage());
            return SFAuthErrorCode.UNKNOWN.setMessage(e.getMessage());
        }
    }

    /**
     * 设备在保期剩余天数
     *
     * @return 剩余天数，check 失败时返回 check 结果，异常时返回 -1
     */
    public int checkRemainingGrace() {
        // A failed native check returns that nonzero code instead of a day count, and any
        // exception returns -1.
        try {
            int checkResult = ImageProc.check(appContext);
            if (checkResult != 0) return checkResult;
            int expirationDay = ImageProc.getExpirationDay(appContext);
            Date today = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date expirationDate = sdf.parse("" + expirationDay);
            // 24*60*60*1000 = 86,400,000 ms per day, so the integer division truncates toward
            // zero. If expiry midnight is 2.5 days ahead, this gives 2, and the method returns 3.
            // On the expiry day itself, the gap is a negative fraction, which truncates to 0 and
            // returns 1.
            Long esp = (expirationDate.getTime() - today.getTime()) / (Long.valueOf(24 * 60 * 60 * 1000));
            return esp.intValue() + 1;
        } catch (Exception e) {
            LogUtils.print("sf auth manager check remaining exception:" + e.getMessage());
            return -1;
        }
    }

    /**
     * 获取到本地授权（及试用）过期日期，格式为：yyyyMMdd
     *
     * @return 过期日期
     */
    public int getExpirationDay() {
        return ImageProc.getExpirationDay(appContext);
    }

    /**
     * check 兼 更新门店信息快捷方法
     */
    public void fixStoreNo() {
        try {
            String localLicenseNo = ImageProc.getLicenseNo(appContext);
            String currentLocalStoreNo = ImageProc.getStoreNo(appContext);
            // Without a stored license number, nothing is fetched or saved.
            if (!TextUtils.isEmpty(localLicenseNo)) {
                // Throws if setAuthInfo has not built the client yet; the outer catch of Throwable
                // logs that case like any other error.
                LicenseNoBean licenseNo = saasClient.getLicenseNo(localLicenseNo);
                if (licenseNo == null) {
                    LogUtils.print("sf auth mgr, fix store, result is null");
                    return;
                }
                String storeName = licenseNo.getStoreName();
                String storeNo = licenseNo.getStoreNo();

                Log.v("sf_core", "sf auth mgr, fix, sname:" + storeName + ", sno-or" + currentLocalStoreNo + ", sno-cg" + storeNo);
                StoreInfoCache.getInstance(appContext).saveStoreName(storeName);

                // Only a nonempty store number that differs from the locally stored one triggers a
                // full non-trial reactivation. That reactivation uses authInfo.storeNo, not the
                // value returned here.
                if (!TextUtils.isEmpty(storeNo)) {
                    if (!storeNo.equals(currentLocalStoreNo)) {
                        LogUtils.print("sf auth mgr, check store changed, sname:" + storeName + ", sno-or" + currentLocalStoreNo
                                + ", sno-cg" + storeNo + ", dno" + licenseNo.getDeviceNo()
                                + ", lno" + localLicenseNo);
                        SFAuthErrorCode errorCode = activeDevice();
                        LogUtils.print("sf auth mgr, update result:" + errorCode);
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtils.print("sf auth mgr, fix store exception:" + throwable.getMessage());
        }
    }

    private SFAuthErrorCode verifyLicenseStatus() {
        final CountDownLatch latch = new CountDownLatch(1);
        List<ExceptionCode> list = new ArrayList<>();
        // The background thread receives this manager, the result list and the latch. The code
        // below reads only the first list entry, and an empty list counts as success.
        new LicenseCheckThread(this, list, latch).start();

        try {
            // Waits at most 3 seconds. stopCheck in the finally block runs whether the wait ends
            // by countdown, timeout or interruption.
            latch.await(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            saasClient.stopCheck();
        }

        SystemClock.sleep(500);
        SFAuthErrorCode preResult = SFAuthErrorCode.SUCCESS;
        if (!list.isEmpty()) {
            ExceptionCode result = list.get(0);
            if (result != ExceptionCode.SUCCESS) {
                LogUtils.print("check deac res:" + result);
                // Any non-success server result deletes the local license and sets the deactivated
                // flag. Only LICENSE_DEACTIVATION returns early; other results fall through to the
                // local check, which then runs against the deleted files.
                deleteLicenseFiles();
                if (result == ExceptionCode.LICENSE_DEACTIVATION) {
                    preResult = SFAuthErrorCode.LICENSE_DEACTIVED;
                } else {
                    preResult = SFAuthErrorCode.SUCCESS;
                }
            }
        }

        if (preResult != SFAuthErrorCode.SUCCESS) {
            return preResult;
        }

        File checkLicenseFile = new File(ImageProc.getLicenseInfoFilePathOuter(appContext));
        // A missing outer license file is first restored by the native move. If it is still
        // missing, the file at a fixed external-storage path is moved into place.
        if (!checkLicenseFile.exists()) {
            ImageProc.moveV2LicenseFile(appContext);

            if (!checkLicenseFile.exists()) {
                File sourceFile = new File("/sdcard/.mitator/a.dat");
                SFUtils.moveFile(sourceFile, checkLicenseFile);
                checkLicenseFile.exists();
            }
        }

        int checkResult = ImageProc.check(appContext);
        if (checkResult == 0)
            return SFAuthErrorCode.SUCCESS;
        else {
            LogUtils.print("check license checkResult:" + checkResult);
            // Native codes map as follows: -1002 to LICENSE_EXPIRED, -1007 to
            // LICENSE_NOT_ACTIVATED, and every other nonzero code to LICENSE_INVALID.
            if (checkResult == -1002) {
                preResult = SFAuthErrorCode.LICENSE_EXPIRED;
            } else if (checkResult == -1007) {
                preResult = SFAuthErrorCode.LICENSE_NOT_ACTIVATED;
            } else {
                preResult = SFAuthErrorCode.LICENSE_INVALID;
            }
        }
        return preResult;
    }

    private SFAuthErrorCode activateLicense(boolean isTrial) {
        AuthActiveDeviceResponse response = MobileUtils.getActiveDeviceJson(appContext, "", "");
        // A nonzero code from the device-description helper stops activation before the service is
        // called.
        if (response.code != 0) {
            LogUtils.print("auth manager failed msg:" + response.message + ", code:" + response.code);
            return SFAuthErrorCode.LICENSE_ACTIVATION_FAIL.setMessage(response.message);
        }
        String deviceJson = response.data;
        AndroidDeviceVM androidDeviceVM = new AndroidDeviceVM();
        fillDeviceInfo(androidDeviceVM, deviceJson);
        // These overwrite the locally stored store, license and product numbers that
        // fillDeviceInfo just set, so the request carries the values from authInfo.
        androidDeviceVM.setStoreNo(authInfo.storeNo);
        if (isTrial) {
            String uuidStr = UUID.randomUUID().toString().toUpperCase();
            // An uppercase UUID has hyphens at indexes 8 and 13, so characters 4 to 17 yield
            // "HHHH-HHHH-HHHH". The result is a number of the form "TRIL-HHHH-HHHH-HHHH" (H a hex
            // digit), which is also stored back into authInfo.
            authInfo.licenseNo = "TRIL-" + uuidStr.substring(4,18);
            LogUtils.print("sf auth mgr trial license:" + authInfo.licenseNo + ", uuid:" + uuidStr);
        }
        androidDeviceVM.setLicenseNo(authInfo.licenseNo);
        androidDeviceVM.setProductNo(authInfo.productNo);
        String licenseJson = saasClient.activate(androidDeviceVM, isTrial);

        String outputFilePath = ImageProc.getLicenseInfoFilePathOuter(appContext);
        String inputFilePath = ImageProc.getLicenseInfoFilePathInner(appContext);

        // The same license text goes to both the outer and inner paths, and the native check below
        // validates what was written.
        SFUtils.write2File(appContext, licenseJson, outputFilePath);
        SFUtils.write2File(appContext, licenseJson, inputFilePath);

        int checkResult = ImageProc.check(appContext);
        if (checkResult == 0) {
            // The deactivated flag is cleared only after the written license passes the native
            // check.
            ImageProc.setDeActivated(appContext, false);
            return SFAuthErrorCode.SUCCESS;
        } else {
            LogUtils.print("sf fresh act check result:" + checkResult);
            return SFAuthErrorCode.LICENSE_ACTIVATION_FAIL.setMessage("Code" + (":" + checkResult));
        }
    }


    private SFAuthErrorCode deactivateLicense(String remark) {
        AndroidDeviceVM androidDeviceVM = new AndroidDeviceVM();
        // Deactivation sends no device description text, only the identifiers and OS details
        // gathered from the device.
        fillDeviceInfo(androidDeviceVM, "");

        // A failure to set the remark is logged and ignored, so deactivation still proceeds.
        try {
            androidDeviceVM.setRemark(remark);
        } catch (Throwable throwable) {
            LogUtils.print("【Exception】sf fresh de activate set remark failed:" + throwable.getMessage());
        }

        int deactivateResult = saasClient.deactivate(androidDeviceVM);
        LogUtils.print("sf fresh de activate res:" + deactivateResult);
        // Local files are removed only when the service reports 0. Any other result leaves the
        // license in place.
        if (deactivateResult == 0) {
            deleteLicenseFiles();
            return SFAuthErrorCode.SUCCESS;
        }
        return SFAuthErrorCode.LICENSE_DEACTIVATION_FAIL;
    }

    private void deleteLicenseFiles() {
        // The native flag is set before the files are deleted, so checkLicense reports
        // not-activated even if a deletion fails. The deletion results are only logged.
        int nativeDeActiveResult = ImageProc.setDeActivated(appContext, true);
        String inputFilePath = ImageProc.getLicenseInfoFilePathInner(appContext);
        File file = new File(inputFilePath);
        boolean r1 = SFUtils.deleteFile(file);
        String outFilePath = ImageProc.getLicenseInfoFilePathOuter(appContext);
        File oFile = new File(outFilePath);
        boolean r2 = SFUtils.deleteFile(oFile);
        LogUtils.print("sf fresh de activate native set:" + nativeDeActiveResult + ", r1:" + r1 + ", r2:" + r2);
    }

    /**
     * Needs authInfo to be set, since it reads productNo and productVersion from it. Store and
     * license numbers come from native storage, and the device number from the native device tag.
     */
    final void fillDeviceInfo(AndroidDeviceVM androidDeviceVM, String deviceJson) {
        String storeNo = ImageProc.getStoreNo(appContext);
        String licenseNo = ImageProc.getLicenseNo(appContext);
        androidDeviceVM.setStoreNo(storeNo);
        androidDeviceVM.setLicenseNo(licenseNo);
        androidDeviceVM.setProductNo(authInfo.productNo);

        androidDeviceVM.setInfo(deviceJson);
        androidDeviceVM.setDeviceNo(ImageProc.getDeviceTag(appContext));
        androidDeviceVM.setProductVersion(authInfo.productVersion);
        AndroidDeviceVM.DeviceOS deviceOS = new AndroidDeviceVM.DeviceOS();
        String blueToothAddr = DeviceUtils.getBtAddressByReflection();
        deviceOS.setBluetooth(blueToothAddr);
        deviceOS.setMac(DeviceUtils.getMacAddress(appContext));
        // The OS string ends with the local time of this call, so each request carries a fresh
        // timestamp.
        deviceOS.setOs(DeviceUtils.getModel()
                + ", " + DeviceUtils.getManufacturer()
                + ", time:" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        String diskVolume = DeviceUtils.getSDTotalSize(appContext);
        // Disk and memory are written as available/total, for example
        // "SDCard:<available>/<total>".
        deviceOS.setDisk("SDCard:" + DeviceUtils.getSdAvaliableSize(appContext) + "/" + diskVolume);
        String memVolume = DeviceUtils.getRomTotalSize(appContext);
        deviceOS.setMemory("Rom:" + DeviceUtils.getRomAvailableSize(appContext) + "/" + memVolume);
        String ipAddress = NetworkUtils.getIPAddress(true);
        // Prefers the address from getIPAddress(true) and falls back to the context-based local
        // address only when that is empty.
        ipAddress = TextUtils.isEmpty(ipAddress) ? NetworkUtils.getLocalIpAddress(appContext) : ipAddress;
        deviceOS.setIp(ipAddress);

        String processorCount = String.valueOf(Runtime.getRuntime().availableProcessors());
        deviceOS.setProcessor(processorCount);
        androidDeviceVM.setOs(deviceOS);
    }
}
