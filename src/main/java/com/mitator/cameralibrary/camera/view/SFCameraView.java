/*
 * Shows a live camera preview on a surface and keeps the geometry that maps view coordinates to
 * preview-image coordinates, which lets on-screen crop rectangles and four-point crop quads be
 * turned into image regions for an algorithm. A caller runs init with a config, then openCamera,
 * which posts a delayed open task; the camera manager reports back through the status and preview
 * relays created here. Static helpers take the view as an argument and share its mutable fields
 * (current preview bitmap, scale matrices, crop rect and points, black-frame counter). Methods
 * that hand frames out or tear the camera down are synchronized on the view.
 */
package com.mitator.cameralibrary.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mitator.camera.library.R;
import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.camera.CameraMatrix;
import com.mitator.cameralibrary.camera.SFCameraConfig;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.mitator.cameralibrary.camera.controller.SFCameraAuth;
import com.mitator.cameralibrary.camera.controller.SFCameraManager;
import com.mitator.cameralibrary.camera.listener.SFCameraViewListener;
import com.mitator.cameralibrary.camera.listener.SFCameraViewPreviewListener;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.opencv.osgi.OpenCVNativeLoader;
import org.opencv.utils.Converters;

public class SFCameraView extends SurfaceView {

    static {
        // Loads the OpenCV native library once, when the class is initialized; a failure is only
        // logged and does not stop the class from loading.
        try {
            OpenCVNativeLoader openCVNativeLoader = new OpenCVNativeLoader();
            openCVNativeLoader.init();
        } catch (Exception e) {
            LogUtils.print("sf camera view static exception:" + e.getMessage());
        }
    }

    public enum SFCameraDrawMode {
        DRAW_MODE_NORMAL,
        DRAW_MODE_RECOGNIZE
    }

    /**
     * The no-argument Handler binds to the looper of whichever thread first initializes this
     * class, and being static it is shared by every instance.
     */
    private static final Handler handler = new Handler();
    /**
     * Static and shared by all instances, so release clearing it also drops messages queued by
     * other views.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context appContext;
    private SFCameraConfig config;
    SFCameraManager cameraManager;
    SurfaceHolder surfaceHolder;


    /**
     * Size of the preview frames, copied from the stored config in updateCameraParam; both scale
     * getters divide by these, so they must be set before a scale is computed.
     */
    int previewWidth;
    int previewHeight;

    /**
     * Read from the autoOpen layout attribute (default false); when set, creating the surface
     * initializes and opens the camera.
     */
    boolean autoOpen;

    /**
     * Read from the autoClose layout attribute (default false); when set, destroying the surface
     * closes and releases the camera.
     */
    boolean autoClose;

    private SurfaceCallback holderCallback;

    //算法
    Bitmap algoImage;
    //裁剪后的Mat,供算法使用
    Mat algoCropMat;
    //算法时，需要处理的rect
    Rect cameraCropRect;
    //rect需要处理的点
    SFCameraCropPoint cropPoints;
    //展示
    Bitmap previewImage;
    //预览图转换的Mat,裁剪时复用
    final Mat cropMat = new Mat();
    //原始比例(1:1)
    CameraMatrix unitCameraMatrix;
    //缩放
    CameraMatrix cameraImageMatrixScale;

    /**
     * Number of upcoming frames to paint solid black instead of the image; drawPreviewFrame
     * decrements it once per drawn frame.
     */
    int blackFrames;

    /**
     * Incremented on each getCropPointsMat call without crop points, so the log there is written
     * on counts 0, 20, 40 and so on.
     */
    int frameCounter = 0;

    SFCameraCropView cropView;
    SFCameraPointCropView pointCropView;
    //状态监听
    SFCameraViewListener statusListener;
    /**
     * Relays hold this view and forward camera status and preview events back into it.
     */
    private final SFCamera.CameraStatusCallback statusCallback = new CameraStatusRelay(this);
    private final SFCamera.CameraPreviewCallback previewCallback = new PreviewCallbackRelay(this);
    SFCameraViewPreviewListener previewListener;

    SFCameraDrawMode drawMode = SFCameraDrawMode.DRAW_MODE_NORMAL;

    //是否需要画框
    boolean needDraw;

    //是否需要裁剪图片(algoCropMat)
    boolean useCropMat;

    //是否需要对camera进行重启
    boolean restartOnError;

    /**
     * Set by setRestartOnError; a negative limit is stored as 999.
     */
    int restartLimit;

    int retryCount;

    /**
     * Expected to be 0, 90, 180 or 270; only 90 and 270 swap the axes used by the scale getters.
     */
    int imageRotateAngle;

    /**
     * Instantiates a new Sf camera view.
     *
     * @param context the context
     */
    public SFCameraView(Context context) {
        this(context, null, 0, 0);
    }

    /**
     * Instantiates a new Sf camera view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SFCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    /**
     * Instantiates a new Sf camera view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public SFCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Instantiates a new Sf camera view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public SFCameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Defaults: drawing on, no crop Mat, no restart on error, restart limit 1, no rotation.
        super(context, attrs, defStyleAttr, defStyleRes);
        this.appContext = context;
        this.needDraw = true;
        this.useCropMat = false;
        this.restartOnError = false;
        this.restartLimit = 1;
        this.retryCount = 0;
        this.imageRotateAngle = 0;

        // The TypedArray must be recycled after reading, which is done once both flags are taken.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SFCameraView);
        this.autoOpen = a.getBoolean(R.styleable.SFCameraView_autoOpen, false);
        this.autoClose = a.getBoolean(R.styleable.SFCameraView_autoClose, false);
        a.recycle();

        holderCallback = new SurfaceCallback();
        surfaceHolder = getHolder();
        // Keeps the screen on while this surface is shown, then registers the callback that drives
        // auto open and auto close.
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(holderCallback);
        LogUtils.print("sf camera view cons");
    }

    /**
     * Storing the angle does not redraw anything by itself; the five black frames hide frames
     * drawn with the old geometry, and notifying the manager lets the scale matrices be recomputed
     * for the new orientation.
     */
    public void setImageRotateAngle(int angle) {
        this.imageRotateAngle = angle;
        // if rotate angle changed, we need set blackFrames
        this.blackFrames = 5;
        //set camera changed
        if (cameraManager != null) {
            cameraManager.notifyCameraParamChanged();
        }
    }

    /**
     * For 90 and 270 degrees the preview is on its side, so view width is compared with preview
     * height. Example: view 1080 wide, preview 1280x720, angle 90 gives 1080/720 = 1.5; angle 0
     * gives 1080/1280 = 0.84375.
     */
    final float getSurfaceViewScaleX() {
        float scaleX = (1.0f * getMeasuredWidth()) / previewWidth;
        switch (imageRotateAngle) {
            case 90:
            case 270:
                scaleX = (1.0f * getMeasuredWidth()) / previewHeight;
                break;
            default:
                break;
        }
        return scaleX;
    }

    /**
     * When rotated by 90 or 270 this reuses the X factor, so both axes share one factor; at 0
     * degrees a 1920-high view over a 720-high preview gives 2.667.
     */
    final float getSurfaceViewScaleY() {
        float scaleY = (1.0f * getMeasuredHeight()) / previewHeight;
        switch (imageRotateAngle) {
            case 90:
            case 270:
                scaleY = getSurfaceViewScaleX();
                break;
            default:
                break;
        }
        return scaleY;
    }

    public void setNeedDraw(boolean need) {
        this.needDraw = need;
    }

    public void setUseCropMat(boolean use) {
        this.useCropMat = use;
    }

    /**
     * set if need restart camera when error occurred
     *
     * @param restartOnError restart camera or not
     * @param limit          max restart times
     */
    public void setRestartOnError(boolean restartOnError, int limit) {
        // A negative limit is turned into 999 rather than rejected.
        this.restartOnError = restartOnError;
        this.restartLimit = limit;
        if (limit < 0) {
            this.restartLimit = 999;
        }
    }

    public Bitmap getPreviewImage() {
        return previewImage;
    }

    /**
     * Attach camera crop view.
     *
     * @param cropView the crop rect
     */
    public void attachCameraCropView(SFCameraCropView cropView) {
        // Passing null detaches the rect crop view; no listener is installed in that case.
        this.cropView = cropView;
        if (this.cropView == null) {
            return;
        }

        // Without a key the crop view gets a default preference key, so its rectangle can be
        // restored by restoreFromSp in updateCameraParam.
        if (TextUtils.isEmpty(this.cropView.getSharedPreferenceKey())) {
            this.cropView.attachSharedPreferenceKey("sp_crop_view");
        }
        this.cropView.setOnLocationListener(new ViewRectListener(this));
    }

    /**
     * Attach camera crop point view.
     *
     * @param pointView the crop rect
     */
    public void attachCameraCropView(SFCameraPointCropView pointView) {
        // Same flow as the rect variant, but for the four-point view with its own default
        // preference key.
        this.pointCropView = pointView;
        if (this.pointCropView == null) {
            return;
        }
        if (TextUtils.isEmpty(this.pointCropView.getSharedPreferenceKey())) {
            this.pointCropView.attachSharedPreferenceKey("sp_crop_pt_view");
        }
        this.pointCropView.setOnLocationListener(new ViewPointListener(this));
    }

    /**
     * Gets camera crop view.
     *
     * @return the camera crop view
     */
    public SFCameraCropView getCameraCropView() {
        return cropView;
    }

    public CameraMatrix getCameraImageMatrixScale() {
        return cameraImageMatrixScale;
    }

    /**
     * Gets camera point crop view.
     *
     * @return the camera point crop view
     */
    public SFCameraPointCropView getCameraPointCropView() {
        return pointCropView;
    }

    /**
     * 获取算法所需的裁剪区域
     *
     * @return the camera crop rect
     */
    public Rect getCameraCropRect() {
        return cameraCropRect;
    }

    /**
     * Generate algo image. algoImage != null is set.
     *
     * @return 算法所用图像 the algo image
     */
    public synchronized Bitmap generateAlgoImage() {
        // Copies the current preview frame and then clears previewImage, so each frame is handed
        // out at most once; later calls return null until previewImage is assigned again. The copy
        // is also kept in algoImage, which drawPreviewFrame shows in recognize mode.
        if (previewImage == null) {
            return null;
        }
        algoImage = previewImage.copy(previewImage.getConfig(), false);
        previewImage = null;
        return algoImage;
    }

    /**
     * Hands out the cropped Mat and drops the view's reference, so the same Mat is returned at
     * most once.
     */
    public synchronized Mat generateAlgoCropMat() {
        if (algoCropMat == null) {
            return null;
        }
        Mat result = algoCropMat;
        algoCropMat = null;
        return result;
    }

    /**
     * Init.
     *
     * @param config the config
     */
    public synchronized void init(SFCameraConfig config) {
        SFCameraConfig camConfig;
        // A null config falls back to a default built from the context; an existing manager is
        // reused and only re-initialized with the new config and relays.
        if (config == null) {
            camConfig = new SFCameraConfig(appContext);
        } else {
            camConfig = config;
        }
        this.config = camConfig;
        if (cameraManager == null) {
            cameraManager = new SFCameraManager(appContext);
        }
        cameraManager.init(this.config, statusCallback, previewCallback);
    }

    /**
     * Open camera.
     */
    public synchronized void openCamera() {
        // Without init there is no manager, so the failure is reported through the status relay
        // instead of throwing.
        if (cameraManager == null) {
            statusCallback.onOpenFailed("相机尚未初始化");
            return;
        }

        // Clearing the handler first means repeated calls within the 100 ms delay collapse into a
        // single open task.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new ViewOpenCameraTask(this), 100L);
    }

    /**
     * Release.
     */
    public synchronized void release() {
        LogUtils.print("sf camera view release start");
        // Pending work on both handlers is dropped before the manager is released; afterwards
        // cameraManager is null, so init must run again before openCamera can succeed.
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        LogUtils.print("sf camera view release finish");
    }

    public String getVersion() {
        return SFCameraManager.getVersion();
    }

    /**
     * Gets supported preview size.
     *
     * @return the supported preview size
     */
    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        // Returns null before init or after release.
        if (cameraManager == null) {
            return null;
        }
        return cameraManager.getSupportedPreviewSize();
    }

    public void setAppAuth(String auth) {
        SFCameraAuth.setAppAuth(auth);
    }

    /**
     * recreate camera
     */
    public void recreateCamera() {
        restartCamera();
    }

    /**
     * restart camera
     */
    public void restartCamera() {
        // Unlike openCamera this runs on the calling thread: it closes, blocks that thread for 300
        // ms, reopens and asks the manager to check the camera. An interrupt during the wait is
        // printed and the restart still continues.
        handler.removeCallbacksAndMessages(null);
        if (cameraManager == null) {
            statusCallback.onOpenFailed("重启失败, 相机还未初始化");
            return;
        }
        cameraManager.closeCamera();

        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cameraManager.openCamera();
        cameraManager.sendCameraCheckMessage();

        LogUtils.print("sf camera view restartCamera end");
    }

    /**
     * Close camera.
     */
    public synchronized void closeCamera() {
        LogUtils.print("sf camera view close start");
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
        LogUtils.print("sf camera view close end");
    }

    public void setCameraStatusListener(SFCameraViewListener listener) {
        this.statusListener = listener;
    }

    public void setCameraPreviewListener(SFCameraViewPreviewListener listener) {
        this.previewListener = listener;
    }

    public void setDrawMode(SFCameraDrawMode mode) {
        this.drawMode = mode;
    }

    /**
     * Notify camera param changed.
     */
    public void notifyCameraParamChanged() {
        if (cameraManager != null) {
            cameraManager.notifyCameraParamChanged();
        }
    }

    // 将当前图像绘制到surface上，旋转角度变化后的前几帧绘制为黑色
    static void drawPreviewFrame(SFCameraView view) {
        // The bitmap drawn depends on the mode: the live preview in normal mode, or the last copy
        // from generateAlgoImage in recognize mode.
        if (!view.needDraw) {
            return;
        }
        Bitmap bitmap;
        if (view.drawMode == SFCameraDrawMode.DRAW_MODE_NORMAL) {
            bitmap = view.previewImage;
        } else {
            bitmap = view.algoImage;
        }
        if (bitmap == null) {
            return;
        }
        Canvas canvas = null;
        try {
            // lockCanvas may return null when the surface is not ready; the frame is then skipped.
            canvas = view.surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            if (view.blackFrames > 0) {
                view.blackFrames--;
                // opaque black
                canvas.drawColor(-16777216);
            } else {
                // The bitmap is in preview pixel coordinates, so the canvas is scaled by the
                // absolute view-to-image factors before drawing at the origin.
                canvas.scale(view.cameraImageMatrixScale.getAbsScaleX(),
                        view.cameraImageMatrixScale.getAbsScaleY());
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            }
        } catch (Exception e) {
            // Any drawing exception is printed and the canvas is still posted in finally, so the
            // surface is never left locked.
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                SurfaceHolder holder = view.surfaceHolder;
                if (holder != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    // 将view坐标下的rect转换为图像坐标
    static void scaleRectToImage(SFCameraView view, Rect rect) {
        // Divides each edge by the absolute scale, in place; the int cast truncates. Example:
        // scale 1.5 turns left 300 into 200 and right 451 into 300. With no matrix yet the rect is
        // left in view coordinates.
        CameraMatrix matrix = view.cameraImageMatrixScale;
        if (matrix != null) {
            rect.left = (int) (rect.left / matrix.getAbsScaleX());
            rect.right = (int) (rect.right / view.cameraImageMatrixScale.getAbsScaleX());
            rect.top = (int) (rect.top / view.cameraImageMatrixScale.getAbsScaleY());
            rect.bottom = (int) (rect.bottom / view.cameraImageMatrixScale.getAbsScaleY());
        }
    }

    // 将view坐标下的裁剪点转换为图像坐标
    static void scaleCropPointToImage(SFCameraView view, SFCameraCropPoint point) {
        // Divides the four corners in place by the matrix's scaleX and scaleY fields, updating the
        // PointF objects returned by the getters.
        if (view.cameraImageMatrixScale != null) {
            PointF leftTopPoint = point.getLeftTopPoint();
            PointF leftBottomPoint = point.getLeftBottomPoint();
            PointF rightTopPoint = point.getRightTopPoint();
            PointF rightBottomPoint = point.getRightBottomPoint();
            CameraMatrix matrix = view.cameraImageMatrixScale;
            float scaleX = matrix.scaleX;
            float scaleY = matrix.scaleY;
            leftTopPoint.x /= scaleX;
            leftTopPoint.y /= scaleY;
            leftBottomPoint.x /= scaleX;
            leftBottomPoint.y /= scaleY;
            rightTopPoint.x /= scaleX;
            rightTopPoint.y /= scaleY;
            rightBottomPoint.x /= scaleX;
            rightBottomPoint.y /= scaleY;
        }
    }

    // 预览尺寸变化后更新缩放矩阵和裁剪区域
    static void updateCameraParam(SFCameraView view, SFCameraConfig config) {
        if (view.cameraManager == null) {
            SFCameraMethods.printLogI("sf camera view, update param, manager is null");
            return;
        }
        // Preview size is taken from the config's stored settings and assigned first, because the
        // scale getters below divide by it.
        SFCameraPreviewSize previewSize = config.configSp.getPreviewSize();
        view.previewWidth = previewSize.width;
        view.previewHeight = previewSize.height;
        // Two matrices are kept: one for the view's display scale, used for drawing and rect
        // conversion, and a 1:1 one for the raw image.
        view.cameraImageMatrixScale = view.cameraManager.getCameraMatrix(view.getSurfaceViewScaleX(), view.getSurfaceViewScaleY());
        view.unitCameraMatrix = view.cameraManager.getCameraMatrix(1.0F, 1.0F);
        if (view.pointCropView != null) {
            view.pointCropView.restoreFromSp();
        }
        if (view.cropView != null) {
            // If no saved rectangle can be restored, the crop view falls back to a rectangle inset
            // 20 px on every side of the view, with the whole view as its border; a 400x300 view
            // gets (20, 20, 380, 280).
            if (!view.cropView.restoreFromSp()) {
                SFCameraMethods.printLogI("sf camera view refresh crop view restore failed");
                Rect rect = new Rect(20, 20, view.cropView.getWidth() - 20, view.cropView.getHeight() - 20);
                view.cropView.setSize(rect);
                view.cropView.setBorder(new Rect(0, 0, view.cropView.getWidth(), view.cropView.getHeight()));
            }
            // Clamps the algorithm crop rect to the preview bounds after the size may have
            // changed.
            SFCameraMethods.fixRectBoundsWithBitmap(view.cameraCropRect, view.previewWidth, view.previewHeight);
            SFCameraMethods.printLogI("sf camera view update param mCropRect:" + view.cameraCropRect + ", pw:"
                    + view.previewWidth + ", ph:" + view.previewHeight);
        }
    }

    // 按裁剪点做透视变换，没有裁剪点时返回原图Mat
    static Mat getCropPointsMat(SFCameraView view, Bitmap bitmap) {
        Mat mat;
        // With no crop points the shared cropMat itself is returned, not a copy, so the next call
        // overwrites its contents.
        if (view.cropPoints == null) {
            if (view.frameCounter++ % 20 == 0) {
                LogUtils.print("get crop points mat, crop points is null, return ori mat");
            }
            Utils.bitmapToMat(bitmap, view.cropMat);
            mat = view.cropMat;
        } else {
            Utils.bitmapToMat(bitmap, view.cropMat);
            // The clone is only a destination of matching size and type; warpPerspective below
            // fills it from cropMat.
            mat = view.cropMat.clone();
            // Source corners go in the order left-bottom, left-top, right-top, right-bottom, and
            // each is paired with the matching corner of the full bitmap, so the quad is stretched
            // to the whole frame size.
            List<Point> srcPoints = new ArrayList<>();
            PointF leftBottomPoint = view.cropPoints.leftBottomPoint;
            srcPoints.add(new Point(leftBottomPoint.x, leftBottomPoint.y));
            PointF leftTopPoint = view.cropPoints.leftTopPoint;
            srcPoints.add(new Point(leftTopPoint.x, leftTopPoint.y));
            PointF rightTopPoint = view.cropPoints.rightTopPoint;
            srcPoints.add(new Point(rightTopPoint.x, rightTopPoint.y));
            PointF rightBottomPoint = view.cropPoints.rightBottomPoint;
            srcPoints.add(new Point(rightBottomPoint.x, rightBottomPoint.y));
            List<Point> dstPoints = new ArrayList<>();
            dstPoints.add(new Point(0.0, bitmap.getHeight()));
            dstPoints.add(new Point(0.0, 0.0));
            dstPoints.add(new Point(bitmap.getWidth(), 0.0));
            dstPoints.add(new Point(bitmap.getWidth(), bitmap.getHeight()));
            Mat srcMat = Converters.vector_Point2f_to_Mat(srcPoints);
            Mat dstMat = Converters.vector_Point2f_to_Mat(dstPoints);
            Mat perspectiveTransform = Imgproc.getPerspectiveTransform(srcMat, dstMat);
            Imgproc.warpPerspective(view.cropMat, mat, perspectiveTransform, mat.size());
            // The temporary point and transform Mats are released here; the returned Mat is left
            // to the caller.
            srcMat.release();
            dstMat.release();
            perspectiveTransform.release();
        }
        return mat;
    }

    /**
     * Ties the camera's lifetime to the surface when autoOpen or autoClose is set; with both off,
     * the caller manages open and close.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SFCameraMethods.printLogI("sf camera view srf create:" + autoOpen);
            if (autoOpen) {
                // Auto open always builds a fresh default config, replacing any config given to an
                // earlier init.
                init(new SFCameraConfig(appContext));
                openCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SFCameraMethods.printLogI("sf camera srf destroy");
            // Closes before releasing so the camera is stopped while the manager still exists.
            if (autoClose) {
                closeCamera();
                release();
            }
        }
    }
}
