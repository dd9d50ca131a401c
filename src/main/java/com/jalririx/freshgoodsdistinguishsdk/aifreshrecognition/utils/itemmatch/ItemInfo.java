package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.itemmatch;

/**
 * A store item as ItemMatch takes it: its id and name.
 */
public class ItemInfo {

    private String itemId;

    private String itemName;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }
}
