/*
 * Wraps a native classification output: the constructor copies the feature vector into a list and
 * ranks the scores, producing class indices from highest to lowest score alongside the matching
 * sorted scores.
 */
package com.mideto.classifierfactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类结果类
 */
public class ClassifyResult {
    private float[] scoreArray;
    private float[] featureArray;
    private List<Float> feature;

    private List<Integer> serialNumberList;
    /**
     * Sorted in place during construction, so it holds the scores in descending order, with
     * position i matching position i of serialNumberList; getsSoreArray still returns the original
     * order.
     */
    private List<Float> softMaxPossibilityList;

    public float[] getsSoreArray() {
        return scoreArray;
    }

    public ClassifyResult(float[] scoreArray, float[] featureArray) {
        this.scoreArray = scoreArray;
        this.featureArray = featureArray;
        this.feature = getFloatList(featureArray);
        sortAndinitSerialNumberList(getFloatList(this.scoreArray));
    }

    private List<Float> getFloatList(float[] array) {
        List<Float> list = new ArrayList<>();
        for (float item : array) {
            list.add(item);
        }
        return list;
    }

    public List<Float> getFeature() {
        return feature;
    }

    /**
     * Maps each score to the queue of indices holding it, sorts descending, then takes the first
     * queued index for each sorted score; for [0.2, 0.7, 0.2] this gives scores [0.7, 0.2, 0.2]
     * and indices [1, 0, 2], so ties keep ascending index order.
     */
    private void sortAndinitSerialNumberList(List<Float> floatList) {
        this.softMaxPossibilityList = floatList;
        Map<Float, List<Integer>> mapPossibilityList = new HashMap<>();
        for (int i = 0; i < floatList.size(); i++) {
            float item = floatList.get(i);
            if (mapPossibilityList.containsKey(item)) {
                mapPossibilityList.get(item).add(i);
            } else {
                List<Integer> freList = new ArrayList<>();
                freList.add(i);
                mapPossibilityList.put(item, freList);
            }
        }

        Collections.sort(floatList, Collections.reverseOrder());
        serialNumberList = new ArrayList<>();
        for (float item : floatList) {

            serialNumberList.add(mapPossibilityList.get(item).get(0));
            (mapPossibilityList.get(item)).remove(0);
        }
    }

    public List<Float> getSoftMaxPossibilityList() {

        return softMaxPossibilityList;
    }

    public List<Float> getSoftMaxPossibilityList(int size) {
        // Returns a view of the first size entries; a size above the list length or below zero
        // throws IndexOutOfBoundsException.
        return softMaxPossibilityList.subList(0, size);
    }

    public List<Integer> getSerialNumberList() {
        return serialNumberList;
    }

    public List<Integer> getSerialNumberList(int size) {
        // Same bounds rule as getSoftMaxPossibilityList(int).
        return serialNumberList.subList(0, size);
    }

    public float[] getFeatureArray() {
        return featureArray;
    }
}
