/*
 * Reports fetching product labels: a start notice, success with a database version string,
 * completion, or failure.
 */
package com.mitator.scale.sync.data.client.api.callback;

public interface GetProductLabelsCallback {

    void onGetProductLabelsStart();
    void onGetProductLabelsSucceed(String dbVersion);
    void onGetProductLabelsComplete();
    void onGetProductLabelsFailed(String msg);

}
