/*
 * Names the two retrieval strategies: item voting and single nearest sample.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod;

public enum RetrievalMethodSupported {
    ITEM_VOTE,
    SINGLE_NEAREST
}
