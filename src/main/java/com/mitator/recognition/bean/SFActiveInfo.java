/*
 * Holds a store number and an activation code as public fields.
 */
package com.mitator.recognition.bean;

public class SFActiveInfo {
    public String storeNo;
    /**
     * The activation code.
     */
    public String licenseNo;
}
