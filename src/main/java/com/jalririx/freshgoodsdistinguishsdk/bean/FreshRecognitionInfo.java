/*
 * Bundles one recognition pass: the AIRecognitionData result, its Bitmap, a customer selection, a
 * millisecond timestamp and three status flags. All are set and read through plain accessors with
 * no checks.
 */
package com.jalririx.freshgoodsdistinguishsdk.bean;

import android.graphics.Bitmap;

public class FreshRecognitionInfo {

    private AIRecognitionData aiData;

    /**
     * Held by reference; the getter returns the same Bitmap object that was set.
     */
    private Bitmap bitmap;

    /**
     * Both flags start false; isOver reports false until setOver(true) is called.
     */
    private boolean isOver = false;

    private boolean uploadReportCall = false;

    private CustomerSelectData customerSelectData;

    /**
     * Stays 0 until setCurTimeMillis is called.
     */
    private long curTimeMillis;

    /**
     * Unlike the other flags this starts true, so a new instance reports isSaveData true until
     * setSaveData(false).
     */
    private boolean saveData = true;

    public void setCurTimeMillis(long curTimeMillis) {
        this.curTimeMillis = curTimeMillis;
    }

    public long getCurTimeMillis() {
        return curTimeMillis;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        isOver = over;
    }

    public AIRecognitionData getAiData() {
        return aiData;
    }

    public void setAiData(AIRecognitionData aiData) {
        this.aiData = aiData;
    }

    public boolean isUploadReportCall() {
        return uploadReportCall;
    }

    public void setUploadReportCall(boolean uploadReportCall) {
        this.uploadReportCall = uploadReportCall;
    }

    public CustomerSelectData getCustomerSelectData() {
        return customerSelectData;
    }

    public void setCustomerSelectData(CustomerSelectData customerSelectData) {
        this.customerSelectData = customerSelectData;
    }

    public void setSaveData(boolean saveData) {
        this.saveData = saveData;
    }

    public boolean isSaveData() {
        return saveData;
    }
}
