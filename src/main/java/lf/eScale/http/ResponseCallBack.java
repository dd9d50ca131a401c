/*
 * Callback pair for network requests: a Response on success, a Throwable on failure.
 */
package lf.eScale.http;

import okhttp3.Response;

//用于网络请求的回调
public interface ResponseCallBack {
    void onSuccess(Response response);
    void onFailure(Throwable e);
}
