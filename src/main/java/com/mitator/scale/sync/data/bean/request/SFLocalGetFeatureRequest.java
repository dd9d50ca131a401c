/*
 * Request payload that names the product codes to fetch features for, with a request count that
 * never reads back below 5. Both getters repair their fields in place, so reading the object can
 * change it.
 */
package com.mitator.scale.sync.data.bean.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SFLocalGetFeatureRequest implements Serializable {

    private int maxRequestCount = 5;
    private List<String> requestProductCodeList;

    public int getMaxRequestCount() {
        // Values below the floor are overwritten, not just masked: after setMaxRequestCount(3)
        // this returns 5, and the field holds 5 from then on.
        if (maxRequestCount < 5) {
            maxRequestCount = 5;
        }
        return maxRequestCount;
    }

    public List<String> getRequestProductCodeList() {
        if (requestProductCodeList == null) {
            requestProductCodeList = new ArrayList<>();
        }
        return requestProductCodeList;
    }

    public void setMaxRequestCount(int maxRequestCount) {
        this.maxRequestCount = maxRequestCount;
    }

    public void setRequestProductCodeList(List<String> requestProductCodeList) {
        this.requestProductCodeList = requestProductCodeList;
    }

    @Override
    public String toString() {
        return "SFLocalGetFeatureRequest{" +
                "maxRequestCount=" + maxRequestCount +
                ", requestProductCodeList=" + (requestProductCodeList == null ? null : requestProductCodeList.size()) +
                '}';
    }
}
