/*
 * Contract for turning a store item into its matched model item.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.itemmatch;

public interface ItemMatch {

    ItemMatchInfo match(ItemInfo storeItem);
}
