/*
 * Receives the result of a connection check: a version string on success, or an error message.
 */
package com.mitator.scale.sync.data.client.api.callback;

public interface CheckConnectCallback {
    public void onCheckConnectSucceed(String version);
    public void onCheckConnectFailed(String message);

}
