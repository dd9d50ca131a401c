/*
 * Sentinel strings that device-ID lookups treat as missing values.
 */
package com.jalririx.freshgoodsutil;

public class Constant {

    public static final String UNKNOWN = "unknown";

    public static final String EMPTY_STR = "";

    private Constant() {
    }
}
