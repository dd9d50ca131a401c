/*
 * Extends the shared recognition record with one more field, a recognition time stored as an
 * unparsed string.
 */
package com.jalririx.freshgoodsdistinguishsdk.bean;

public class AIRecResult extends AIRecognitionData {

    private String recognitionTime;

    public String getRecognitionTime() {
        return recognitionTime;
    }

    public void setRecognitionTime(String recognitionTime) {
        this.recognitionTime = recognitionTime;
    }

}
