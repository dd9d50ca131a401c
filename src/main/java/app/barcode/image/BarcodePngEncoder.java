/*
 * Writes a barcode for a text value as PNG by passing the code and the stream to objects from the
 * b.b.a packages, configured with an image/png type and 150 dpi. writePng closes the stream it is
 * given, while writePngFile and toPngBytes only supply a file stream or an in-memory buffer to it.
 */
package app.barcode.image;

import android.util.Log;

import b.b.a.m;
import app.util.f;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BarcodePngEncoder {

	public static final int DEFAULT_MARGIN = 12;

	public static void writePng(String code, boolean isVectorMode, OutputStream output) {
		try {
			// A null or empty code, or a null stream, returns at once and writes nothing; an
			// IOException is logged, not thrown.
			if (code == null || code.length() == 0 || output == null) {
				return;
			}
			b.b.a.q.j.c bean = new b.b.a.q.j.c();
			int dpi = 150;
			bean.a(true);
			bean.d(f.a(3.0f / dpi));
			if (isVectorMode) {
				bean.a(m.b);
			}
			b.b.a.r.f.b_2 canvas = new b.b.a.r.f.b_2(output,
					"image/png", dpi, 12, false, 0);
			bean.a(canvas, code);
			Log.e("bean BarH:", "" + bean.a());

			canvas.c();
			output.close();
		} catch (IOException e) {
			Log.e("BarcodePngEncoder", "writePng failed", e);
		}
	}

	public static File writePngFile(String code, boolean isVectorMode, String pngFilePath) {
		File file = new File(pngFilePath);
		try {
			FileOutputStream stream = new FileOutputStream(file);
			try {
				writePng(code, isVectorMode, stream);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e("BarcodePngEncoder", "close failed", e);
				}
			}
		} catch (FileNotFoundException e) {
			// A path that cannot be opened becomes an unchecked RuntimeException, unlike write
			// failures, which writePng only logs.
			throw new RuntimeException(e);
		}
		return file;
	}

	public static byte[] toPngBytes(String code, boolean isVectorMode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writePng(code, isVectorMode, out);
		// Gives an empty array when code is null or empty, since writePng then writes nothing.
		return out.toByteArray();
	}

}
