/*
 * Holds shared constant values for label broadcasts and for file paths kept under a hidden
 * directory on external storage.
 */
package com.mitator.scale.sync.data.config;

import android.os.Environment;

import java.io.Serializable;

public class SFDSConstants implements Serializable {
    public static final String BROADCAST_ACTION_RECEIVE_LABEL = "com.mitator.datasharing.receiver.label";
    /**
     * Evaluated once when the class loads, so the root path reflects external storage as resolved
     * at that moment; the other paths are built from it by appending names.
     */
    public static final String DIR_OUTER_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mitator/";
    public static final String PATH_PRODUCT_PIC = DIR_OUTER_ROOT + "product_pics/";
    public static final String PATH_LABELS = DIR_OUTER_ROOT + "labels/";
    public static final String ZIP_FILE_PATH_PRODUCT_PIC = DIR_OUTER_ROOT + "photos.zip";
    public static final String FILE_LABELS = "sf-server-label.sf";
    public static final String BROADCAST_INTENT_PARAM_RECEIVE_LABEL = "receive_label";
    /**
     * Used as the starting sharing interval in SFDataSharingLocalParam.
     */
    public static final int DEFAULT_SHARING_INTERVAL_MINUTES = 10;
}
