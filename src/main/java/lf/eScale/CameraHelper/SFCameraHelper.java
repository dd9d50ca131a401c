/*
 * Wraps a camera preview view and an optional four-corner crop view from a camera library so the
 * app can open, close and restart the camera and read frames. The constructor and
 * setCameraParameter first save a camera id and camera type into the library's stored config, then
 * hand the preview view the crop view, the auth string, the status listener and restart-on-error.
 * Status callbacks from the preview set Camera_Is_Ok and write to Logcat and to a file through
 * FileUtil. Open failures and camera errors are also posted as text to the handler given to
 * setHandler. Each crop-corner update is copied into recognition CropPoints and passed to
 * AIHelper.setCropPoints.
 */
package lf.eScale.CameraHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.listener.SFCameraViewListener;
import com.mitator.cameralibrary.camera.view.SFCameraPointCropView;
import com.mitator.cameralibrary.camera.view.SFCameraServicePreviewView;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.recognition.bean.CropPoints;
import com.mitator.recognition.bean.SFPointF;

import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.FileUtil;

public class SFCameraHelper {
    public String TAG = "SFCamera";
    /**
     * Default preference key under which the crop view saves its corner coordinates; used by
     * initView and the one-argument setCameraPointCropView.
     */
    public String SP_KEY = "camera_service_view";
    private String AppAuth = "YOUR_APP_AUTH";
    private int TYPE_CAMERA = 0;

    private Handler msgHandler = null;

    //上下文
    private Context mContext = null;

    /**
     * Starts false and becomes true only in onOpenSuccess; closing, open failure and camera error
     * set it back to false, while crop errors leave it as it is.
     */
    private boolean Camera_Is_Ok = false;

    public boolean get_camera_status(){
        return Camera_Is_Ok;
    }

    /**
     * Posts a Message with what 1006 and the text as obj; the text is dropped when setHandler has
     * not been called or was given null.
     */
    public void showMessage(String msg){
        if (msgHandler != null) {
            Message m=new Message();
            m.what = 1006; //msg
            m.obj = msg;
            msgHandler.sendMessage(m);
        }
    }

    //图像处理View
    private SFCameraServicePreviewView sfCameraView;

    /**
     * May be null; every method here checks it before use.
     */
    private SFCameraPointCropView sfCameraPointCropView;


    public void resetCropPoint(){
        if(sfCameraPointCropView != null){
            sfCameraPointCropView.resetCropPoint();
        }
    }

    public void setHandler(Handler handler){
        msgHandler = handler;
    }


    /**
     * Receives status and crop events from the preview view once initView registers it with
     * setCameraStatusListener.
     */
    private final SFCameraViewListener cameraViewListener = new SFCameraViewListener() {
        @Override
        public void onOpenSuccess() {
            Camera_Is_Ok = true;
            Log.i(TAG,"onOpenSuccess");
            FileUtil.writeLogsToFile("camera open success");
        }

        @Override
        public void onCloseSuccess() {
            Camera_Is_Ok = false;
            Log.i(TAG,"onCloseSuccess");
            // Closing disables corner editing, and only the setCameraPointCropView methods enable
            // it again.
            if(sfCameraPointCropView != null){
                sfCameraPointCropView.setEnable(false);
            }
            FileUtil.writeLogsToFile("camera Close success");
        }

        @Override
        public void onOpenFailed(String errorMessage) {
            Camera_Is_Ok = false;
            showMessage("Open Camera Failed:"+errorMessage);
            Log.i(TAG,"onOpenFailed: "+errorMessage);
            FileUtil.writeLogsToFile("camera open faild:"+errorMessage);
        }

        @Override
        public void onCameraError(String errorMessage) {
            Camera_Is_Ok = false;
            Log.i(TAG,"onCameraError: "+errorMessage);
            showMessage("on Camera Error:"+errorMessage);
            FileUtil.writeLogsToFile("camera error:"+errorMessage);
        }

        @Override
        public void onCropRectError(String errorMessage) {
            // Crop errors are only logged; the camera status flag is not touched.
            Log.i(TAG,"onCropRectError: "+errorMessage);
            FileUtil.writeLogsToFile("camera onCropRectError:"+errorMessage);
        }

        @Override
        public void onCropRectUpdate(Rect rect) {
            // The rect is converted twice, once for Logcat and once for the file log.
            Log.i(TAG,"onCropRectUpdate: "+ SFCameraMethods.convertToAlgoRect(rect));
            FileUtil.writeLogsToFile("camera onCropRectUpdate:"+SFCameraMethods.convertToAlgoRect(rect));
        }

        @Override
        public void onCropRectUpdate(SFCameraCropPoint pointF) {
            Log.i(TAG,"camera onCropRectUpdate:" + pointF);
            // Each of the four corners is rebuilt as a new SFPointF from its x and y, so AIHelper
            // gets recognition-side point objects and not camera-library ones.
            CropPoints mPoint = new CropPoints();
            mPoint.leftTopPoint = new SFPointF(pointF.leftTopPoint.x,pointF.leftTopPoint.y);
            mPoint.leftBottomPoint = new SFPointF(pointF.leftBottomPoint.x,pointF.leftBottomPoint.y);
            mPoint.rightTopPoint = new SFPointF(pointF.rightTopPoint.x,pointF.rightTopPoint.y);
            mPoint.rightBottomPoint = new SFPointF(pointF.rightBottomPoint.x,pointF.rightBottomPoint.y);
            AIHelper.setCropPoints(mPoint);
        }
    };

    public SFCameraHelper(Context context,int cameraType,SFCameraServicePreviewView sfCameraView,SFCameraPointCropView sfCameraPointCropView) {
        this.mContext = context;
        // The type must be stored before initCameraConfig, because its switch reads TYPE_CAMERA.
        TYPE_CAMERA = cameraType;
        this.sfCameraView = sfCameraView;
        this.sfCameraPointCropView = sfCameraPointCropView;
        initCameraConfig();
        initView();
    }
    /**
     * Swaps in new views and reruns config and wiring with the type given at construction; the
     * views held before are not closed here.
     */
    public void setCameraParameter(SFCameraServicePreviewView sfCameraView,SFCameraPointCropView sfCameraPointCropView){
        this.sfCameraView = sfCameraView;
        this.sfCameraPointCropView = sfCameraPointCropView;
        initCameraConfig();
        initView();
    }

    /**
     * Enables the crop view, binds it to SP_KEY and loads its saved corners; unlike initView, this
     * does not attach it to the preview view.
     */
    public void setCameraPointCropView(SFCameraPointCropView sfCameraPointCropView) {
        this.sfCameraPointCropView = sfCameraPointCropView;
        if(sfCameraPointCropView != null){
            sfCameraPointCropView.setEnable(true);
            sfCameraPointCropView.attachSharedPreferenceKey(SP_KEY);
            sfCameraPointCropView.restoreFromSp();
        }
    }

    /**
     * Same as the one-argument form, but with a caller-chosen key, so separate corner sets can be
     * saved and restored.
     */
    public void setCameraPointCropView(SFCameraPointCropView sfCameraPointCropView,String key) {
        this.sfCameraPointCropView = sfCameraPointCropView;
        if(sfCameraPointCropView != null){
            sfCameraPointCropView.setEnable(true);
            sfCameraPointCropView.attachSharedPreferenceKey(key);
            sfCameraPointCropView.restoreFromSp();
        }
    }

    public void setCtrlVisibility(int visibility){
        if(sfCameraView != null){
            sfCameraView.setVisibility(visibility);
        }
    }

    /**
     * Returns null when no preview view is held; otherwise it returns whatever the preview view
     * produces.
     */
    public Bitmap generateAlgoImage(){
        if(sfCameraView != null){
            return sfCameraView.generateAlgoImage();
        }else{
            return null;
        }
    }

    public void closeCamera(){
        if(sfCameraView != null){
            sfCameraView.closeCamera();
        }
    }


    public void restartCamera(){
        if(sfCameraView != null){
            sfCameraView.restartCamera();
        }
    }

    /**
     * Does the same as closeCamera; the handler and views stay referenced.
     */
    public void release(){
        if(sfCameraView != null){
            sfCameraView.closeCamera();
        }
    }


    private void initCameraConfig(){
        // Camera id is always saved as 0, whatever the camera type.
        SFCameraConfig.ConfigSp configSp = new SFCameraConfig(mContext).configSp;
        configSp.saveCameraId(0);
        // 0: choose by API level, 1 and 2: fixed camera type
        switch (TYPE_CAMERA){
            case 1:
                configSp.saveCameraType(SFCameraConfig.SFCameraType.TYPE_CAMERA_UVC);
                break;
            case 2:
                configSp.saveCameraType(SFCameraConfig.SFCameraType.TYPE_CAMERA1);
                break;
            case 0:
                // For example, API 28 (Android 9) or higher stores the UVC type, and API 27 stores
                // the Camera1 type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    configSp.saveCameraType(SFCameraConfig.SFCameraType.TYPE_CAMERA_UVC);
                }else{
                    configSp.saveCameraType(SFCameraConfig.SFCameraType.TYPE_CAMERA1);
                }
                break;
            // Values other than 0, 1 and 2 save no type, so the type stored earlier stays in
            // effect.
            default:
                break;
        }
    }

    private void initView(){

        if(sfCameraPointCropView != null){
            //设置默认关闭
            sfCameraPointCropView.setEnable(false);
            //绑定SharedPreference的key,有此属性,自动保存坐标到sp,下次开启自动读取
            sfCameraPointCropView.attachSharedPreferenceKey(SP_KEY);
        }

        if(sfCameraView != null){
            //设置授权
            sfCameraView.setAppAuth(AppAuth);
            if(sfCameraPointCropView != null){
                // The crop view is attached only when both views are present.
                sfCameraView.attachCameraCropView(sfCameraPointCropView);
            }
            // Registering the listener is what lets Camera_Is_Ok and AIHelper's crop points follow
            // the preview view.
            sfCameraView.setCameraStatusListener(cameraViewListener);
            //设置报错后重启
            sfCameraView.setRestartOnError(true,-1);
        }
    }
}
