package com.mitator.cameralibrary.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPathShapeTest {

    /** The photo dialog's clip: the frame inside the four crop points is kept, the rest is cleared, the edge drawn blue. */
    @Test
    public void photoIsClippedToTheCropQuadrilateral() {
        Bitmap frame = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        Path path = new Path();
        path.moveTo(20, 10);
        path.lineTo(80, 10);
        path.lineTo(90, 70);
        path.lineTo(10, 70);
        path.close();
        BitmapShapeOption option = new BitmapShapeOption.Builder().setStrokeWidth(2).setStrokeColor(Color.BLUE).build();

        Bitmap clipped = BitmapPathShape.clipPathShape(frame, path, new Rect(0, 0, 100, 80), option);

        assertEquals(100, clipped.getWidth());
        assertEquals(Color.RED, clipped.getPixel(50, 40));
        assertEquals(Color.TRANSPARENT, clipped.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, clipped.getPixel(12, 12));
        assertEquals(Color.BLUE, clipped.getPixel(50, 10));
    }
}
