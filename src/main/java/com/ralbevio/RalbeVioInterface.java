/*
 * A Java bridge to a native library: constructing an instance runs NativeInit, and the
 * RalbeVio_Api_ methods pass their arguments straight to native code. A firmware update goes
 * through RalbeVio_Api_UpdateFirmware, which stores the listener in a static field before it
 * starts the native update. The static UpdateFirmwareCallback forwards an int result to that
 * listener. Because the listener is static, each update call replaces the listener of any earlier
 * call, across all instances.
 */
package com.ralbevio;

import android.util.Log;

/**
 * Java side of a native library: every native RalbeVio_Api_ method runs in the library loaded
 * below.
 */
public class RalbeVioInterface {

    private static IFirmwareUpdateListener updateListener;
    public static final int RETIALBOT_FULLSPEED = 0;
    public static final int RETIALBOT_LOWSPEED = 1;
    public static final int RETIALBOT_ZEROSPEED = 2;
    static {
        // The library loads when the class is first initialized, before any native method can run;
        // if it cannot load, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("RalbeVio_android_interface");
    }
    private static native void NativeInit();
    private static native void NativeUnInit();
    /**
     * NativeInit runs again for every new instance.
     */
    public RalbeVioInterface(){
        NativeInit();
    }

    private static final String TAG = "RalbeVioInterface";
    public interface IFirmwareUpdateListener {
        void updateResult(int updateResult);
    }

    /**
     * Passes its argument unchanged to the listener set by RalbeVio_Api_UpdateFirmware; with no
     * listener set, the result is dropped.
     */
    public static void UpdateFirmwareCallback(int fd){
        Log.e("TAG","UpdateFirmwareCallback");
        if(updateListener!=null)
        {
            updateListener.updateResult(fd);
        }
    }
    public native  int RalbeVio_Api_Init(String config, String SendlogPrinter, String Reclogprinter);
    public native  int RalbeVio_Api_UnInit();
    private native int RalbeVio_Api_UpdateFirmwareDevice(int updateWithoutChech);
    public native  int RalbeVio_Api_UploadReport(String appkey, String appid, String hwid, String filteruuid);
    public native  int RalbeVio_Api_UploadReportWithName(String appkey, String appid, String hwid, String filteruuid,String filtername);
    public native int RalbeVio_Api_MTPON();
    public native int RalbeVio_Api_SetSpeed(int speed);
    public native int RalbeVio_Api_GetSpeed(StringBuffer speed);
    public native int RalbeVio_Api_Exec(String appkey, StringBuffer buffer, int bufferlen);
    public native int RalbeVio_Api_DeviceReady(StringBuffer videoPath);
    public native int RalbeVio_Api_GetRecognizedResult(StringBuffer videouuid, StringBuffer result);
    public native int RalbeVio_Api_GetSDKVersion(StringBuffer version);
    public native int RalbeVio_Api_SetFD(int readfd, int writefd, int endpointin, int endpointout, int interface_id, String path);
    public int RalbeVio_Api_UpdateFirmware(IFirmwareUpdateListener updater, int updateWithoutChech){
        // The listener is stored before the native call, so a result that arrives while that call
        // is running still has a listener to reach.
        updateListener = updater;
        return RalbeVio_Api_UpdateFirmwareDevice(updateWithoutChech);
    }

    /**
     * These values are fixed in Java, and no native call is made.
     */
    public int RalbeVio_Api_Vid(){
        return 0x2207;
    }
    public  int RalbeVio_Api_Pid(){
        return 0x3729;
    }


}
