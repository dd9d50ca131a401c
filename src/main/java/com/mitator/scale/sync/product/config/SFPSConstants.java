package com.mitator.scale.sync.product.config;

import com.mitator.scale.sync.data.config.SFDSConstants;

public class SFPSConstants {
    /**
     * The same root as the data sharing's, ending in "/".
     */
    public static final String DIR_OUTER_ROOT = SFDSConstants.DIR_OUTER_ROOT;
}
