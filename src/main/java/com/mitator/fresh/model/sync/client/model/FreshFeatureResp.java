/*
 * Describes one stored feature, with its id, code, Base64 feature data, version and device number.
 * @Data adds the getters, equals, hashCode and toString.
 */
package com.mitator.fresh.model.sync.client.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class FreshFeatureResp  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so the id can be null when none was assigned.
     */
    private  Long id;

    private String code;

    private String featureBase64;

    private String version;

    private String deviceNo;

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFeatureBase64(String featureBase64) {
        this.featureBase64 = featureBase64;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }
}
