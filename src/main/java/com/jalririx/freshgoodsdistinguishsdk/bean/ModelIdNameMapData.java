/*
 * Row of the model id-to-name map: item id and name, category id and name, and a use flag, held as
 * plain fields with accessors.
 */
package com.jalririx.freshgoodsdistinguishsdk.bean;

public class ModelIdNameMapData {

    private String treItemId;

    private String treItemName;

    private String treCategoryId;

    private String treCategoryName;

    /**
     * DBItemMatch copies only the four tre fields into its result; useFlag is not read there.
     */
    private int useFlag;

    public String getTreItemId() {
        return treItemId;
    }

    public void setTreItemId(String treItemId) {
        this.treItemId = treItemId;
    }

    public String getTreItemName() {
        return treItemName;
    }

    public void setTreItemName(String treItemName) {
        this.treItemName = treItemName;
    }

    public String getTreCategoryId() {
        return treCategoryId;
    }

    public void setTreCategoryId(String treCategoryId) {
        this.treCategoryId = treCategoryId;
    }

    public String getTreCategoryName() {
        return treCategoryName;
    }

    public void setTreCategoryName(String treCategoryName) {
        this.treCategoryName = treCategoryName;
    }

    /**
     * Returns 0 unless set, since int fields default to 0.
     */
    public int getUseFlag() {
        return useFlag;
    }

    public void setUseFlag(int useFlag) {
        this.useFlag = useFlag;
    }
}
