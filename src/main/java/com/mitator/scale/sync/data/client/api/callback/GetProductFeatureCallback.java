/*
 * Reports a product feature download: a start notice, then an error message or the list of
 * downloaded features.
 */
package com.mitator.scale.sync.data.client.api.callback;

import com.mitator.recognition.db.bean.ProductFeature;

import java.util.List;

public interface GetProductFeatureCallback {

    void onGetProductFeatureStart();
    void onGetProductFeatureError(String message);
    void onGetProductFeatureCompleted(List<ProductFeature> list);


}
