/*
 * Holds the three values that getLatestModelVersion sends as query parameters.
 */
package com.mitator.saas.fresh.domain.modelupdate;

import lombok.Data;

@Data
public class ModelVersionVO {
    private String deviceNo;
    private String version;
    private String platform;
}
