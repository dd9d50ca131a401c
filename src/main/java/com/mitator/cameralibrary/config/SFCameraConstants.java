package com.mitator.cameralibrary.config;

import android.os.Environment;

import com.mitator.cameralibrary.camera.SFCameraPreviewSize;

import java.io.Serializable;

/**
 * 项目内通用的常量.
 *
 */
public final class SFCameraConstants implements Serializable
{

    /**
     * 外部存储根目录下的 ".mitator/" 目录.
     */
    public static final String DIR_OUTER_ROOT =
        Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mitator/";

    /**
     * 默认预览帧大小的持有类.
     */
    public static class DefaultPreviewHolder
    {
        /** 默认的预览帧大小, 使用640*480. */
        public static final SFCameraPreviewSize DEFAULT_SIZE =
            new SFCameraPreviewSize(640, 480);
    }
}
