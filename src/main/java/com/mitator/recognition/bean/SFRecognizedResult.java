package com.mitator.recognition.bean;

import java.util.ArrayList;

import lombok.Data;

@Data
public class SFRecognizedResult {
    private String requestId;
    /**
     * Best first.
     */
    private ArrayList<MatchResult> matchResults = new ArrayList<>();
    /**
     * The feature of the recognized picture, which feedback learns.
     */
    private transient float[] feature;
}
