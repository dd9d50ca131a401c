/*
 * Funnels logging work onto one lazily created single-thread executor, so posted tasks run one at
 * a time in submission order.
 */
package com.mideto.libs.log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 单例模式
 */
class LogThreadManager {

    private LogThreadManager() {

    }

    private static ExecutorService getSingleThreadPool() {
        return SingletonHolder.logThread;
    }

    static Future post(Runnable runnable) {
        return getSingleThreadPool().submit(runnable);
    }

    static Future post(Callable callable) {
        return getSingleThreadPool().submit(callable);
    }

    private static class SingletonHolder {
        /**
         * Created when the holder class is first loaded, which is on the first post call.
         */
        private static final ExecutorService logThread = Executors.newSingleThreadExecutor();
    }
}
