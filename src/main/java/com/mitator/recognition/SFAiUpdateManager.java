package com.mitator.recognition;

import android.graphics.Bitmap;

import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.recognition.online.upload.bean.ExceptionTaskBean;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's learning side: teaching, the feature store that the sync code reads and writes.
 */
public interface SFAiUpdateManager extends SFAiFreshManager {

    void setTrial(boolean trial);

    /**
     * Learns an already cropped picture (see getAlgoCropImage) for the product.
     */
    SFErrorCode saveImageFeature(Bitmap algoImage, SFProductInfo productInfo);

    /**
     * The part of the picture inside the crop area, as the algorithm takes it.
     */
    Bitmap getAlgoCropImage(Bitmap bitmap);

    /**
     * Reads the stored features into memory; returns the number of products.
     */
    int loadFeatureData();

    ConcurrentHashMap<String, List<ProductFeature>> getCachedProductFeatureList();

    List<String> getAllProductFeatureCode();

    /**
     * A copy of the product's features, oldest first, or null when it has none.
     */
    List<ProductFeature> findProductFeature(String productCode);

    /**
     * Replaces the product's features and stores them.
     */
    void resetProductFeature(String productCode, List<ProductFeature> features);

    void collectExceptionTask(ExceptionTaskBean exceptionTask);
}
