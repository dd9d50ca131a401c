/*
 * Drives one USB camera through a UVCCameraProxy and hands captured bitmaps to a caller-supplied
 * callback. init() must run before initUVCCamera, because the preview size and the ImageReader
 * both use mWidth and mHeight, which stay 0 until init() sets them. initUVCCamera registers a
 * callback chain: onAttached requests permission for the first device, onGranted connects it,
 * onConnected opens the camera, and onCameraOpened sets the open status, fires the one-shot open
 * callback and starts preview. The connect and open status fields are updated only from these
 * callbacks and from closeCamera, and the getters read them back.
 */
package com.jalririx.freshgoodsdistinguishsdk.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.usb.UsbDevice;
import android.media.ImageReader;
import android.util.Log;

import com.lorlalia.uvccamera.UVCCameraProxy;
import com.lorlalia.uvccamera.callback.ConnectCallback;
import com.lorlalia.uvccamera.callback.PictureCallback;
import com.lorlalia.uvccamera.config.CameraConfig;
import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.utils.ConfigUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UVCCameraManager {

    private static final String TAG = "UVCCameraManager";
    private UVCCameraProxy mUVCCamera = null;

    /**
     * Both status pairs use 1 for true and 2 for false, and the fields start at the false value.
     */
    protected static final int DEVICE_CONNECT_FALSE  = 2;
    protected static final int DEVICE_CONNECT_TRUE   = 1;
    protected static final int CAMERA_OPEN_FALSE    = 2;
    protected static final int CAMERA_OPEN_TRUE     = 1;
    private int 				mDeviceConnectStatus		= DEVICE_CONNECT_FALSE;    //USB链接状态
    private int 				mCameraOpenStatus 			= CAMERA_OPEN_FALSE;       //摄像头开启状态
    private boolean             mIsNoUsb                    = false;                //是否无USB摄像头

    private String mPath;

    private Context mContext;
    private ImageReader						mImageReaderForVideo;

    private PictureCallbackManager 	        mPictureCallback;
    private OpenCameraCallbackManager       mOpenCameraCallback;

    ExecutorService mExecutorService= Executors.newFixedThreadPool(1);

    private int                             mWidth;
    private int                             mHeight;

    /**
     * Both blur values are passed to setCheckBluryParam only when onCameraOpened fires.
     */
    private double                          mBluryThreshold;
    private int                             mBluryRetryMaxTime;

    protected void setNoUsb(boolean noUsb) {
        mIsNoUsb = noUsb;
    }

    /**
     * mContext stays null here; only initUVCCamera stores the context that openCamera later
     * reuses.
     */
    public UVCCameraManager(Context context) {
        if (mUVCCamera == null) {
            mUVCCamera = new UVCCameraProxy(context);
        }
    }

    public ImageReader getmImageReaderForVideo() {
        return mImageReaderForVideo;
    }

    public void init() {
        CLog.d("UVCCameraManager()");

        // Each setting comes from ConfigUtil with the shown argument, for example 640 for width
        // and 1 for blur retries.
        mWidth = ConfigUtil.getCaptureWidth(640);
        CLog.d("mWidth:" + mWidth);
        mHeight = ConfigUtil.getCaptureHeight(480);
        CLog.d("mHeight:" + mHeight);
        mBluryThreshold = ConfigUtil.getCaptureCheckBluryThreshold(0.0);
        CLog.d("mBluryThreshold:" + mBluryThreshold);
        mBluryRetryMaxTime = ConfigUtil.getCaptureCheckBluryTimes(1);
        CLog.d("mBluryRetryMaxTime:" + mBluryRetryMaxTime);
    }

    /**
     * 是否有USB摄像头
     */
    public boolean hasUsbCamera(Context context) {
        // If unInitUVCCamera has dropped the proxy, a new one is created here, so this check works
        // at any time.
        if (mUVCCamera == null) {
            mUVCCamera = new UVCCameraProxy(context);
        }

        return mUVCCamera.hasUsbCamera();
    }

    /**
     * Only the most recent callback gets the bitmap, because the callback is stored in a field.
     * The bitmap arrives later, in onPictureBitmap, not during this call.
     */
    protected void takePicture(PictureCallbackManager pictureCallback) {
        if(mIsNoUsb) {
            return;
        }

        if(mUVCCamera != null) {
            mPictureCallback = null;
            mPictureCallback = pictureCallback;
            mUVCCamera.takePicture();
        }
    }

    protected void stopPicture() {
        Log.d(TAG, "stopPicture:");
        if(mUVCCamera != null) {
            // The callback is cleared before stopping, so a bitmap delivered afterwards is dropped
            // by the null check in onPictureBitmap.
            mPictureCallback = null;
            mUVCCamera.stopPicture();
        }
    }

    /**
     * 初始相机
     */
    protected void initUVCCamera(Context context) {
        initUVCCamera(context, null);
    }


    /**
     * 初始相机
     */
    protected void initUVCCamera(Context context, String path) {
        // With no USB camera this returns before storing the context and path, so openCamera keeps
        // using the earlier values.
        if (mIsNoUsb) {
            return;
        }
        Log.d(TAG, "initUVCCamera");
        mContext = context;
        mPath = path;
        if (mUVCCamera == null) {
            mUVCCamera = new UVCCameraProxy(context);
        }

        setUVCCameraConfig(mPath);

        mUVCCamera.setConnectCallback(new ConnectCallback() {
            @Override
            public void onAttached(List<UsbDevice> usbDevices) {
                Log.d(TAG, "onAttached:");

                // A null or empty device list leaves the connect status unchanged, and only the
                // first device is asked for permission.
                if (usbDevices == null || usbDevices.isEmpty()) {
                    return;
                }
                mDeviceConnectStatus = DEVICE_CONNECT_TRUE;
                mUVCCamera.requestPermission(usbDevices.get(0));
            }

            @Override
            public void onGranted(UsbDevice usbDevice, boolean granted) {
                Log.d(TAG, "onGranted:");
                if (granted) {
                    mUVCCamera.connectDevice(usbDevice);
                }
            }

            @Override
            public void onConnected(UsbDevice usbDevice) {
                Log.d(TAG, "onConnected:");
                mUVCCamera.openCamera();
            }

            @Override
            public void onCameraOpened() {
                Log.d(TAG, "onCameraOpened:");
                mCameraOpenStatus = CAMERA_OPEN_TRUE;

                // The callback is cleared after it fires, so a later open without a new callback
                // does not notify the old caller again.
                if(mOpenCameraCallback != null) {
                    mOpenCameraCallback.onCameraOpened();
                    mOpenCameraCallback = null;
                }

                mUVCCamera.setCheckBluryParam(mBluryThreshold,mBluryRetryMaxTime);
                // Preview starts only after the camera has opened, using the width and height read
                // in init().
                mUVCCamera.setPreviewSize(mWidth, mHeight, 1, 31, 0, 1.0F);
                mUVCCamera.startPreview();
            }

            @Override
            public void onDetached(UsbDevice usbDevice) {
                Log.d(TAG, "onDetached()");
                mDeviceConnectStatus = DEVICE_CONNECT_FALSE;
            }
        });

        mUVCCamera.setPreviewCallback(frame -> Log.d(TAG, "onPreviewFrame:"));

        mUVCCamera.setPhotographCallback(() -> Log.d(TAG, "onPhotographClick:"));

        mUVCCamera.setPreviewCallback(frame -> {
        });

        mUVCCamera.setPictureTakenCallback(new PictureCallback() {
            @Override
            public void onPictureTaken(String s) {
                Log.d(TAG, "onPictureTaken:" + s);
            }

            @Override
            public void onPictureBitmap(Bitmap bitmap) {
                // Exceptions thrown by the caller's callback are logged here and do not propagate
                // back into the proxy's callback.
                try {
                    if (mPictureCallback != null) {
                        mPictureCallback.onPictureTaken(bitmap);
                    }
                } catch (Exception e) {
                    String errMsg = "onPictureBitmap Error: " + e.toString();
                    CLog.e(errMsg);
                }
            }
        });

        // The new JPEG reader, holding at most 2 images, is attached before the old one is closed.
        // This way the proxy is never left pointing at a closed surface when initUVCCamera runs
        // again, for example through openCamera.
        ImageReader oldImageReader = mImageReaderForVideo;
        mImageReaderForVideo = ImageReader.newInstance(mWidth, mHeight, ImageFormat.JPEG, 2);
        mUVCCamera.setImageSurface(mImageReaderForVideo.getSurface());
        if (oldImageReader != null) {
            oldImageReader.close();
        }
    }

    /**
     * 反初始相机
     */
    protected void unInitUVCCamera() {
        // Once the proxy is null, openCamera does nothing until initUVCCamera or hasUsbCamera
        // creates a new proxy.
        closeCamera();
        mUVCCamera = null;
    }

    /**
     * 关闭相机
     */
    protected void closeCamera() {
        Log.d(TAG, "closeCamera:");
        if (mUVCCamera != null) {
            mUVCCamera.closeCamera();
            mUVCCamera.unregisterReceiver();
            // The connect status is not reset here; only onDetached sets it back to false.
            mCameraOpenStatus = CAMERA_OPEN_FALSE;
        }
    }

    /**
     * 打开相机
     */
    protected void openCamera(OpenCameraCallbackManager openCameraCallback) {
        Log.d(TAG, "openCamera:");
        // The callback is stored even when the proxy is null. Opening is not requested directly:
        // initUVCCamera re-registers the connect chain, and that chain opens the camera.
        mOpenCameraCallback = openCameraCallback;

        if (mUVCCamera != null) {
            initUVCCamera(mContext, mPath);
        }
    }

    /**
     * 获取相机状态
     * @return CAMERA_OPEN_TRUE or CAMERA_OPEN_FALSE
     */
    protected int getCameraStatus() {
        Log.d(TAG, "getCameraStatus:" + mCameraOpenStatus);
        return mCameraOpenStatus;
    }

    /**
     * 获取连接状态
     * @return DEVICE_CONNECT_TRUE or DEVICE_CONNECT_FALSE
     */
    protected int getDeviceConnectStatus() {
        Log.d(TAG, "getDeviceConnectStatus:" + mDeviceConnectStatus);
        return mDeviceConnectStatus;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    /**
     * 设置UVCCamera Property
     */
    public void setUVCCameraConfig(String path) {
        if (mUVCCamera != null) {
            CameraConfig cameraConfig = mUVCCamera.getConfig();
            // A null path keeps whatever picture path the config already holds.
            cameraConfig.isDebug(false).setProductId(0).setVendorId(0);
            if (path != null) {
                cameraConfig.setPicturePath(path);
            }
        }
    }

    /**
     * onPictureTaken is called with the bitmap passed to onPictureBitmap, while a callback set by
     * takePicture is still stored.
     */
    public interface  PictureCallbackManager{
        void onPictureTaken(Bitmap bitmap);
    }

    public interface  OpenCameraCallbackManager {
        void onCameraOpened();
    }
}
