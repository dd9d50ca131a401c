package com.mitator.auth;

/**
 * Results of SFAsyncAuthManager, called on its worker threads.
 */
public interface SFAsyncAuthCallback {
    void onActivateSuccess();

    void onActivateFailed(SFAuthErrorCode errorCode);

    void onCheckSuccess();

    void onCheckFailed(SFAuthErrorCode errorCode);

    void onDeactivateSuccess();

    void onDeactivateFailed(SFAuthErrorCode errorCode);
}
