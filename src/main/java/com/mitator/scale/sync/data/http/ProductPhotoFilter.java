package com.mitator.scale.sync.data.http;

import com.mitator.scale.sync.data.config.SFDataSharingGlobals;

import java.io.File;
import java.io.FileFilter;

/**
 * Takes the product photos (files named by product code) of the products that have learned
 * features on this scale.
 */
class ProductPhotoFilter implements FileFilter {

    private final ProductFeatureService featureService;

    ProductPhotoFilter(ProductFeatureService featureService) {
        this.featureService = featureService;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return file.isFile() && dot > 0
                && featureService.hasProductFeature(SFDataSharingGlobals.appContext, name.substring(0, dot));
    }
}
