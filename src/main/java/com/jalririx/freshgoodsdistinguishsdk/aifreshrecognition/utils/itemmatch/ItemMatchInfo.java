package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.itemmatch;

/**
 * What ItemMatch finds for a store item (its members are used only by the excluded DBItemMatch).
 */
public class ItemMatchInfo {
}
