package lf.eScale.lable_prt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.barcode.image.BarcodeBitmapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 标签上的条形码、二维码图片 (zxing)，以及从相机图片中识别二维码。
 */
public class BarCodeUtils {

    /**
     * 返回 w*h 个白色像素，用来清空标签底色。
     */
    public static int[] initColors(int w, int h) {
        return BarcodeBitmapUtil.createWhitePixels(w, h);
    }

    /**
     * 条形码图片：13 位数字按 EAN-13 (内容的最后一位是校验位)，其余按 Code 128。
     * rotation 0/1/2/3 为旋转 0/90/180/270 度。图片宽度不小于条码的最小宽度，可能比 w 宽。
     * 内容不能编码时返回 null。
     */
    public static Bitmap getBarcodeBitmap(String content, int w, int h, byte rotation) {
        return encode(content, content.matches("\\d{13}") ? BarcodeFormat.EAN_13 : BarcodeFormat.CODE_128, w, h, rotation);
    }

    /**
     * 二维码图片 (UTF-8)，rotation 同 getBarcodeBitmap。
     */
    public static Bitmap getQRCodeBitmap(String content, int w, int h, int rotation) {
        return encode(content, BarcodeFormat.QR_CODE, w, h, rotation);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int w, int h, int rotation) {
        try {
            return rotateBmp(toBitmap(new MultiFormatWriter().encode(content, format, w, h, hints())), rotation * 90);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap rotateBmp(Bitmap bmp, int degrees) {
        if (degrees % 360 == 0)
            return bmp;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * 识别图片中的二维码，没有图片或没有二维码时返回 ""。
     */
    public static String decodeQrcodeImg(Bitmap bitmap) {
        if (bitmap == null)
            return "";
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return "";
        }
    }

    private static Map<EncodeHintType, Object> hints() {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        return hints;
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
