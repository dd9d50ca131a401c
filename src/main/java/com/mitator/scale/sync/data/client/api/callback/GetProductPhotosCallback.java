/*
 * Reports fetching product photos: a start notice, success with the raw content bytes, completion,
 * or failure.
 */
package com.mitator.scale.sync.data.client.api.callback;

public interface GetProductPhotosCallback {

    void onGetProductPhotosStart();
    void onGetProductPhotosSucceed(byte[] content);
    void onGetProductPhotosComplete();
    void onGetProductPhotosFailed(String msg);

}
