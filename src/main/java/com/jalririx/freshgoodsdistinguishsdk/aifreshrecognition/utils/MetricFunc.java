/*
 * Computes distances between float vectors held as lists, and averages pairwise cosine distances
 * between two groups of vectors. call selects one of the two-list metrics by its method name
 * through reflection, so any static method here taking (List, List) can be chosen by string.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MetricFunc {

    private MetricFunc() {
    }

    /**
     * An unknown name or a failing invocation is logged and returns Float.MAX_VALUE. The receiver
     * passed to invoke is ignored because the target method is static.
     */
    public static float call(String methodName, List<Float> a, List<Float> b) {
        float dist = Float.MAX_VALUE;
        try {
            Method method = MetricFunc.class.getDeclaredMethod(methodName, List.class, List.class);
            dist = (float) method.invoke(MetricFunc.class, a, b);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.e("MetricFunc", e.toString());
        }
        return dist;
    }

    public static float euclideanDist(List<Float> a, List<Float> b) {
        double dist = Double.MAX_VALUE;
        // Lists of different lengths skip the sum, and Double.MAX_VALUE cast to float becomes
        // positive infinity.
        if (a.size() == b.size()) {
            dist = 0.0;
            for (int i = 0; i < a.size(); i++) {
                dist += Math.pow(a.get(i) - b.get(i), 2);
            }
            dist = Math.sqrt(dist);
        }
        return (float) dist;
    }


    public static float cosineDist(List<Float> a, List<Float> b) {
        double inner = -Double.MAX_VALUE;
        if (a.size() == b.size()) {
            double a2 = 0.0, b2 = 0.0, ab = 0;
            for (int i = 0; i < b.size(); i++) {
                a2 += a.get(i) * a.get(i);
                b2 += b.get(i) * b.get(i);
                ab += a.get(i) * b.get(i);
            }
            double aModule = Math.sqrt(a2);
            double bModule = Math.sqrt(b2);
            // A zero vector makes this 0/0 and gives NaN; vectors pointing the same way give inner
            // 1 and distance 0.
            inner = ab / (aModule * bModule);
        }
        return (float)(1 - inner);
    }

    /**
     * Uses the dot product alone, so it equals cosine distance only for unit-length inputs: [1,0]
     * and [0.6,0.8] give 1 - 0.6 = 0.4.
     */
    public static float cosineDistNorm(List<Float> a, List<Float> b) {
        double inner = -Double.MAX_VALUE;
        if (a.size() == b.size()) {
            inner = 0;
            for (int i = 0; i < b.size(); i++) {
                inner += a.get(i) * b.get(i);
            }
        }
        return (float)(1 - inner);
    }

    public static float interClassDist(List<List<Float>> a, List<List<Float>> b) {
        int minSize = a.size();
        int maxSize = b.size();
        float iterDist = 0.0F;
        if (minSize !=0 && maxSize !=0) {
            // The summed pair distances are divided by the number of vectors in both groups, not
            // by the number of pairs: 2 and 3 vectors give 6 pair terms divided by 5. If either
            // group is empty, the method returns 0.
            int divisor = minSize + maxSize;
            for (List<Float> aList : a) {
                for (List<Float> bList : b) {
                    iterDist += cosineDist(aList, bList);
                }
            }
            iterDist /= divisor;
        }
        return iterDist;
    }
}
