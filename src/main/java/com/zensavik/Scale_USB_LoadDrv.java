/*
 * Application subclass exposing a static slot for the shared CH34x UART driver.
 */
package com.zensavik;

import android.app.Application;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

public class Scale_USB_LoadDrv extends Application {
    public static CH34xUARTDriver driver;			// CH34xUARTDriver class object

}
