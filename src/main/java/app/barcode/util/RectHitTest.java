/*
 * Static helpers: one starts a StringBuilder with the given text, and the others test whether
 * point (v, sum or difference of the offsets) lies inside a Rect.
 */
package app.barcode.util;

import android.graphics.Rect;

public class RectHitTest {

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder().append(text);
	}

	public static boolean isInsideRectSum(int contentRatio, int drawingX, int drawingY, Rect rect, int v) {
		return rect.contains(v, drawingX + drawingY + contentRatio);
	}

	public static boolean isInsideRectDiff(int contentRatio, int drawingX, int drawingY, Rect rect, int v) {
		return rect.contains(v, contentRatio + drawingX - drawingY);
	}


}
