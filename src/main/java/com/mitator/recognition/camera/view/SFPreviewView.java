/*
 * Draws camera frames on a SurfaceView and keeps a region of interest in step between an attached
 * crop view, preview-image coordinates and the recognition manager. Each time the surface is
 * created or changed, the preview size is read from the camera config and two matrices are
 * rebuilt, one scaled to the view and one not. The crop area is then restored, clamped to the
 * preview and pushed to the manager. Crop moves from the crop view are divided by the view scale
 * back into preview coordinates before listeners see them.
 */
package com.mitator.recognition.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import com.mitator.recognition.camera.SFCamera;
import com.mitator.recognition.util.Logger;

/**
 * 相机可视化预览以及ROI
 */
public class SFPreviewView extends SurfaceView {

    private static final String SP_NAME_CAMERA_CROP_VIEW = "sp_preview_view";

    private Context mContext;

    private SurfaceHolder mSurfaceHolder;

    private boolean needDraw = true;

    private SurfaceCallback mSurfaceHolderCallback;

    /**
     * Crop area in preview-image coordinates; it is the same object the crop view passes to its
     * location listener, changed in place by resetCropRect.
     */
    private Rect mCropRect;

    private CropRect mAlgoCropRect;

    private CropImageView mCropImageView;

    private AlgoROIChangedListener algoROIChangedListener;

    private int previewWidth;

    private int previewHeight;

    /**
     * Maps preview pixels to view pixels; its scale factors drive both frame drawing and the
     * reverse mapping of the crop area.
     */
    private CameraMatrix mCameraImageMatrixScale;

    private CameraMatrix mCameraImageMatrixNoScale;

    public SFPreviewView(Context context) {
        this(context, null);
    }

    public SFPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SFPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SFPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initCameraView();
    }

    /**
     * 根据相机参数生成camera旋转矩阵
     * @param cameraConfig 相机参数
     * @param scaleX x的放大系数
     * @param scaleY y的放大系数
     * @return 以预览中心为轴旋转放大的camera矩阵
     */
    private CameraMatrix getCameraMatrix(CameraConfig cameraConfig, float scaleX, float scaleY) {
        // Rotates by the camera's rotation angle about the preview centre, then scales about the
        // same centre; the X factor is negated unless the camera is front facing, mirroring the
        // image. Pivots use integer division, so a 641-pixel-wide preview pivots at x = 320.
        CameraMatrix matrix = new CameraMatrix();
        CameraConfig.CameraParams cameraParams = cameraConfig.params;
        int displayRotation = cameraParams.getDisplayRotation();
        matrix.setRotate(cameraParams.getRotationAngle(displayRotation), previewWidth / 2, previewHeight / 2);
        matrix.postScale((cameraParams.isFrontFacing(displayRotation) ? 1 : -1) * scaleX, 1 * scaleY,
                previewWidth / 2, previewHeight / 2);
        return matrix;
    }

    /**
     * 获取surfaceView宽度相对相机输出宽度的系数
     * @return 宽度系数
     */
    private float getSurfaceViewScaleX() {
        // Example: a view measured 1080 wide over a 640-wide preview gives 1.6875. The measured
        // size is read at call time, so it is zero until the view has been measured.
        return getMeasuredWidth() * 1.0f / previewWidth;
    }

    /**
     * 获取surfaceView高度相对相机输出高度的系数
     * @return 高度系数
     */
    private float getSurfaceViewScaleY() {
        return getMeasuredHeight() * 1.0f / previewHeight;
    }

    private void initCameraView() {
        mSurfaceHolderCallback = new SurfaceCallback();
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setKeepScreenOn(true);//决定屏幕会不会休眠
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
    }

    private void refreshCropView() {
        if (mCropImageView == null) {
            return;
        }
        // Prefers the area saved in shared preferences; on failure it falls back to a box inset 20
        // pixels from each edge of the crop view, bordered by the whole view.
        boolean restoreResult = mCropImageView.restoreFromSp();
        if (!restoreResult) {
            Logger.log("sf preview view refresh cropView restore failed");
            Rect newRect = new Rect(20, 20, mCropImageView.getWidth() - 20, mCropImageView.getHeight() - 20);
            mCropImageView.setSize(newRect);
            mCropImageView.setBorder(new Rect(0, 0, mCropImageView.getWidth(), mCropImageView.getHeight()));
        }
        // Clamps to the preview, then converts edges to left, top, width and height for the
        // manager: (1, 10, 640, 480) becomes CropRect(1, 10, 639, 470).
        resizeRectBoundsWithBitmap(mCropRect, previewWidth, previewHeight);
        mAlgoCropRect = new CropRect(mCropRect.left, mCropRect.top,
                mCropRect.right - mCropRect.left, mCropRect.bottom - mCropRect.top);
        SFErrorCode setResult = SFAiFreshManager.getInstance(mContext).setCropRect(mAlgoCropRect);
        Logger.log("sf camera refresh cropView rect:" + mAlgoCropRect + ", setResult:" + setResult);
    }

    /**
     * 重新设置矩形，以使得相机的scale不影响算法的识别和定位
     * @param rect 矩形
     */
    private void resetCropRect(Rect rect) {
        if (mCameraImageMatrixScale == null) {
            return;
        }
        // Divides each edge by the view scale and truncates: with a scale of 2.0, a left edge of
        // 201 becomes 100. The rect passed in is modified in place.
        rect.left = (int) (rect.left / mCameraImageMatrixScale.getScaleX());
        rect.right = (int) (rect.right / mCameraImageMatrixScale.getScaleX());
        rect.top = (int) (rect.top / mCameraImageMatrixScale.getScaleY());
        rect.bottom = (int) (rect.bottom / mCameraImageMatrixScale.getScaleY());
    }

    /**
     * Pulls the top-left corner to at least 1 and the bottom-right to at most the image size,
     * changing the rect in place. With a 640x480 image, (-5, 10, 700, 500) becomes (1, 10, 640,
     * 480).
     */
    public static void resizeRectBoundsWithBitmap(Rect cropRect, int bitmapWidth, int bitmapHeight) {
        if (cropRect.left < 1) {
            cropRect.left = 1;
        } //左上角不能是0
        if (cropRect.right > bitmapWidth) {
            cropRect.right = bitmapWidth;
        } //右下角最大值是图像宽度
        if (cropRect.top < 1) {
            cropRect.top = 1;
        } //左上角不能是0
        if (cropRect.bottom > bitmapHeight) {
            cropRect.bottom = bitmapHeight;
        } //右下角最大值是图像高度
        if (cropRect.right - cropRect.left > bitmapWidth) {
            cropRect.right = cropRect.left + bitmapWidth - 1;
        }
        if (cropRect.bottom - cropRect.top > bitmapHeight) {
            cropRect.bottom = cropRect.top + bitmapHeight - 1;
        }
    }

    private void updateCameraParams() {
        SFCamera camera = SFCamera.getInstance(mContext);
        CameraConfig cameraConfig = camera.getCameraConfig();
        if (cameraConfig == null) {
            return;
        }
        CameraConfig.CameraParams params = cameraConfig.params;
        params.getDisplayRotation();
        PreviewSize previewSize = params.previewSize;
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        // The scaled matrix fits the preview to the current view size; the unscaled one keeps only
        // rotation and mirroring. The crop view is refreshed afterwards so clamping uses the new
        // preview size.
        mCameraImageMatrixScale = getCameraMatrix(cameraConfig, getSurfaceViewScaleX(), getSurfaceViewScaleY());
        mCameraImageMatrixNoScale = getCameraMatrix(cameraConfig, 1.0f, 1.0f);
        refreshCropView();
    }

    /**
     * 设置ROI裁剪控件，外部传入
     * @param cropImageView CropImageView
     */
    public void attachCropImageView(CropImageView cropImageView) {
        if (cropImageView == null) {
            return;
        }
        mCropImageView = cropImageView;
        // A key already set on the crop view is kept; only an empty one gets this view's default.
        if (TextUtils.isEmpty(mCropImageView.getSharedPreferenceKey())) {
            mCropImageView.attachSharedPreferenceKey(SP_NAME_CAMERA_CROP_VIEW);
        }
        mCropImageView.setOnLocationListener(new CropImageView.OnLocationListener() {
            @Override
            public void locationRect(Rect rect) {
                // The listener's rect is stored and converted in place, so the logged mCropRect
                // and rect are the same object and the ROI listener receives preview coordinates.
                mCropRect = rect;
                //校准裁剪框
                resetCropRect(mCropRect);
                Logger.log("sf preview view locationRect mCropRect:" + mCropRect + ", rect:" + rect);
                if (algoROIChangedListener != null) {
                    algoROIChangedListener.onAlgoROIChanged(mCropRect);
                }
            }
        });
    }

    /**
     * surfaceView画存图像
     * @param bitmap bitmap
     */
    public void drawCameraImage(Bitmap bitmap) {
        if (!needDraw) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        Canvas canvas = null;
        try {
            // lockCanvas can return null when the surface is not ready; the frame is then dropped,
            // and the finally block skips unlocking.
            canvas = mSurfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            // Scales by the view factors, so a bitmap of preview size drawn at the origin fills
            // the view.
            canvas.scale(mCameraImageMatrixScale.getScaleX(), mCameraImageMatrixScale.getScaleY());
            //另外最后一个参数是Paint
            canvas.drawBitmap(bitmap, 0, 0, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (canvas != null && mSurfaceHolder != null) {
                // Unlocking in finally posts the canvas even when drawing threw, so the surface is
                // not left locked.
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public CropRect getAlgoCropRect() {
        return mAlgoCropRect;
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }

    public void setOnAlgoROIChangedListener(AlgoROIChangedListener listener) {
        algoROIChangedListener = listener;
    }

    /**
     * 算法建模的感兴趣区域roi变化监听
     */
    public interface AlgoROIChangedListener {
        void onAlgoROIChanged(Rect rect);
    }

    /**
     * CameraView的图像填充回调
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        /**
         * Both creation and change rebuild the matrices and crop area, since either may bring a
         * new view size or camera config.
         */
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.log("sf preview view srf create");
            updateCameraParams();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            Logger.log("sf preview view srf changed");
            updateCameraParams();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            //销毁
            Logger.log("sf preview camera destroy");
        }
    }

}
