/*
 * Shows a live camera preview on a SurfaceView and keeps a crop region in preview-pixel
 * coordinates for the recognition engine. A CameraController is initialized and started from a
 * main-looper handler, usually when the surface is created. Its status callback recomputes the
 * preview size and scale matrices, then pushes the clamped crop rect to SFAiFreshManager. Its
 * preview callback copies each RGB frame into mCameraImage and paints it scaled onto the surface.
 * generateProcessImage hands processing a copy of the latest frame and recycles the original, so
 * each frame can be taken once.
 */
package com.mitator.recognition.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFErrorCode;
import com.mitator.recognition.bean.CropRect;
import com.mitator.recognition.camera.CameraConfig;
import com.mitator.recognition.camera.CameraMatrix;
import com.mitator.recognition.camera.PreviewSize;
import com.mitator.recognition.camera.wrapper.CameraController;
import com.mitator.recognition.camera.wrapper.ICameraWrapper;
import com.mitator.recognition.util.Logger;

/**
 * 相机预览视图
 */
public class SFCameraView extends SurfaceView {

    /**
     * Draw modes read by drawCameraImage: NORMAL paints the latest raw frame, while RECOGNIZE (the
     * default) and any other value paint the last bitmap returned by generateProcessImage.
     */
    public static final int DRAW_MODE_NORMAL = 0x6001;
    public static final int DRAW_MODE_RECOGNIZE = 0x6002;

    /**
     * Default SharedPreferences key given to an attached CropImageView that has none, so
     * refreshCropView can restore its saved region.
     */
    private static final String SP_NAME_CAMERA_CROP_VIEW = "sp_crop_view";
    /**
     * Called from the crop view's location listener, after the rect has been divided down to
     * preview coordinates.
     */
    private AlgoROIChangedListener algoROIChangedListener;

    public void setOnAlgoROIChangedListener(final AlgoROIChangedListener listener) {
        algoROIChangedListener = listener;
    }

    public interface AlgoROIChangedListener {
        /**
         * 坐标修改变化
         *
         * @param algoROI 在sf智能算法坐标系中的roi范围
         */
        void onAlgoROIChanged(final Rect algoROI);
    }

    /**
     * Set in the constructor and on every surface creation, so with several views the most recent
     * one wins.
     */
    private static SFCameraView sInstance;

    public static SFCameraView getInstance() {
        return sInstance;
    }

    private Context mContext;
    private CameraController mCameraManager;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceCallback mSurfaceHolderCallback;
    private CropImageView mCropImageView;
    private Rect mCropRect;
    private CropRect mAlgoCropRect;
    //预览原始图像
    private Bitmap mCameraImage;
    //算法处理的图像
    private Bitmap mProcessImage;
    /**
     * Maps preview pixels to view pixels with scale = measured view size / preview size. Frames
     * are drawn through it, and view coordinates are divided by it. Example: a 1080-wide view over
     * a 720-wide preview gives scaleX 1.5.
     */
    private CameraMatrix mCameraImageMatrixScale;
    /**
     * Built with unit scale and applied to every incoming frame before it is stored as
     * mCameraImage.
     */
    private CameraMatrix mCameraImageMatrixNoScale;


    /**
     * Zero until the first camera config arrives; updatePreviewParams sets them before building
     * the matrices and refreshing the crop, both of which read them.
     */
    private int previewWidth;
    private int previewHeight;
    /*
     * 打开相机前的延迟时间(毫秒)，默认使用0则不延迟调用相机open
     */
    private int openDelayTime = 0;

    private boolean autoCreate = true;
    private boolean autoDestroy = true;
    private boolean needDraw = true;
    /**
     * Posts camera opens to the main thread whatever thread calls openCamera; each public open,
     * release and restart first clears pending posts, so a delayed open cannot fire after a
     * release.
     */
    private final Handler cameraOpenHandler = new Handler(Looper.getMainLooper());

    public SFCameraView(Context context) {
        this(context, null);
    }

    public SFCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SFCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here. The camera is not opened yet; that waits for surfaceCreated
     * (when autoCreate is true) or an explicit openCamera.
     */
    public SFCameraView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        SFCameraView.sInstance = SFCameraView.this;
        initData();
        initCameraView();
    }

    private void initData() {
        mCameraManager = new CameraController(mContext);
        mSurfaceHolderCallback = new SurfaceCallback();
    }


    /**
     * Registered with the controller in initCamera. Open start and parameter changes rebuild
     * preview geometry; the other events are forwarded only if a cameraStatusListener is set.
     */
    private ICameraWrapper.CameraStatusCallback mCameraStatusCallback = new ICameraWrapper.CameraStatusCallback() {
        @Override
        public void onOpenStart(CameraConfig config) {
            updatePreviewParams(config);
        }

        @Override
        public void onOpenSuccess() {
            if (cameraStatusListener != null) {
                cameraStatusListener.onOpenSuccess();
            }
        }

        @Override
        public void onOpenFailed(final String error) {
            if (cameraStatusListener != null) {
                cameraStatusListener.onOpenFailed(error);
            }
        }

        @Override
        public void onCameraError(final Exception e) {
            if (cameraStatusListener != null) {
                // Only the exception's message is passed on, and it may be null.
                cameraStatusListener.onCameraError(e.getMessage());
            }
        }

        @Override
        public void onCameraParamChanged(final CameraConfig config) {
            updatePreviewParams(config);
        }

        // prepare() must run before previewSize is read. The preview size is stored first because
        // the scale getters divide by it and refreshCropView clamps to it.
        private void updatePreviewParams(final CameraConfig config) {
            CameraConfig.CameraParams params = config.params;
            params.prepare();
            PreviewSize previewSize = params.previewSize;
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            mCameraImageMatrixScale = mCameraManager
                    .createMatrix(getSurfaceViewScaleX(), getSurfaceViewScaleY());
            mCameraImageMatrixNoScale = mCameraManager.createMatrix(1, 1);
            refreshCropView();
        }

    };
    private ICameraWrapper.CameraPreviewCallback mCameraPreviewCallback = new ICameraWrapper.CameraPreviewCallback() {
        @Override
        public void onPreviewStart(final int width, final int height) {

        }

        @Override
        public void onPreviewFrame(final Bitmap rgb) {
            // Locks the same monitor as generateProcessImage, so a frame is never replaced or
            // drawn while it is being copied and recycled.
            synchronized (SFCameraView.this) {
                // Allocates a new bitmap per frame with filtering enabled; the previous reference
                // is simply overwritten.
                mCameraImage = Bitmap.createBitmap(rgb, 0, 0,
                        rgb.getWidth(), rgb.getHeight(),
                        mCameraImageMatrixNoScale, true);
                // Drawing errors are printed and swallowed, so they never propagate into the
                // controller's preview callback.
                try {
                    drawCameraImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds a fresh CameraConfig on every open and registers both callbacks before the controller
     * is started.
     */
    private void initCamera() {
        CameraConfig config = new CameraConfig(mContext);
        mCameraManager.initialize(config, mCameraStatusCallback, mCameraPreviewCallback);
    }

    private void initCameraView() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
    }

    /**
     * Cancels any queued open, then posts initialize and start after openDelayTime ms. Calls
     * within the delay collapse into one: with a delay of 500, two calls 100 ms apart open once,
     * at about 600 ms.
     */
    public synchronized void openCamera() {
        cameraOpenHandler.removeCallbacksAndMessages(null);
        cameraOpenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initCamera();
                mCameraManager.start();
                Logger.log("sf camera open");
            }
        }, openDelayTime);
    }

    /**
     * Cancelling first keeps a queued open from starting the camera again after release.
     */
    public synchronized void releaseCamera() {
        cameraOpenHandler.removeCallbacksAndMessages(null);
        mCameraManager.release();
    }

    /**
     * Stops, sleeps 300 ms and starts on the calling thread without re-running initialize, so the
     * existing config and callbacks are kept.
     */
    public void restartCamera() {
        cameraOpenHandler.removeCallbacksAndMessages(null);
        restartCamera(mCameraManager);
    }

    public interface CameraStatusListener {
        void onOpenFailed(String reason);

        void onCameraError(String error);

        void onOpenSuccess();
    }

    private CameraStatusListener cameraStatusListener;

    public void setCameraStatusListener(CameraStatusListener listener) {
        cameraStatusListener = listener;
    }

    /**
     * A null view is ignored. The listener stores the reported Rect object itself as mCropRect and
     * rewrites it in place into preview coordinates.
     */
    public void attachCropImageView(CropImageView cropImageView) {
        if (cropImageView == null) {
            return;
        }
        mCropImageView = cropImageView;
        if (TextUtils.isEmpty(mCropImageView.getSharedPreferenceKey())) {
            mCropImageView.attachSharedPreferenceKey(SP_NAME_CAMERA_CROP_VIEW);
        }
        mCropImageView.setOnLocationListener(new CropImageView.OnLocationListener() {
            @Override
            public void locationRect(final Rect rect) {
                // Both this field and the caller's rect refer to one object, so the log prints the
                // same converted values twice.
                mCropRect = rect;
                resetCropRect(mCropRect);
                Logger.log("sf camera view locationRect mCropRect:" +
                        mCropRect + ", rect:" + rect);
                if (algoROIChangedListener != null) {
                    algoROIChangedListener.onAlgoROIChanged(mCropRect);
                }
            }
        });
    }

    /**
     * Runs after each geometry update and reads mCropRect as filled by the location listener. It
     * clamps the rect to the preview, then converts it to left, top, width, height. Example:
     * preview 640x480 and rect (0,10,700,400) clamp to (1,10,640,400), giving
     * CropRect(1,10,639,390).
     */
    private void refreshCropView() {
        if (mCropImageView == null) {
            return;
        }
        if (!mCropImageView.restoreFromSp()) {
            Logger.log("sf camera view refresh cropView restore failed");
            // With no saved region, the crop defaults to the crop view's bounds inset by 20 px on
            // each side.
            Rect rect = new Rect(20,
                    20,
                    mCropImageView.getWidth() - 20,
                    mCropImageView.getHeight() - 20);
            mCropImageView.setSize(rect);
            mCropImageView.setBorder(new Rect(0, 0,
                    mCropImageView.getWidth(), mCropImageView.getHeight()));
        }
        resizeRectBoundsWithBitmap(mCropRect, previewWidth, previewHeight);
        mAlgoCropRect = new CropRect(mCropRect.left, mCropRect.top,
                mCropRect.right - mCropRect.left, mCropRect.bottom - mCropRect.top);
        SFErrorCode result = SFAiFreshManager.getInstance(mContext).setCropRect(mAlgoCropRect);
        Logger.log("sf camera refresh cropView rect:" +
                mAlgoCropRect + ", setResult:" + result);
    }

    // 将视图坐标换算为预览图像坐标
    private void resetCropRect(Rect src) {
        // No-op before the first config arrives. Division truncates toward zero: at scale 1.5,
        // left 300 becomes 200 and right 1000 becomes 666.
        if (mCameraImageMatrixScale == null) {
            return;
        }
        src.left = (int) (src.left / mCameraImageMatrixScale.getScaleX());
        src.right = (int) (src.right / mCameraImageMatrixScale.getScaleX());
        src.top = (int) (src.top / mCameraImageMatrixScale.getScaleY());
        src.bottom = (int) (src.bottom / mCameraImageMatrixScale.getScaleY());
    }

    /**
     * 生成用于算法等 其他处理的bitmap对象
     */
    synchronized public Bitmap generateProcessImage() {
        // Returns null if no new frame has arrived since the last call. The copy is immutable, and
        // the original is recycled and cleared, so the next call waits for a new frame. The copy
        // stays in mProcessImage for RECOGNIZE drawing.
        if (mCameraImage == null || mCameraImage.isRecycled()) {
            return null;
        }
        mProcessImage = mCameraImage.copy(mCameraImage.getConfig(), false);
        mCameraImage.recycle();
        mCameraImage = null;
        return mProcessImage;
    }

    /**
     * View pixels per preview pixel; this is zero before layout, because the measured size is
     * still zero.
     */
    private float getSurfaceViewScaleX() {
        return getMeasuredWidth() * 1f / previewWidth;
    }

    private float getSurfaceViewScaleY() {
        return getMeasuredHeight() * 1f / previewHeight;
    }

    /**
     * Runs on the preview callback's thread under the view lock. The canvas is scaled by
     * mCameraImageMatrixScale so a preview-sized bitmap fills the view.
     */
    private void drawCameraImage() {
        if (!needDraw) {
            return;
        }
        Bitmap bitmap = mProcessImage;
        if (drawMode == DRAW_MODE_NORMAL) {
            bitmap = mCameraImage;
        }
        if (bitmap == null) {
            return;
        }
        Canvas canvas = null;
        try {
            // lockCanvas returns null while the surface is unavailable; the frame is then skipped,
            // and unlock runs only for a canvas that was actually locked.
            canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.scale(mCameraImageMatrixScale.getScaleX(), mCameraImageMatrixScale.getScaleY());
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null && mSurfaceHolder != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Returns the live frame without copying. It is null before the first frame and between
     * generateProcessImage and the next frame.
     */
    public Bitmap getPreviewImage() {
        return mCameraImage;
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public CropRect getAlgoCropRect() {
        return mAlgoCropRect;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            // Re-registers this view, since surfaceDestroyed may have cleared the static instance.
            SFCameraView.sInstance = SFCameraView.this;
            Logger.log("sf camera view srf create auto:" + autoCreate);
            if (autoCreate) {
                SFCameraView.this.openCamera();
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        }

        /**
         * The static instance, if it still points to this view, is cleared even when autoDestroy
         * is false, so getInstance returns null until the surface is created again.
         */
        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // With autoDestroy false the camera keeps running after the surface goes away, and the
            // caller must call releaseCamera.
            if (autoDestroy) {
                SFCameraView.this.releaseCamera();
            }
            if (SFCameraView.sInstance == SFCameraView.this) {
                SFCameraView.sInstance = null;
            }
            Logger.log("sf camera destroy  auto:" + autoDestroy);
        }
    }

    /**
     * Read only in surfaceCreated, so a change applies from the next surface creation.
     */
    public void setAutoCreate(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }

    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    /**
     * Read each time openCamera posts, in milliseconds; 0 opens on the next main-loop pass.
     */
    public void setOpenDelayTime(int openDelayTime) {
        this.openDelayTime = openDelayTime;
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    private int drawMode = DRAW_MODE_RECOGNIZE;

    /**
     * Triggers the controller's parameter-change path, which ends in onCameraParamChanged and a
     * crop refresh.
     */
    public void notifyCameraParamChanged() {
        if (mCameraManager != null) {
            mCameraManager.notifyParamChanged();
        }
    }


    /**
     * Blocks the calling thread for 300 ms between stop and start. If interrupted, the stack trace
     * is printed and start still runs at once.
     */
    public static void restartCamera(CameraController cameraController) {
        cameraController.stop();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        cameraController.start();
    }

    /**
     * Clamps the rect in place so that left and top are at least 1 and right and bottom stay
     * within the bitmap. A null bitmap yields the rect (1,1,2,2). Example: on 640x480,
     * (-5,0,700,500) becomes (1,1,640,480).
     */
    public static void resizeRectBoundsWithBitmap(Rect algoCROppedRect, Bitmap bitmap) {
        if (bitmap == null) {
            algoCROppedRect.top = 1;
            algoCROppedRect.left = 1;
            algoCROppedRect.bottom = 2;
            algoCROppedRect.right = 2;
            return;
        }
        if (algoCROppedRect.left < 1) {
            algoCROppedRect.left = 1;
        }
        if (algoCROppedRect.right > bitmap.getWidth()) {
            algoCROppedRect.right = bitmap.getWidth();
        }
        if (algoCROppedRect.top < 1) {
            algoCROppedRect.top = 1;
        }
        if (algoCROppedRect.bottom > bitmap.getHeight()) {
            algoCROppedRect.bottom = bitmap.getHeight();
        }
        if (algoCROppedRect.right - algoCROppedRect.left > bitmap.getWidth()) {
            algoCROppedRect.right = algoCROppedRect.left + bitmap.getWidth() - 1;
        }
        if (algoCROppedRect.bottom - algoCROppedRect.top > bitmap.getHeight()) {
            algoCROppedRect.bottom = algoCROppedRect.top + bitmap.getHeight() - 1;
        }
    }

    /**
     * Same clamping as the Bitmap overload but against explicit sizes; refreshCropView calls it
     * with the preview dimensions.
     */
    public static void resizeRectBoundsWithBitmap(Rect algoCROppedRect, int pixelWidth, int pixelHeight) {

        if (algoCROppedRect.left < 1) {
            algoCROppedRect.left = 1;
        }
        if (algoCROppedRect.right > pixelWidth) {
            algoCROppedRect.right = pixelWidth;
        }
        if (algoCROppedRect.top < 1) {
            algoCROppedRect.top = 1;
        }
        if (algoCROppedRect.bottom > pixelHeight) {
            algoCROppedRect.bottom = pixelHeight;
        }
        if (algoCROppedRect.right - algoCROppedRect.left > pixelWidth) {
            algoCROppedRect.right = algoCROppedRect.left + pixelWidth - 1;
        }
        if (algoCROppedRect.bottom - algoCROppedRect.top > pixelHeight) {
            algoCROppedRect.bottom = algoCROppedRect.top + pixelHeight - 1;
        }
    }
}
