package com.mitator.recognition.bean;

/**
 * One recognized product and its score, from 0 to 1.
 */
public class MatchResult {
    public String code;
    public double score;

    public MatchResult(String code, double score) {
        this.code = code;
        this.score = score;
    }
}
