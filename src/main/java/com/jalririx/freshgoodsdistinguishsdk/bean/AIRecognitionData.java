/*
 * Plain holder for one recognition session: its id, the raw and converted result text, an image
 * name and timings. Each is a string with a getter and setter and no checks.
 */
package com.jalririx.freshgoodsdistinguishsdk.bean;

public class AIRecognitionData {

    /**
     * Fields are protected so subclasses such as AIRecResult can read them directly, bypassing the
     * accessors.
     */
    protected String sessionId;

    protected String recognitionData;

    protected String recognitionDataConvert;

    protected String sessionImageName;

    /**
     * Cost and start times are strings, so any arithmetic on them needs parsing by the caller.
     */
    protected String costTime;

    protected String startTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRecognitionData() {
        return recognitionData;
    }

    public void setRecognitionData(String recognitionData) {
        this.recognitionData = recognitionData;
    }

    public String getRecognitionDataConvert() {
        return recognitionDataConvert;
    }

    public void setRecognitionDataConvert(String recognitionDataConvert) {
        this.recognitionDataConvert = recognitionDataConvert;
    }

    public String getSessionImageName() {
        return sessionImageName;
    }

    public void setSessionImageName(String sessionImageName) {
        this.sessionImageName = sessionImageName;
    }

    public String getCostTime() {
        return costTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
