/*
 * Static helpers used by the camera code. They convert and clamp rectangles against a frame, load,
 * measure and rotate bitmaps, list supported preview sizes through either the Camera or the
 * camera2 API, pick one of those sizes, and write log lines. The two size-listing methods produce
 * lists that getSuitablePreviewSize can narrow to one size. That method falls back to
 * SFCameraPreviewSize.PreviewSize640 when the list is null, empty or cannot be read. The rectangle
 * clamps change the passed Rect in place instead of returning a copy, and no method keeps state
 * between calls.
 */
package com.mitator.cameralibrary.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Log;
import android.util.Size;

import com.mitator.cameralibrary.bean.SFCameraCropRect;
import com.mitator.cameralibrary.camera.SFCameraPreviewSize;
import com.mitator.cameralibrary.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 对App一级应用使用的Method, 暴露出来的都是提供给App使用的Method.
 *
 */
public class SFCameraMethods
{
    /** MessageDigest标识符. */
    private static final String MD5_ALGORITHM = "MD5";

    static {
        try {
            MessageDigest.getInstance(MD5_ALGORITHM);
        } catch (Exception e) {
        }
    }

    /**
     * 将一个Android Graphics Rect对象, 转换为Algo所使用的AlgoRect.
     * 
     * @param outerRect
     *            Android Graphics Rect.
     * @return Algo所使用的AlgoRect, 如果原来为null, 返回null.
     */
    public static SFCameraCropRect convertToAlgoRect(Rect outerRect)
    {
        // A null input gives null instead of throwing, so callers can pass an optional region
        // straight through.
        if(null == outerRect)
        {
            return null;
        }
        else
        {
            // The corner-based Rect becomes origin plus size: Rect(10, 20, 110, 220) gives left
            // 10, top 20, width 100, height 200. Nothing is reordered, so an inverted Rect yields
            // negative sizes.
            return new SFCameraCropRect(outerRect.left, outerRect.top, outerRect.right
                - outerRect.left, outerRect.bottom
                - outerRect.top);
        }
    }

    /**
     * 修复一个Rect边的坐标.
     * @param rect rect, 如果传入null, 那么直接return.
     * @param frameWidth 帧宽度, 为0时直接return.
     * @param frameHeight 帧高度, 为0时直接return.
     */
    public static void fixRectBoundsWithBitmap(Rect rect, int frameWidth,
            int frameHeight)
    {
        // Only a null rect or a frame dimension of exactly zero skips the clamping below.
        if((null == rect) || (0 == frameWidth) || (0 == frameHeight))
        {
            return;
        }

        // Left and top are raised to at least 1, not 0, and right and bottom are lowered to at
        // most the frame size. Each edge is checked on one side only. Example: (-5, 10, 700, 500)
        // in a 640x480 frame becomes (1, 10, 640, 480).
        if(rect.left < 1)
        {
            rect.left = 1;
        }

        if(rect.right > frameWidth)
        {
            rect.right = frameWidth;
        }

        if(rect.top < 1)
        {
            rect.top = 1;
        }

        if(rect.bottom > frameHeight)
        {
            rect.bottom = frameHeight;
        }

        if(rect.right - rect.left > frameWidth)
        {
            rect.right = rect.left + frameWidth - 1;
        }

        if(rect.bottom - rect.top > frameHeight)
        {
            rect.bottom = rect.top + frameHeight - 1;
        }
    }

    /**
     * 加载assets中的图片.
     *
     * @param context 文本
     * @param name    资源名
     * @return 返回值
     */
    public static final Bitmap getAssetsBitmap(Context context, String name)
    {
        // Stays null when the asset cannot be opened, because the IOException is only printed.
        // BitmapFactory also returns null for data it cannot decode.
        Bitmap image = null;
        AssetManager am = context.getAssets();
        try
        {
            InputStream is = am.open(name);
            // The inner try closes the stream even if decoding throws, and an IOException from
            // close is handled by the same outer catch.
            try
            {
                image = BitmapFactory.decodeStream(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 只解码图片边界, 获取图片的尺寸信息.
     * 
     * @param filePath
     *            图片文件路径.
     * @return 包含图片尺寸的BitmapFactory.Options.
     */
    public static BitmapFactory.Options getBitmapOptions(String filePath)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated. The dimensions come back in
        // the returned options' outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        return opts;
    }

    /**
     * 从预览尺寸列表中选出宽度不小于640的最小尺寸.
     * 
     * @param sizeList
     *            list of preview sizes
     * @return the suitable preview size
     */
    public static SFCameraPreviewSize getSuitablePreviewSize(
        List<SFCameraPreviewSize> sizeList)
    {
        try
        {
            if(sizeList != null)
            {
                if (!sizeList.isEmpty())
                {
                    // The loop finds the narrowest width in the range 640 up to, but not
                    // including, 1920. Because of the start value and the strict comparison, a
                    // 1920-wide entry is never chosen by the loop. Example: widths 1920, 1280,
                    // 640, 320 give index 2. If no width qualifies, index 0 is kept, so widths
                    // 1920 and 320 return the 1920 entry. On ties, the first match wins.
                    int suitableIndex = 0;
                    int suitableMinWidth = 1920;
                    for (int i = 0; i < sizeList.size(); i++)
                    {
                        SFCameraPreviewSize cameraSize = sizeList.get(i);
                        if (cameraSize.width >= 640
                                && cameraSize.width < suitableMinWidth)
                        {
                            suitableIndex = i;
                            suitableMinWidth = cameraSize.width;
                        }
                    }
                    return sizeList.get(suitableIndex);
                }
            }
        }
        catch (Throwable ex)
        {
            // Any Throwable, such as a null element, is logged, and the method then falls through
            // to the 640 default.
            LogUtils.print("app me getSuitablePreviewSize exception:" + ex.getMessage());
        }
        // Reached for a null or empty list as well as after an exception.
        return SFCameraPreviewSize.PreviewSize640;
    }

    /**
     * 通过Camera2接口获取摄像头支持的预览尺寸.
     *
     * @param cameraManager
     *            相机管理器
     * @param sub
     *            摄像头id
     * @return List对象
     */
    public static List<SFCameraPreviewSize> getSupportCameraPreviewSize(CameraManager cameraManager, String sub)
    {
        // This list is returned even on failure, so the caller gets an empty or partly filled
        // list, never null.
        List<SFCameraPreviewSize> sizeList = new ArrayList<>();
        try
        {
            CameraCharacteristics c = cameraManager.getCameraCharacteristics(sub);
            StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // These are the sizes the camera can deliver to an ImageReader.
            Size[] choices = map.getOutputSizes(ImageReader.class);
            for (Size size : choices){
                sizeList.add(new SFCameraPreviewSize(size.getWidth(),size.getHeight()));
            }
        } catch (CameraAccessException e1) {
            // Only CameraAccessException is caught here; other exceptions from the lookup reach
            // the caller.
            e1.printStackTrace();
        }
        return sizeList;
    }

    /**
     * 不输出任何内容.
     * 
     * @param msg
     *            Log message.
     */
    public static void printLogPrivate(String msg)
    {
    }

    /**
     * 输出错误级别的异常Log.
     * 
     * @param e
     *            异常Log message.
     */
    public static void printLogE(String e)
    {
        LogUtils.print("【Exception】:" + e);
    }

    /**
     * 输出错误级别的异常Log.
     *
     * @param name
     *            Log Tag.
     * @param e Throwable e
     */
    public static void printLogE(String name, Throwable e)
    {
        // Logs the full stack trace text of e, while the one-argument overload logs only the given
        // string.
        LogUtils.print(name + ", 【Exception】:" + Log.getStackTraceString(e));
    }

    /**
     * 输出信息级别的Log.
     * 
     */
    public static void printLogI(String infoLog)
    {
        LogUtils.print(infoLog);
    }

    /**
     * 输出Android使用的Rect.
     * 
     * @param liteName
     *            轻量级标注.
     * @param rect
     *            Android Rect.
     */
    public static void printRect(String liteName, Rect rect)
    {
        String logTxt =
            liteName + " - AppMethoed printRect left:" + rect.left + ", top:"
                + rect.top + ", right:" + rect.right + ", bottom:"
                + rect.bottom;
        // Writes through android.util.Log at error level instead of LogUtils. rect must not be
        // null.
        Log.e("printRect ", logTxt);
    }

    /**
     * 修复一个Rect的边的坐标.
     * 
     * @param rect
     *            rect, 不能为null.
     * @param frameBitmap
     *            帧Bitmap, 为空的情况下, rect被设为(1, 1, 2, 2).
     */
    public static void resizeRectBoundsWithBitmap(Rect rect, Bitmap frameBitmap)
    {
        // A missing bitmap collapses rect to the 1x1 square (1, 1, 2, 2), so later code still gets
        // a non-empty area. rect itself has no null check.
        if (frameBitmap == null) // 帧为空的情况, 无法继续运行下去了.
        {
            rect.top = 1;
            rect.left = 1;
            rect.bottom = 2;
            rect.right = 2;
            return;
        }

        // 左边范围
        if (rect.left < 1)
        {
            // Uses the same one-sided clamps as fixRectBoundsWithBitmap, measured against the
            // bitmap size. For example, (0, 0, 800, 600) on a 640x480 bitmap becomes (1, 1, 640,
            // 480).
            rect.left = 1;
        }
        // 右边范围
        if (rect.right > frameBitmap.getWidth())
        {
            rect.right = frameBitmap.getWidth();
        }
        // 上边范围
        if (rect.top < 1)
        {
            rect.top = 1;
        }
        // 下边范围
        if (rect.bottom > frameBitmap.getHeight())
        {
            rect.bottom = frameBitmap.getHeight();
        }

        // width的情况不能超出最大范围.
        if (rect.right - rect.left > frameBitmap.getWidth())
        {
            rect.right = rect.left + frameBitmap.getWidth() - 1;
        }
        // height的情况不能超出最大范围
        if (rect.bottom - rect.top > frameBitmap.getHeight())
        {
            rect.bottom = rect.top + frameBitmap.getHeight() - 1;
        }
    }

    /**
     * 以图片中心为旋转中心旋转图片.
     * 
     * @param bitmap
     *            bitmap param.
     * @param degree
     *            degree param.
     * @return 旋转后的Bitmap, 内存不足时返回null.
     */
    public static final Bitmap rotate(Bitmap bitmap, float degree)
    {
        // The pivot uses integer division, so a 641-pixel-wide bitmap pivots at x = 320.
        Matrix matrix = new Matrix();

        // 以图片中心(整数除法)作为旋转中心.
        matrix.setRotate(degree, bitmap.getWidth() / 2,
            bitmap.getHeight() / 2);


        Bitmap resizeBitmap = null;

        try
        {
            // createBitmap sizes the result to the transformed bounds, so a 90-degree turn of a
            // 640x480 bitmap gives 480x640. The true flag filters the pixels when the angle is not
            // a right angle.
            resizeBitmap =
                Bitmap.createBitmap(bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true);
        }
        catch (OutOfMemoryError ex)
        {
            ex.printStackTrace();
            // Running out of memory yields null, so callers must check the result before using it.
            resizeBitmap = null;
        }

        return resizeBitmap;
    }

    /**
     * 返回int数组的字符串值, 只有一个元素时不带括号.
     * 
     * @param a
     *            数组.
     * @return 字符串值.
     */
    public static String toString(int[] a)
    {
        if (a == null)
        {
            return "null";
        }
        // For an empty array iMax is -1, which the next check turns into "[]".
        int iMax = a.length - 1;
        if (iMax == -1)
        {
            return "[]";
        }
        // A single element prints without brackets: {7} gives "7", while {1, 2, 3} gives "[1,2,3]"
        // with no spaces.
        if (a.length == 1)
        {
            return String.valueOf(a[0]);
        }
        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop has no condition. Its only exit is the return at the last index, which is
        // always reached because the array has at least two elements here.
        for (int i = 0;; i++)
        {
            b.append(a[i]);
            if (i == iMax)
            {
                return b.append(']').toString();
            }
            b.append(",");
        }
    }

    /**
     * This Camera-API counterpart of the camera2 overload returns an empty list for a null camera.
     * If any Throwable occurs while reading parameters, it is logged and the sizes added so far
     * are returned.
     */
    public static List<SFCameraPreviewSize> getSupportCameraPreviewSize(Camera camera) {
        List<SFCameraPreviewSize> sizeList = new ArrayList<>();
        if(camera == null)
        {
            return sizeList;
        }
        try
        {
            Camera.Parameters parameters = camera.getParameters();
            for (Camera.Size size : parameters.getSupportedPreviewSizes())
            {
                sizeList.add(new SFCameraPreviewSize(size.width, size.height));
            }
        }
        catch (Throwable ex)
        {
            LogUtils.print("app me getSupportCameraPreviewSize exception:" + ex.getMessage());
        }
        return sizeList;
    }
}
