/*
 * Extends the info request with a name, a code and feature data as a Base64 string. Lombok @Data
 * generates the getters, while these setters take the place of its own.
 */
package com.mitator.fresh.model.sync.client.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class FreshFeatureCreateReq extends FreshFeatureInfoReq implements Serializable {


    private String name;

    private String code;

    private String featureBase64;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFeatureBase64(String featureBase64) {
        this.featureBase64 = featureBase64;
    }
}
