package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.itemmatch;

/**
 * A store item as ItemMatch takes it (its members are used only by the excluded DBItemMatch).
 */
public class ItemInfo {
}
