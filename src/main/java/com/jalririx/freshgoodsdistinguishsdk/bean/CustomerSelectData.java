package com.jalririx.freshgoodsdistinguishsdk.bean;

/**
 * The customer's selection for one recognition, as FreshRecognitionInfo carries it. Nothing in
 * the tree reads or sets its contents.
 */
public class CustomerSelectData {
}
