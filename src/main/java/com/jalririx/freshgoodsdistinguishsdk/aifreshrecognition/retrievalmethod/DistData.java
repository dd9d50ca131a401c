/*
 * Stores, for one item ID, the distance pairs from comparing a query feature with that item's
 * samples, one list per cluster. Only code in the same package can build and fill it.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class DistData {
    private final String itemID; //item id
    //List<clusterData>
    private final List<List<Pair<String, Float>>> clusterDistDataList; //dist (key, value)

    DistData(String itemID){
        this.itemID = itemID;
        clusterDistDataList = new ArrayList<>();
    }

    void appendClusterData(List<Pair<String, Float>> clusterData){
        clusterDistDataList.add(clusterData);
    }

    public String getItemID() { return itemID; }

    public List<List<Pair<String, Float>>> getClusterDistDataList() {
        return clusterDistDataList;
    }

    /**
     * Builds a new flat list on each call. Each cluster is inserted at index 0, so clusters come
     * out in reverse order while each keeps its inner order: clusters [a1,a2] then [b1] flatten to
     * [b1,a1,a2].
     */
    public List<Pair<String, Float>> getDistDataList(){
        List<Pair<String, Float>> distDataList = new ArrayList<>();
        for (List<Pair<String, Float>> tmp : getClusterDistDataList()) {
            distDataList.addAll(0, tmp);
        }
        return distDataList;
    }
}
