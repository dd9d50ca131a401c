/*
 * Persists camera choices in a private SharedPreferences file through the inner ConfigSp object,
 * which is created once per SFCameraConfig from the application context. The last camera id and
 * last camera type use fixed keys. Flip flag, rotation angle and preview size are stored per
 * camera, with the camera id appended to a key prefix. The preview size is keyed by the currently
 * saved camera id rather than a parameter. When switching cameras, saveCameraId should therefore
 * run before savePreviewSize or getPreviewSize. SFCameraType supplies the integer codes for camera
 * back ends and their display names.
 */
package com.mitator.cameralibrary.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitator.cameralibrary.config.SFCameraConstants;

import java.io.Serializable;

public class SFCameraConfig implements Serializable {

    public static class SFCameraType implements Serializable {

        /**
         * Type codes run from 1 to 4; TypeArray lists them in that same order.
         */
        public static final int TYPE_CAMERA1 = 1;
        public static final int TYPE_CAMERA2 = 2;
        public static final int TYPE_CAMERA_UVC = 3;
        public static final int TYPE_CAMERA_X = 4;

        public static final Integer[] TypeArray = {TYPE_CAMERA1, TYPE_CAMERA2,
                                                   TYPE_CAMERA_UVC, TYPE_CAMERA_X};

        /**
         * Any code outside 1 to 4, such as 0, yields "unknown".
         */
        public static String getCameraTypeDesc(int cameraType) {
            if (cameraType == TYPE_CAMERA1) {
                return "Camera1";
            } else if (cameraType == TYPE_CAMERA2) {
                return "Camera2";
            } else if (cameraType == TYPE_CAMERA_UVC) {
                return "CameraUvc";
            } else if (cameraType == TYPE_CAMERA_X) {
                return "CameraX";
            }
            return "unknown";
        }

    }


    /**
     * A non-static inner class with a private constructor, so instances come only from the
     * enclosing SFCameraConfig.
     */
    public class ConfigSp implements Serializable {

        // key
        // 上次打开的摄像机id
        private static final String SP_KEY_CAMERA_ID = "camera_id";

        // 上次使用的摄像机类型
        private static final String SP_KEY_CAMERA_TYPE = "camera_type";

        // 各个摄像机上次预览水平翻转标志,摄像机id作为key的一部分 (前缀 + id)
        private static final String SP_KEY_CAMERA_HORIZONTAL_FLIP = "camera_horizontal_flip";

        // 各个摄像机上次预览旋转角度,摄像机id作为key的一部分 (前缀 + id)
        private static final String SP_KEY_CAMERA_ROTATE_ANGLE = "camera_rotate_angle";

        // 各个摄像机上次预览分辨率,摄像机id作为key的一部分 (前缀 + id)
        private static final String SP_KEY_NORMAL_CAMERA_RESOLUTION = "camera_resolution_1";


        private static final String SP_FILE_NAME = "sp_camera_cfg";

        private SharedPreferences sharedPreferences;

        private ConfigSp(Context context) {
            sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        }

        public int getCameraId() {
            // Returns 0 when no camera id has been saved yet.
            return sharedPreferences.getInt(SP_KEY_CAMERA_ID, 0);
        }

        public int getCameraType() {
            return sharedPreferences.getInt(SP_KEY_CAMERA_TYPE, SFCameraType.TYPE_CAMERA1);
        }

        public boolean getFlipFlag(int cameraId) {
            // The key is the prefix plus the id, e.g. camera 1 reads "camera_horizontal_flip1"; it
            // defaults to true (flipped) when never saved.
            return sharedPreferences.getBoolean(SP_KEY_CAMERA_HORIZONTAL_FLIP + cameraId, true);
        }

        public SFCameraPreviewSize getPreviewSize() {
            SFCameraPreviewSize defaultSFCameraPreviewSize = SFCameraConstants.DefaultPreviewHolder.DEFAULT_SIZE;

            // The key uses the saved camera id, e.g. camera 2 reads "camera_resolution_12". A
            // missing entry falls back to the default size's text, and a malformed stored value
            // also ends at the default through convertFromString.
            String sizeStr = sharedPreferences.getString(SP_KEY_NORMAL_CAMERA_RESOLUTION + getCameraId(),
                    defaultSFCameraPreviewSize.getString());

            return SFCameraPreviewSize.convertFromString(sizeStr);
        }

        public int getRotateAngle(int cameraId) {
            // Defaults to 0 degrees; the stored angle is not range-checked.
            return sharedPreferences.getInt(SP_KEY_CAMERA_ROTATE_ANGLE + cameraId, 0);
        }

        public void saveCameraId(int cameraId) {
            // apply writes to disk in the background, but later getters on this same
            // SharedPreferences see the new value at once.
            sharedPreferences.edit().putInt(SP_KEY_CAMERA_ID, cameraId).apply();
        }

        public void saveCameraType(int cameraType) {
            sharedPreferences.edit().putInt(SP_KEY_CAMERA_TYPE, cameraType).apply();
        }

        public void saveFlipFlag(int cameraId, boolean flipFlag) {
            sharedPreferences
                    .edit()
                    .putBoolean(SP_KEY_CAMERA_HORIZONTAL_FLIP + cameraId, flipFlag).apply();
        }

        public void savePreviewSize(SFCameraPreviewSize size) {
            // A null size is ignored, leaving any previously saved size in place.
            if (size != null) {
                sharedPreferences.edit().putString(SP_KEY_NORMAL_CAMERA_RESOLUTION + getCameraId(),
                        size.getString()).apply();
            }
        }

        public void saveRotateAngle(int cameraId, int angle) {
            sharedPreferences.edit().putInt(SP_KEY_CAMERA_ROTATE_ANGLE + cameraId, angle).apply();
        }
    }

    private Context mContext;

    public final ConfigSp configSp;

    public SFCameraConfig(Context context) {
        // Keeping the application context avoids holding on to a shorter-lived context such as an
        // Activity.
        mContext = context.getApplicationContext();
        configSp = new ConfigSp(mContext);
    }
}
