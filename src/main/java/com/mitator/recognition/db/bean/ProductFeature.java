package com.mitator.recognition.db.bean;

import lombok.Data;

/**
 * One learned feature of a product: 128 floats of the model named by modelVersion.
 */
@Data
public class ProductFeature {
    private String productCode;
    private String modelVersion;
    private float[] feature;
}
