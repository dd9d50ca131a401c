/*
 * Turns text into barcode output in two ways. encodeBarcodeBitmap renders a ZXing BitMatrix into
 * an ARGB bitmap with the text printed beneath it, then rotates it through rotateBitmap.
 * toEscPosBytes turns a BitMatrix directly into ESC * 24-dot band commands, with at most 552 dots
 * per band. createWhitePixels supplies the white background for the rendered bitmap, and
 * saveBitmap writes a finished bitmap to disk as JPEG. The methods are static and share only the
 * two colour constants, so they can be called in any order.
 */
package app.barcode.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 生成条码并转换成bit200数据工具类
 * 横向：外部打印方向，内部宽度方向
 * 纵向：外部宽度方向，内部高度方向
 */
public class BarcodeBitmapUtil {

    /**
     * 颜色变量
     */
    //白色
    public static final int WHITE = 0xFFFFFFFF;
    //黑色
    public static final int BLACK = 0xFF000000;

    /**
     * 存储白色像素使用
     *
     * @param width  长
     * @param height 宽
     * @return 白色像素
     */
    public static int[] createWhitePixels(int width, int height) {
        // Each entry is opaque white ARGB, and the array is sized width * height in row-major
        // order to match Bitmap.setPixels with stride width.
        int black[] = new int[width * height];
        for (int i = 0; i < black.length; i++) {
            black[i] = WHITE;
        }
        return black;
    }

    /**
     * 生成条码
     *
     * @param text          内容
     * @param format        条码格式
     * @param desiredWidth  要求的条码宽度
     * @param desiredHeight 要求的条码高度
     * @param rotation      旋转角度
     * @return 条码位图
     */
    public static Bitmap encodeBarcodeBitmap(String text, BarcodeFormat format, int desiredWidth, int desiredHeight, int rotation) {
        // A null format falls back to CODE_128, so the minimum-width rule below always sees a
        // concrete format.
        if (format == null) {
            format = BarcodeFormat.CODE_128;
        }
        int fontHeight = 24;
        final int fontWidth = 13;
        int minWidth = 0;
        // Widths are only raised, never lowered: EAN_13 with desiredWidth 150 encodes at 200, and
        // CODE_128 with 150 encodes at 272.
        if (format == BarcodeFormat.EAN_13) {
            minWidth = 200;
            desiredWidth = Math.max(minWidth, desiredWidth);
        } else {
            minWidth = 272;
            desiredWidth = Math.max(minWidth, desiredWidth);
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, "0");
            com.google.zxing.common.BitMatrix result = null;

            try {
                // Hints set MARGIN 0 so the writer adds no quiet zone of its own. An
                // IllegalArgumentException from the writer, such as one for an unsupported format,
                // makes the method return null.
                result = new MultiFormatWriter().encode(text, format, desiredWidth, desiredHeight, hints);
            } catch (IllegalArgumentException iae) {
                // Unsupported format
                return null;
            }
            int resultWidth = result.getWidth();
            int resultHeight = result.getHeight();
            int[] pixels = new int[resultWidth * resultHeight];
            // Copies the matrix row by row into ARGB ints at index y * resultWidth + x, black
            // where a module is set.
            for (int y = 0; y < resultHeight; y++) {
                int offset = y * resultWidth;
                for (int x = 0; x < resultWidth; x++) {
                    pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
                }
            }
            int codeWidth = resultWidth;
            int codeHeight = resultHeight;
            Bitmap bitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, codeWidth, 0, 0, codeWidth, codeHeight);
            Paint paint = new Paint();

            // The output canvas is the requested height plus a 24-pixel strip for the caption. It
            // is filled white first because a newly created ARGB_8888 bitmap starts transparent.
            int saveBitmapHeight = desiredHeight + fontHeight;//加上文字高度
            int white[] = createWhitePixels(resultWidth, saveBitmapHeight);

            Bitmap saveBitmap = Bitmap.createBitmap(resultWidth, saveBitmapHeight, Bitmap.Config.ARGB_8888);
            saveBitmap.setPixels(white, 0, resultWidth, 0, 0, resultWidth, saveBitmapHeight);
            Canvas canvas = new Canvas(saveBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            paint.setColor(Color.BLACK);
            paint.setTextSize(fontHeight);
            int charCount = text.length();
            // Centres the caption assuming about 13 pixels per character: a 272-pixel code with 12
            // characters shifts right by (272 - 156) / 2 = 58. The 24-pixel downward shift puts
            // the text baseline at codeHeight + 24, the bottom of the caption strip.
            canvas.translate((codeWidth - fontWidth * charCount) / 2, fontHeight);
            canvas.drawText(text, 0, text.length(), 0, codeHeight, paint);
            canvas.save();
            // The code bitmap has already been copied onto the canvas, so it is released here;
            // only saveBitmap goes on to rotateBitmap, which may replace it.
            bitmap.recycle();

            return rotateBitmap(saveBitmap, rotation);
        } catch (Exception e) {
        }
        // Reached when any exception is thrown while building the image, so callers must handle a
        // null bitmap.
        return null;
    }

    /**
     * 旋转位图
     *
     * @param bitmap  位图
     * @param degrees 旋转角度
     * @return 旋转后的位图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Zero degrees or a null bitmap returns the input unchanged.
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the centre, and createBitmap sizes the result to the rotated bounds,
            // so 90 degrees turns a 272 x 124 bitmap into 124 x 272.
            m.setRotate(degrees, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);
            try {
                Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The source is recycled only when a distinct bitmap came back, so callers must
                // stop using the bitmap they passed in once a new one is returned. If memory runs
                // out, the original is returned intact.
                if (bitmap != bmp) {
                    bitmap.recycle();
                    return bmp;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }

    /**
     * 保存位图
     *
     * @param bitmap 位图
     * @param path   保存路径
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // Writes JPEG at quality 100 to path, replacing any existing file; an IOException is
        // printed and swallowed, so callers get no failure signal.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成条码并转换成 ESC * 位图打印数据
     *
     * @param dotW     传给 EscPosCommands.setPositionX 的位置
     * @param mode     0 为横向输出，其它为纵向输出
     * @param codeType 条码宽度
     * @param lastY    条码高度
     * @param format   条码格式
     * @param code     条码内容
     * @param outWidth 纵向输出时写入裁剪后的条码宽度
     * @return byte[] 数组
     */
    public static byte[] toEscPosBytes(int dotW, int mode, int codeType, int lastY, BarcodeFormat format, String code, int[] outWidth) {
        // These position bytes are appended after every 24-dot band below, and their length len is
        // part of each band's size.
        byte black[] = EscPosCommands.setPositionX(dotW);
        int len = black.length;
        com.google.zxing.common.BitMatrix result = null;
        try {
            // No hints are passed, so the writer's default margin is kept; codeType serves as the
            // width and lastY as the height, and a WriterException returns null.
            result = new MultiFormatWriter().encode(code, format, codeType, lastY);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        if (mode == 0) {
            // Mode 0 prints the matrix as it stands: each band covers 24 matrix rows and up to 552
            // columns.
            final int maxDots = 576 - 24;
            int reqWidth = result.getWidth();
            int reqHeight = result.getHeight();
            // startX becomes the first black column of row 0, which trims leading white such as a
            // margin; if row 0 has no black, it stays 0.
            int startX = 0;
            //跳过白色像素
            for (int x = 0; x < reqWidth; x++) {
                if (result.get(x, 0)) {
                    startX = x;
                    break;
                }
            }
            reqWidth -= startX;
            int slot = (8 * 3);
            int dots = Math.min(maxDots, reqWidth);
            // Each band is 5 header bytes, 3 bytes per dot column, 3 bytes of ESC J 24 and len
            // position bytes, repeated for ceil(reqHeight / 24) bands. For reqHeight 50, dots 300
            // and len 4 that is 3 * (900 + 8 + 4) = 2736 bytes.
            int size = (reqHeight + slot - 1) / slot * (3 * dots + 8 + len);
            byte[] mData = new byte[size];
            int k = 0;
            int lineHeight = (reqHeight + slot - 1) / slot;
            for (int j = 0; j < lineHeight; j++) {
                // ESC * with mode 33 selects 24-dot double-density bit image, and the dot count
                // follows as low byte then high byte, so 300 gives 44 and 1.
                mData[k++] = 0x1B;
                mData[k++] = 42;
                mData[k++] = 33;
                mData[k++] = (byte) (dots % 256);
                mData[k++] = (byte) (dots / 256);
                for (int i = 0; i < dots; i++) {
                    for (int m = 0; m < 3; m++) {
                        mData[k] = 0x00;
                        for (int n = 0; n < 8; n++) {
                            // Byte m of column i holds rows j*24 + m*8 through +7, with the top
                            // row in the most significant bit; rows past the matrix bottom stay 0
                            // and are only logged.
                            int height = j * 24 + m * 8 + n;
                            if (height < reqHeight) {
                                mData[k] |= (byte) ((result.get(startX + i, j * 24 + m * 8 + n) ? 1 : 0) << 7 - n);
                            } else {
                                Log.e("k: j: m: n: height: ", k + " " + j + " " + m + " " + n + " " + reqHeight);
                            }
                        }
                        k++;
                    }
                }
                // ESC J 24 feeds the paper by one band height so the next band lines up directly
                // below.
                mData[k++] = 0x1B;
                mData[k++] = 74;
                mData[k++] = 24;
                for (int c = 0; c < len; c++) {
                    mData[k++] = black[c];
                }
            }
            return mData;
        } else {
            // This mode rotates the code: each band covers 24 matrix columns, and each printed dot
            // column is one matrix row, up to 552 of them.
            int reqWidth = result.getWidth();
            int reqHeight = result.getHeight();
            int startX = 0;
            //跳过白色像素
            for (int x = 0; x < reqWidth; x++) {
                if (result.get(x, 0)) {
                    startX = x;
                    break;
                }
            }

            // endX counts the trailing white columns of row 0, scanning from the right; together
            // with startX this trims both sides.
            int endX = 0;
            //跳过白色像素
            for (int x = reqWidth - 1; x >= startX; x--) {
                if (result.get(x, 0)) {
                    endX = reqWidth - 1 - x;
                    break;
                }
            }
            final int maxDots = 576 - 24;
            reqWidth = reqWidth - endX - startX;
            // The caller must pass an array of at least one element; it receives the trimmed
            // width, which is the printed length along the feed direction.
            outWidth[0] = reqWidth;
            int slot = (8 * 3);
            int dots = Math.min(maxDots, reqHeight);
            int data = (3 * dots);
            // Same band layout as mode 0, but the trimmed width decides the band count: reqWidth
            // 200 gives ceil(200 / 24) = 9 bands.
            int size = (reqWidth + slot - 1) / slot * (data + 8 + len);
            byte[] mData = new byte[size];

            int k = 0;
            int lineHeight = (reqWidth + slot - 1) / slot;
            for (int j = 0; j < lineHeight; j++) {
                mData[k++] = 0x1B;
                mData[k++] = 42;
                mData[k++] = 33;
                mData[k++] = (byte) (dots % 256);
                mData[k++] = (byte) (dots / 256);
                for (int y = 0; y < dots; y++) {

                    for (int m = 0; m < 3; m++) {


                        mData[k] = 0x00;
                        for (int n = 0; n < 8; n++) {
                            int height = j * 24 + m * 8 + n;
                            if (height < reqWidth) {
                                // Columns are read from the right edge of the trimmed code
                                // leftwards: with startX 10 and reqWidth 200, the first dot of
                                // band 0 reads column 209 and the last valid dot reads column 10.
                                int b = result.get(((reqWidth + startX) - 1) - (j * 24 + m * 8 + n), y) ? 1 : 0;
                                mData[k] |= (byte) (b << 7 - n);
                            } else {
                                Log.e("k: j: m: n: height: ", k + " " + j + " " + m + " " + n + " " + reqWidth);
                            }
                        }
                        k++;
                    }
                }
                mData[k++] = 0x1B;
                mData[k++] = 74;
                mData[k++] = 24;
                for (int c = 0; c < len; c++) {
                    mData[k++] = black[c];
                }
            }
            return mData;
        }
    }
}
