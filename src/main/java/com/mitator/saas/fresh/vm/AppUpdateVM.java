package com.mitator.saas.fresh.vm;

import lombok.Data;

/**
 * An installed program version, asked about for an update.
 */
@Data
public class AppUpdateVM {
    private Integer majorVersion;
    private Integer minorVersion;
    private Integer buildNumber;
    private String deviceNo;
    private String productNo;
}
