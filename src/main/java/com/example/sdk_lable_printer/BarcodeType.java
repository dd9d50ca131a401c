package com.example.sdk_lable_printer;

/**
 * One-dimensional barcode symbologies that PrintBarcode draws.
 */
public enum BarcodeType {
    CODE_128,
    CODE_128M,
    EAN_128,
    CODE_39,
    CODE_93,
    UPCA,
    MSI,
    ITF_14,
    EAN_13
}
