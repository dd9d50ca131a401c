/*
 * Static conversions between millimetres, inches, points and pixels, with 25.4 mm to the inch. The
 * class cannot be instantiated.
 */
package app.util;

public class UnitConverter {

	public UnitConverter() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The result is rounded to the nearest pixel: 25.4 mm at 300 dpi is 1 inch, giving 300.
	 */
	public static int mmToPixels(double sizeInMm, int dpi) {
		double sizeInInch = mmToInch(sizeInMm);
		double result = sizeInInch * dpi;
		return (int) Math.round(result);
	}

	public static double inchToMm(double sizeInInch) {
		return sizeInInch * 25.4;
	}

	public static double mmToInch(double sizeInMm) {
		return sizeInMm / 25.4;
	}

	public static double mmToPt(double size) {
		return size * 2.835;
	}

	public static double ptToMm(double size) {
		return size / 2.835;
	}
}
