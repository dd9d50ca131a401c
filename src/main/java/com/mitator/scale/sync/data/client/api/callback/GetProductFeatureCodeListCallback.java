/*
 * Reports fetching feature code strings: a start notice, success with the list, completion, or
 * failure with a message.
 */
package com.mitator.scale.sync.data.client.api.callback;

import java.util.List;

public interface GetProductFeatureCodeListCallback {

    void onGetProductFeatureCodeListStart();
    void onGetProductFeatureCodeListSucceed(List<String> list);
    void onGetProductFeatureCodeListComplete();
    void onGetProductFeatureCodeListFailed(String msg);

}
