package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.itemmatch;

/**
 * What ItemMatch finds for a store item: the model's item and category, and the store item's id.
 */
public class ItemMatchInfo {

    private String itemId;

    private String itemName;

    private String categoryId;

    private String categoryName;

    private String storeItemId;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }
}
