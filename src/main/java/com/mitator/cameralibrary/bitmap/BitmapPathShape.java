package com.mitator.cameralibrary.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * 按Path裁剪图片
 */
public class BitmapPathShape {

    /**
     * Cuts the part of src inside rect to the closed path: the result is rect's size, the path's
     * inside keeps src's pixels and the rest is transparent (the reverse with hasInverseEvenOdd).
     * A stroke width above 0 draws the path's outline in the stroke colour.
     */
    public static Bitmap clipPathShape(Bitmap src, Path path, Rect rect, BitmapShapeOption option) {
        Bitmap result = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-rect.left, -rect.top);
        Path clip = new Path(path);
        clip.setFillType(option.isHasInverseEvenOdd() ? Path.FillType.INVERSE_EVEN_ODD : Path.FillType.EVEN_ODD);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.restore();
        if (option.getStrokeWidth() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(option.getStrokeColor());
            paint.setStrokeWidth(option.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        return result;
    }
}
