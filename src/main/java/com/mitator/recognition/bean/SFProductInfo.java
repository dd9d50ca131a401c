package com.mitator.recognition.bean;

import lombok.Data;

@Data
public class SFProductInfo {
    private String code;
    private String name;
    /**
     * Kilograms, or pieces for a counted product.
     */
    private double weight;
    private double amount;
    private double price;
}
