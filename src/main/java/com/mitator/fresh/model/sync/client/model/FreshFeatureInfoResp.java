/*
 * Pairs a code with an int count, which is 0 until it is set; @Data supplies the getters.
 */
package com.mitator.fresh.model.sync.client.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class FreshFeatureInfoResp implements Serializable {

    private String code;

    private int count;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
