/*
 * A SurfaceView that starts and binds to a camera Service, forwards camera commands to the
 * service's binder, and draws the latest preview bitmap, scaled, onto its surface. Every command
 * goes through dispatchOperation. When a binder exists, the command runs at once through
 * CameraServiceConnection.executeOperation. Otherwise it is queued and bindService is requested,
 * and onServiceConnected runs the queue and then refreshes parameters. Surface creation dispatches
 * OPEN_CAMERA and surface destruction unbinds. Package-private fields and static helpers let the
 * callback and listener objects built with this view read and change its frame, scale matrices and
 * crop geometry.
 */
package com.mitator.cameralibrary.camera.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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
import com.mitator.cameralibrary.service.SFCameraService;
import com.mitator.cameralibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.opencv.osgi.OpenCVNativeLoader;
import org.opencv.utils.Converters;

/**
 * 使用Service的CameraPreviewView
 */
public class SFCameraServicePreviewView extends SurfaceView {
    static {
        // Runs once when the class loads. A failure to load the OpenCV native code is only logged,
        // so the Mat and Imgproc calls in generateAlgoCropMat depend on this having succeeded.
        try {
            new OpenCVNativeLoader().init();
        } catch (Exception e) {
            LogUtils.print("sf camera view static exception:" + e.getMessage());
        }
    }

    /**
     * Static, so a single main-looper handler is shared by every instance of this view.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 操作 */
    enum CameraOperation {
        /** 打开 */
        OPEN_CAMERA,
        /** 关闭 */
        CLOSE_CAMERA,
        /** 修改参数 */
        NOTIFY_PARAM,
        /** 重启摄像头 */
        RESTART_CAMERA,
        /** 重启摄像头，触发条件是发生异常 */
        RESTART_CAMERA_ONERROR,
        /** 重新创建摄像头 */
        RECREATE_CAMERA,
        /** 暂停拉取图像 */
        PAUSE_CONVERT_IMAGE
    }

    private final CameraServiceConnection serviceConnection;
    private final SurfaceHolder surfaceHolder;
    private final PreviewSurfaceCallback surfaceCallback;
    /**
     * Kept so that services can be started, bound and unbound with the same context the view was
     * built with.
     */
    private Context context;

    SFCameraCropView cameraCropView;
    SFCameraPointCropView cameraPointCropView;
    /**
     * 是否暂停绘制图像
     */
    boolean drawPaused;
    /**
     * Read by executeOperation when PAUSE_CONVERT_IMAGE actually runs, not when it is dispatched.
     */
    private boolean convertPaused;
    /**
     * 发生异常时是否重启摄像头
     **/
    boolean restartOnError;
    /**
     * 异常重启次数上限
     **/
    int restartErrorLimit;

    /**
     * Matrix requested from the binder with scale 1 on both axes, unlike imageMatrixScale, which
     * carries the view-to-preview ratio.
     */
    CameraMatrix imageMatrix;
    CameraMatrix imageMatrixScale;
    /**
     * Filled from the camera config in updateCameraParam and used as divisors in
     * getSurfaceViewScaleX and getSurfaceViewScaleY.
     */
    int previewWidth;
    int previewHeight;

    /**
     * Reused conversion buffer: every generateAlgoCropMat call overwrites it with the current
     * bitmap.
     */
    private final Mat bitmapMat = new Mat();

    // 裁剪点
    SFCameraCropPoint cropPoint;
    // 缓存的裁剪矫正图
    private Mat cachedAlgoCropMat;
    // 最新的预览图像
    Bitmap previewImage;
    // 裁剪框
    Rect cameraCropRect;

    /**
     * Counts crop requests made without crop points, only to throttle the log line in
     * generateAlgoCropMat.
     */
    private int algoImageCounter = 0;

    SFCameraViewListener cameraStatusListener;
    SFCameraViewPreviewListener cameraPreviewListener;

    /**
     * Null until onServiceConnected and again after unbind or disconnect; while it is null,
     * dispatchOperation queues the command instead of running it.
     */
    SFCameraService.CameraBinder cameraBinder;
    /**
     * Each callback is created once with this view and installed on the binder again before every
     * command and whenever a frame is requested while none is available.
     */
    private final SFCamera.CameraStatusCallback statusCallback = new ServiceCameraStatusCallback(this);
    private final SFCamera.CameraPreviewCallback previewCallback = new ServicePreviewFrameCallback(this);


    public SFCameraServicePreviewView(Context context) {
        this(context, null);
    }

    public SFCameraServicePreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SFCameraServicePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The service is started as well as bound, so unbinding in surfaceDestroyed does not by itself
     * stop it. A failure to start is logged, and construction carries on.
     */
    public SFCameraServicePreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SFCameraService.class));
            } else {
                context.startService(new Intent(context, SFCameraService.class));
            }
        } catch (Exception e) {
            LogUtils.print("sf camera service start exception:" + e.getMessage());
        }

        this.context = context;

        surfaceCallback = new PreviewSurfaceCallback();
        serviceConnection = new CameraServiceConnection();

        drawPaused = false;
        convertPaused = false;
        restartOnError = false;
        // Defaults: drawing and conversion run, and restart on error is off with a limit of one.
        restartErrorLimit = 1;

        surfaceHolder = getHolder();
        surfaceHolder.setKeepScreenOn(true);
        // From here the surface lifecycle drives the camera: creation opens it, destruction
        // unbinds the service.
        surfaceHolder.addCallback(surfaceCallback);

        LogUtils.print("sf camera sv view create, this:" + this + ", hodler:" + surfaceCallback + ", sdk:" + Build.VERSION.SDK_INT);
    }

    /**
     * 已废弃，调用不产生任何效果
     */
    @Deprecated
    public void setUseCropMat(boolean use) {
    }

    /**
     * 连接裁剪框
     *
     * @param cropView 裁剪矩形view
     */
    public synchronized void attachCameraCropView(SFCameraCropView cropView) {
        // Passing null stores null and returns before any listener is set. A view that already has
        // a preference key keeps it; otherwise it gets "sp_crop_view", which is distinct from the
        // key used for point crop views.
        this.cameraCropView = cropView;
        if (this.cameraCropView == null) {
            return;
        } else if (TextUtils.isEmpty(this.cameraCropView.getSharedPreferenceKey())) {
            this.cameraCropView.attachSharedPreferenceKey("sp_crop_view");
        }
        this.cameraCropView.setOnLocationListener(new ServicePreviewRectListener(this));
    }

    /**
     * 连接裁剪点
     *
     * @param cropView 裁剪四边形view
     */
    public synchronized void attachCameraCropView(SFCameraPointCropView cropView) {
        // Same steps as the rectangle variant, but with its own default preference key, so both
        // crop views can persist their shapes side by side.
        this.cameraPointCropView = cropView;
        if (this.cameraPointCropView == null) {
            return;
        } else if (TextUtils.isEmpty(this.cameraPointCropView.getSharedPreferenceKey())) {
            this.cameraPointCropView.attachSharedPreferenceKey("sp_crop_pt_view");
        }
        this.cameraPointCropView.setOnLocationListener(new ServicePreviewPointListener(this));
    }

    /**
     * 设置预览图像监听
     *
     * @param listener 预览图像监听
     */
    public void setCameraPreviewListener(SFCameraViewPreviewListener listener) {
        this.cameraPreviewListener = listener;
    }

    /**
     * 设置摄像头状态监听
     *
     * @param listener 摄像头状态监听
     */
    public void setCameraStatusListener(SFCameraViewListener listener) {
        this.cameraStatusListener = listener;
    }

    /**
     * 设置摄像头异常重启参数
     *
     * @param on           是否在异常时重启
     * @param forLimitSize 异常重启次数上限，小于0时为999
     */
    public void setRestartOnError(boolean on, int forLimitSize) {
        this.restartOnError = on;
        this.restartErrorLimit = forLimitSize;
        // Only negative values are replaced. For example, -1 gives a limit of 999, while 0 stays
        // 0.
        if (forLimitSize < 0) {
            this.restartErrorLimit = 999;
        }
    }

    /**
     * 设置app授权码
     *
     * @param authStr 授权码
     */
    public void setAppAuth(String authStr) {
        SFCameraAuth.setAppAuth(authStr);
    }

    /**
     * 获取当前视图的缩放x轴
     *
     * @return 相对缩放x轴
     */
    final float getSurfaceViewScaleX() {
        // The ratio of view width to preview width. For example, a 1080-pixel-wide view over a
        // 1920-pixel preview gives 0.5625. Before previewWidth is set it is 0, and the float
        // division yields infinity or NaN rather than throwing.
        return (this.getMeasuredWidth() * 1.0f) / previewWidth;
    }

    /**
     * 获取当前视图的缩放y轴
     *
     * @return 相对缩放y轴
     */
    final float getSurfaceViewScaleY() {
        return (this.getMeasuredHeight() * 1.0f) / previewHeight;
    }

    /**
     * 将当前预览图像按缩放矩阵绘制到surface上
     *
     * @param view 预览view
     */
    static void drawCameraImage(SFCameraServicePreviewView view) {
        // previewImage is read once into a local, so clearing the field during the draw does not
        // affect this frame. A paused view or missing frame draws nothing.
        Bitmap bitmap = view.previewImage;
        if (bitmap != null && !view.drawPaused) {
            Canvas canvas = null;
            try {
                canvas = view.surfaceHolder.lockCanvas();
                // lockCanvas returns null when the surface is not ready, and the frame is then
                // skipped.
                if (canvas == null) {
                    return;
                }
                // The bitmap is drawn at preview size and scaled to the view. For example, a scale
                // of 0.5 draws a 1920x1080 frame into 960x540. A null imageMatrixScale throws
                // here; the exception is logged, and the finally block still posts the canvas.
                canvas.scale(view.imageMatrixScale.getAbsScaleX(), view.imageMatrixScale.getAbsScaleY());
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            } catch (Exception e) {
                Log.i("sf_camera", "SFCameraServicePreviewView drawCameraImage exception:" + Log.getStackTraceString(e));
            } finally {
                // Unlocking only after a successful lock; posting a canvas that was never locked
                // is avoided.
                if (canvas != null && view.surfaceHolder != null) {
                    view.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * 生成算法图片，返回当前预览图像的副本并清空当前图像
     *
     * @return 图像副本，无图像时返回null
     */
    public synchronized Bitmap generateAlgoImage() {
        // With no frame, the callbacks are reinstalled if bound, or the camera is opened, which
        // also binds. A frame can only arrive later through the callback, and previewImage is read
        // again below.
        if (previewImage == null) {
            LogUtils.print("generate algo image, camera image is null, this:" + this + ", binder:" + this.cameraBinder);
            try {
                if (this.cameraBinder != null) {
                    cameraBinder.setCameraPreviewCallback(previewCallback);
                    cameraBinder.setCameraStatusCallback(statusCallback);
                } else {
                    dispatchOperation(CameraOperation.OPEN_CAMERA);
                }
            } catch (Exception e) {
                LogUtils.print("generate algo image, camera image is null, set exception:" + Log.getStackTraceString(e));
            }
        }

        final Bitmap ori = previewImage;
        if (ori == null) {
            LogUtils.print("generate algo image, camera image is null-2");
            return null;
        }
        // The copy is immutable and independent of the frame that the callback may replace.
        Bitmap ret = ori.copy(ori.getConfig(), false);
        // After this, the method returns null until a new frame is stored.
        previewImage = null;// 获取以后进行复原,避免拿到同样的图片
        return ret;
    }

    /**
     * 根据裁剪点进行透视变换,获取最新的一张矫正图
     *
     * @return 最新图像的矫正图，已处理
     */
    public synchronized Mat generateAlgoCropMat() {
        // Unlike generateAlgoImage, this returns null at once when there is no frame. It leaves
        // previewImage in place, so repeated calls process the same frame again.
        final Bitmap ori = previewImage;
        if (ori == null) {
            LogUtils.print("generate algo crop mat, camera image is null, this:" + this + ", binder:" + this.cameraBinder);
            try {
                if (this.cameraBinder != null) {
                    cameraBinder.setCameraPreviewCallback(previewCallback);
                    cameraBinder.setCameraStatusCallback(statusCallback);
                } else {
                    dispatchOperation(CameraOperation.OPEN_CAMERA);
                }
            } catch (Exception e) {
                LogUtils.print("generate algo crop mat, camera image is null, set exception:" + Log.getStackTraceString(e));
            }
            return null;
        }
        // 使用缓存图，每次使用完置空
        if (cachedAlgoCropMat == null) {
            Mat cropMat = null;
            if (ori != null) {
                if (cropPoint == null) {
                    // 无裁剪点时使用原始图
                    int count = algoImageCounter++;
                    // Logs the 1st, 31st, 61st and later calls without crop points, while the
                    // counter stays below 3000.
                    if (count % 30 == 0 && algoImageCounter < 3000) {
                        LogUtils.print("get crop points mat, crop points is null, return ori mat:" + algoImageCounter);
                    }
                    Utils.bitmapToMat(ori, bitmapMat);
                    // The returned Mat is the shared bitmapMat itself, so the next call to this
                    // method overwrites its contents.
                    cropMat = bitmapMat;
                } else {
                    Utils.bitmapToMat(ori, bitmapMat);
                    // The clone is owned by the caller and gives the warp a destination with the
                    // bitmap's size and type.
                    cropMat = bitmapMat.clone();

                    List<Point> sourcePoints = new ArrayList<>();
                    // The source and destination lists pair up by index: left-bottom maps to
                    // (0,h), left-top to (0,0), right-top to (w,0) and right-bottom to (w,h). The
                    // chosen quadrilateral is therefore stretched to fill the whole frame. For
                    // example, on a 1920x1080 bitmap the output is 1920x1080 whatever the size of
                    // the quadrilateral.
                    sourcePoints.add(new Point(cropPoint.leftBottomPoint.x, cropPoint.leftBottomPoint.y));
                    sourcePoints.add(new Point(cropPoint.leftTopPoint.x, cropPoint.leftTopPoint.y));
                    sourcePoints.add(new Point(cropPoint.rightTopPoint.x, cropPoint.rightTopPoint.y));
                    sourcePoints.add(new Point(cropPoint.rightBottomPoint.x, cropPoint.rightBottomPoint.y));

                    List<Point> destPoints = new ArrayList<>();
                    destPoints.add(new Point(0, ori.getHeight()));
                    destPoints.add(new Point(0, 0));
                    destPoints.add(new Point(ori.getWidth(), 0));
                    destPoints.add(new Point(ori.getWidth(), ori.getHeight()));

                    // getPerspectiveTransform takes exactly four point pairs as 2-channel float
                    // Mats, which is what these converters produce.
                    Mat srcMat = Converters.vector_Point2f_to_Mat(sourcePoints);
                    Mat dstMat = Converters.vector_Point2f_to_Mat(destPoints);
                    Mat transformMatrix = Imgproc.getPerspectiveTransform(srcMat, dstMat);

                    Imgproc.warpPerspective(bitmapMat, cropMat, transformMatrix, cropMat.size());
                    // These temporaries hold native memory, so they are released here rather than
                    // left to garbage collection.
                    srcMat.release();
                    dstMat.release();
                    transformMatrix.release();
                }
            }
            cachedAlgoCropMat = cropMat;
        }
        Mat ret = cachedAlgoCropMat;
        cachedAlgoCropMat = null;
        return ret;
    }

    /**
     * 暂停摄像头回调中拉取图像
     *
     * @param pause true,暂停,false继续
     */
    public void pauseConvertImage(boolean pause) {
        // The flag is stored before dispatching so that the value sent to the binder is the latest
        // one, whether the command runs now or after binding.
        this.convertPaused = pause;
        dispatchOperation(CameraOperation.PAUSE_CONVERT_IMAGE);
    }

    /**
     * 暂停就绪后摄像头自动绘制图像
     *
     * @param pause true,暂停,false继续
     */
    public void pauseDrawImage(boolean pause) {
        // Checked only in drawCameraImage, so frames keep arriving and can still be taken by
        // generateAlgoImage while drawing is paused.
        this.drawPaused = pause;
    }

    /**
     * 重新打开摄像头
     */
    public void restartCamera() {
        dispatchOperation(CameraOperation.RESTART_CAMERA);
    }

    /**
     * 关闭摄像头
     */
    public synchronized void closeCamera() {
        dispatchOperation(CameraOperation.CLOSE_CAMERA);
    }

    /**
     * 数据变化后通知摄像头重新更改
     */
    public void notifyCameraParamChanged() {
        dispatchOperation(CameraOperation.NOTIFY_PARAM);
    }

    /**
     * 重新创建摄像头
     */
    public void recreateCamera() {
        dispatchOperation(CameraOperation.RECREATE_CAMERA);
    }

    /**
     * 获取当前支持的尺寸
     *
     * @return 获取结果
     */
    public List<SFCameraPreviewSize> getSupportedPreviewSize() {
        // Returns null while the service is not bound; the binder is not requested here.
        if (this.cameraBinder == null) {
            return null;
        }
        return this.cameraBinder.getSupportedPreviewSize();
    }

    /**
     * {@link SurfaceView}获取摄像头裁剪矩形
     *
     * @return 获取结果
     */
    public Rect getCameraCropRect() {
        // Returns the field itself, so callers share the rectangle that fixRectBoundsWithBitmap
        // adjusts in updateCameraParam.
        return cameraCropRect;
    }

    /**
     * {@link SurfaceView}获得图像镜像转换后转换矩阵
     *
     * @return 获取结果
     */
    public CameraMatrix getCameraImageMatrixScale() {
        return imageMatrixScale;
    }

    /**
     * {@link SurfaceView}获得手动裁剪矩形
     *
     * @return 获取结果
     */
    public SFCameraCropView getCameraCropView() {
        return cameraCropView;
    }

    /**
     * {@link SurfaceView}获得手动裁剪四点形
     *
     * @return 获取结果
     */
    public SFCameraPointCropView getCameraPointCropView() {
        return cameraPointCropView;
    }

    /**
     * {@link SurfaceView}获取相机的当前图像
     *
     * @return 获取结果
     */
    public Bitmap getPreviewImage() {
        // Returns the live frame, without copying or clearing it as generateAlgoImage does.
        return previewImage;
    }

    /**
     * 获取当前版本
     *
     * @return 相机版本
     */
    public String getVersion() {
        return SFCameraManager.getVersion();
    }

    private void releaseService() {
        try {
            // Unbinding is attempted whenever a connection exists, and any waiting operation is
            // dropped. Clearing the binder makes the next dispatch bind again.
            if (serviceConnection != null) {
                serviceConnection.pendingOperations.clear();
                cameraBinder = null;
                // The system does not call onServiceDisconnected for an explicit unbind, which is
                // why the binder is cleared by hand above. Unbinding a connection that was never
                // bound throws, and that is caught and logged.
                context.unbindService(serviceConnection);
            }
        } catch (Throwable err) {
            LogUtils.print("sf camera svc preview setting cb onDestroy exception:" + err.getMessage());
        }
    }

    /**
     * 执行操作
     *
     * @param dispatchOperation 操作
     */
    final void dispatchOperation(CameraOperation dispatchOperation) {
        // With no binder yet, each operation waits, in the order asked, for the connection, and
        // bindService is requested again.
        if (this.cameraBinder != null) {
            // Runs synchronously on the calling thread against the current binder.
            this.serviceConnection.executeOperation(dispatchOperation);
        } else {
            Intent intent = new Intent(this.context, SFCameraService.class);
            this.serviceConnection.addPendingOperation(dispatchOperation);
            this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 将视图坐标下的矩形按缩放矩阵换算到图像坐标
     *
     * @param view 预览view
     * @param rect 待换算的矩形，直接修改
     */
    static void resizeRect(SFCameraServicePreviewView view, Rect rect) {
        // Converts view coordinates to image coordinates by dividing by the absolute scale. For
        // example, with scale 0.5, left 100 becomes 200. The int cast truncates, and a null matrix
        // leaves the rect unchanged.
        CameraMatrix matrix = view.imageMatrixScale;
        if (matrix == null) {
            LogUtils.print("sf camera sv view, resize rect, matrix is null");
        } else {
            rect.left = (int) (rect.left / matrix.getAbsScaleX());
            rect.right = (int) (rect.right / view.imageMatrixScale.getAbsScaleX());
            rect.top = (int) (rect.top / view.imageMatrixScale.getAbsScaleY());
            rect.bottom = (int) (rect.bottom / view.imageMatrixScale.getAbsScaleY());
        }
    }

    /**
     * 将视图坐标下的裁剪点按缩放矩阵换算到图像坐标
     *
     * @param view  预览view
     * @param point 裁剪点
     * @return 换算后的新裁剪点，缩放矩阵为空时返回原裁剪点
     */
    static SFCameraCropPoint resizePoint(SFCameraServicePreviewView view, SFCameraCropPoint point) {
        // When the matrix exists, a new SFCameraCropPoint is built from point, and its four
        // corners are divided by the scale. For example, x 540 at scale 0.5625 becomes 960. With
        // no matrix, point is returned unchanged.
        if (view.imageMatrixScale == null) {
            LogUtils.print("sf camera sv view, resize point, matrix is null");
        } else {
            SFCameraCropPoint scaledPoint = new SFCameraCropPoint(point);
            PointF leftTopPoint = scaledPoint.getLeftTopPoint();
            PointF leftBottomPoint = scaledPoint.getLeftBottomPoint();
            PointF rightTopPoint = scaledPoint.getRightTopPoint();
            PointF rightBottomPoint = scaledPoint.getRightBottomPoint();
            leftTopPoint.x /= view.imageMatrixScale.getAbsScaleX();
            leftTopPoint.y /= view.imageMatrixScale.getAbsScaleY();
            leftBottomPoint.x /= view.imageMatrixScale.getAbsScaleX();
            leftBottomPoint.y /= view.imageMatrixScale.getAbsScaleY();
            rightTopPoint.x /= view.imageMatrixScale.getAbsScaleX();
            rightTopPoint.y /= view.imageMatrixScale.getAbsScaleY();
            rightBottomPoint.x /= view.imageMatrixScale.getAbsScaleX();
            rightBottomPoint.y /= view.imageMatrixScale.getAbsScaleY();
            point = scaledPoint;
        }
        return point;
    }

    /**
     * 根据摄像头配置更新预览尺寸、缩放矩阵与裁剪view
     *
     * @param view   预览view
     * @param config 摄像头配置
     */
    static void updateCameraParam(SFCameraServicePreviewView view, SFCameraConfig config) {
        if (view.cameraBinder == null) {
            LogUtils.print("sf camera sv preview update param bind is null");
        } else {
            // The preview size must be stored before the scale matrix is requested, because
            // getSurfaceViewScaleX and getSurfaceViewScaleY divide by it.
            SFCameraPreviewSize previewSize = config.configSp.getPreviewSize();
            view.previewWidth = previewSize.width;
            view.previewHeight = previewSize.height;
            view.imageMatrixScale = view.cameraBinder.getCameraMatrix(view.getSurfaceViewScaleX(), view.getSurfaceViewScaleY());
            view.imageMatrix = view.cameraBinder.getCameraMatrix(1.0f, 1.0f);
            SFCameraPointCropView pointCropView = view.cameraPointCropView;
            if (pointCropView != null) {
                pointCropView.restoreFromSp();
            }
            SFCameraCropView cropView = view.cameraCropView;
            if (cropView != null) {
                // A crop view that cannot restore from preferences gets a default box inset 20
                // pixels from its own edges, with its border set to its full size. For example, an
                // 800x600 crop view gets (20,20,780,580).
                if (!cropView.restoreFromSp()) {
                    SFCameraMethods.printLogI("sf camera srv view refresh crop view restore failed");
                    // 恢复失败时使用距边缘20像素的默认裁剪框
                    Rect rect = new Rect(20, 20, view.cameraCropView.getWidth() - 20, view.cameraCropView.getHeight() - 20);
                    view.cameraCropView.setSize(rect);
                    SFCameraCropView borderView = view.cameraCropView;
                    borderView.setBorder(new Rect(0, 0, borderView.getWidth(), view.cameraCropView.getHeight()));
                }
                // Runs only when a rectangle crop view is attached, whether or not restoring
                // succeeded.
                SFCameraMethods.fixRectBoundsWithBitmap(view.cameraCropRect, view.previewWidth, view.previewHeight);
                SFCameraMethods.printLogI("sf camera srv view update param mCropRect:" + view.cameraCropRect + ", pw:"
                        + view.previewWidth + ", ph:" + view.previewHeight);
            }
        }
    }

    /**
     * camera帮顶的service休要的各个接口
     */
    private class CameraServiceConnection implements ServiceConnection {
        /** 待执行的操作 */
        private final List<CameraOperation> pendingOperations = new ArrayList<>();

        /**
         * Assumes cameraBinder is set; dispatchOperation and onServiceConnected only call it then.
         * The callbacks are installed before each command, so the binder reports to this view's
         * callbacks before the command runs. A null command is ignored.
         */
        public void executeOperation(CameraOperation dispatchOperation) {
            LogUtils.print("camera service do ope op:" + dispatchOperation + ", conn:" + this + ", cameraview:" + SFCameraServicePreviewView.this);
            if (dispatchOperation == null) return;
            cameraBinder.setCameraPreviewCallback(previewCallback);
            cameraBinder.setCameraStatusCallback(statusCallback);
            switch (dispatchOperation) {
                case PAUSE_CONVERT_IMAGE:
                    cameraBinder.pauseConvertImage(SFCameraServicePreviewView.this.convertPaused);
                    break;
                case RECREATE_CAMERA:
                    cameraBinder.recreateCamera();
                    break;
                case RESTART_CAMERA_ONERROR:
                    cameraBinder.restartCameraOnError();
                    break;
                case RESTART_CAMERA:
                    cameraBinder.restartCamera();
                    break;
                case NOTIFY_PARAM:
                    cameraBinder.notifyCameraParamChanged();
                    break;
                case CLOSE_CAMERA:
                    cameraBinder.closeCamera();
                    break;
                case OPEN_CAMERA:
                    cameraBinder.openCamera();
                    break;
            }
        }

        /**
         * 添加等待执行的操作
         *
         * @param operation 操作
         */
        public void addPendingOperation(CameraOperation operation) {
            // Duplicates are kept, and each copy runs once on connection.
            this.pendingOperations.add(operation);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.print("camera service conn service connect, op:" + pendingOperations + ", conn:" + this + ", cameraview:" + SFCameraServicePreviewView.this);
            // The cast only works when the service runs in this process and returns its
            // CameraBinder from onBind.
            cameraBinder = (SFCameraService.CameraBinder) iBinder;
            cameraBinder.setCameraPreviewCallback(previewCallback);
            cameraBinder.setCameraStatusCallback(statusCallback);

            // The pending operations run first, then parameters are always refreshed, so the order
            // is: bind, operations, notifyCameraParamChanged.
            for (CameraOperation operation : this.pendingOperations) {
                this.executeOperation(operation);
            }
            this.pendingOperations.clear();
            cameraBinder.notifyCameraParamChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.print("camera service conn service disconnect , conn:" + this + ", cameraview:" + SFCameraServicePreviewView.this);
            // Called when the service connection is lost. Queued commands are dropped, and the
            // next dispatch binds again because the binder is null.
            this.pendingOperations.clear();
            cameraBinder = null;
        }
    }

    /**
     * Surface状态回调
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            SFCameraMethods.printLogI("sf camera srv view srf create holder:" + this + ", cameraview:" + SFCameraServicePreviewView.this);
            SFCameraServicePreviewView.this.dispatchOperation(CameraOperation.OPEN_CAMERA);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            SFCameraMethods.printLogI("sf preview srf destroy holder:" + this + ", cameraview:" + SFCameraServicePreviewView.this);
            // Only unbinds the service; no CLOSE_CAMERA is dispatched from here.
            releaseService();
        }
    }
}
