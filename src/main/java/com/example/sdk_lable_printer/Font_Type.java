package com.example.sdk_lable_printer;

/**
 * Font sizes of the label printer's built-in text, as PrintText takes them.
 */
public enum Font_Type {
    Font_16,
    Font_24
}
