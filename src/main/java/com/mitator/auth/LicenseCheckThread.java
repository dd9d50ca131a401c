package com.mitator.auth;

import com.mitator.auth.utils.LogUtils;
import com.mitator.saas.fresh.exception.ExceptionCode;
import com.mitator.saas.fresh.vm.AndroidDeviceVM;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Asks the licence server about this device's licence. The server's answer goes into the list;
 * a failed request adds nothing, so that the local licence file decides.
 */
class LicenseCheckThread extends Thread {
    private final SFAuthManager authManager;
    private final List<ExceptionCode> results;
    private final CountDownLatch latch;

    LicenseCheckThread(SFAuthManager authManager, List<ExceptionCode> results, CountDownLatch latch) {
        this.authManager = authManager;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            AndroidDeviceVM vm = new AndroidDeviceVM();
            authManager.fillDeviceInfo(vm, "");
            results.add(authManager.saasClient.checkLicenseError(vm));
        } catch (Throwable e) {
            LogUtils.print("license check thread exception:" + e.getMessage());
        } finally {
            latch.countDown();
        }
    }
}
