package com.mitator.recognition;

/**
 * Engine parameters. Scores run from 0 (nothing alike) to 1 (the same picture).
 */
public class SFAiFreshParam {
    /**
     * A product is listed only with at least this score.
     */
    public float compareThreshold = 0.05f;
    /**
     * A product named first with at least this score counts as known: a sale of it teaches nothing.
     */
    public float baseThreshold = 0.2f;
    public ClearDataParam clearDataParam = new ClearDataParam();

    public static class ClearDataParam {
        /**
         * A product whose features have not changed for this many days is dropped at load.
         */
        int featureReservedDay = 90;
    }
}
