/*
 * Names the softmax post-processing strategies, one constant each.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.softmax;

public enum SoftmaxMethodSupported {
    ID_DIRECT_MAPPING,
    TRE_ID_ONLY
}
