package com.mitator.recognition.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the vendor's image-to-feature model (a native network that no package here can
 * run). It turns a picture into 128 floats from its pixels: a colour histogram (8 red x 4 green x
 * 4 blue bins), square-rooted and scaled to unit length, so that the cosine of two features runs
 * from 0 (no colour in common) to 1 (the same colours).
 */
public class FeatureModel {
    public static final String VERSION = "standin-rgb128-1";
    public static final int FEATURE_LENGTH = 128;

    public static float[] extract(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // At most about 64 x 64 samples.
        int step = Math.max(1, Math.max(width, height) / 64);
        float[] feature = new float[FEATURE_LENGTH];
        int[] row = new int[width];
        for (int y = 0; y < height; y += step) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += step) {
                int c = row[x];
                feature[((c >> 21) & 0x7) << 4 | ((c >> 14) & 0x3) << 2 | ((c >> 6) & 0x3)]++;
            }
        }
        double length = 0;
        for (int i = 0; i < FEATURE_LENGTH; i++) {
            feature[i] = (float) Math.sqrt(feature[i]);
            length += feature[i] * feature[i];
        }
        length = Math.sqrt(length);
        for (int i = 0; i < FEATURE_LENGTH; i++) {
            feature[i] /= length;
        }
        return feature;
    }
}
