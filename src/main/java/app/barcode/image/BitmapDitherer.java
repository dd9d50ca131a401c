/*
 * Converts an Android Bitmap into print bits in two stages. DitherWorker.readGrayPixels picks one
 * channel weighting from a 66-entry palette by scoring colour differences on a downsampled,
 * randomly paired copy, then maps every pixel to an 8-bit gray value. thresholdToBits packs those
 * values into row-ordered bytes with 0 for dark pixels, and ditherToBytes chains the two stages.
 * The worker also holds steps that ditherToBytes does not call: 8x8 ordered dithering, vertical
 * bit packing, and bicubic sampling over a GrayImage with white outside its bounds. All nested
 * classes are inner classes, so they need a BitmapDitherer instance.
 */
package app.barcode.image;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * 将位图灰度化并二值化成打印用的位数据。
 */
public class BitmapDitherer {

	/**
	 * Channel weights: a multiplies the lowest byte of an ARGB int, b the next byte and c the
	 * third, and each entry sums to one in tenths.
	 */
	public class PaletteEntry {
		public float a;
		public float b;
		public float c;
	}

	/**
	 * Channel values scaled to 0..1, taken from the same byte positions that PaletteEntry weights,
	 * with r from the lowest byte.
	 */
	public class RgbFloat {
		public float r;
		public float g;
		public float b;
	}

	/**
	 * 8 bit 灰度图像，stride 为每行的字节数
	 */
	public class GrayImage {
		/**
		 * pixelAt reads data[stride * y + x], so stride may exceed width when rows are padded.
		 */
		public byte [] data;
		public long width;
		public long height;
		public long stride;
	}

	public class DitherWorker {

		public Bitmap bitmap;

		public DitherWorker(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * 将图像转成 8 bit 灰度数据
		 *
		 * @return 灰度数据
		 */
		public byte[] readGrayPixels() {
			// Returns one gray byte per pixel in the bitmap's row-major order; the values are
			// unsigned but held in signed bytes, so readers mask them with 0xFF.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int nBytesPerRow = bitmap.getRowBytes();


			int[] pixels = new int[width * height];
			byte[] gray = new byte[width * height];

			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			ditherWithPalette(height, width, pixels, gray);
			return gray;
		}

		/**
		 * Ordered dithering with an 8x8 matrix, one output byte (0 or 1) per pixel.
		 *
		 * @param grayPixels
		 * @param width
		 * @param height
		 * @return
		 */
		public byte[] orderedDither(byte[] grayPixels, int width, int height) {
			byte[] output = new byte[width * height];
			// 8x8
			final int[][] mapTable2 = { { 0, 48, 12, 60, 3, 51, 15, 63 }, { 32, 16, 44, 28, 35, 19, 47, 31 },
					{ 8, 56, 4, 52, 11, 59, 7, 55 }, { 40, 24, 36, 20, 43, 27, 39, 23 }, { 2, 50, 14, 62, 1, 49, 13, 61 },
					{ 34, 18, 46, 30, 33, 17, 45, 29 }, { 10, 58, 6, 54, 9, 57, 5, 53 }, { 42, 26, 38, 22, 41, 25, 37, 21 } };
			// 8-bits grayscale
			int x, y, xx, yy;
			for (y = 0; y < height; ++y) {
				for (x = 0; x < width; ++x) {
					short maskValue = (short) (grayPixels[x + y * width] & 0xFF);
					// Shifting right by 2 maps 0..255 onto 0..63, the range of the 8x8 table. A
					// pixel becomes 1 when darker than its cell's threshold, so gray 255 (63) is
					// never set and gray 0 is set in 63 of 64 cells; gray 100 gives 25, which is
					// set under 48 and clear under 0.
					maskValue >>= 2;
					xx = x & 0x07;
					yy = y & 0x07;
					if (maskValue < mapTable2[yy][xx]) {
						output[x + y * width] = 1;
					}
				}
			}
			return output;
		}

		private PaletteEntry[] buildPalette() {
			// Build the palette. (Entries on the 'unit simplex', with grid steps of 0.1, in RGB space.)
			final int numColours = 66;
			// Each (i, j) with i + j <= 10 gives one entry, 11 + 10 + ... + 1 = 66 in all, and c
			// takes the remaining tenths so a + b + c is 1.
			final int nSteps = 10;
			PaletteEntry[] palette = new PaletteEntry[numColours];
			for (int i = 0; i < numColours; i++) {
				palette[i] = new PaletteEntry();
			}
			float[] jj = { 0, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f };
			int k = 0;
			for (int i = 0; i <= nSteps; i++) {
				for (int j = 0; j <= nSteps - i; j++) {
					palette[k].a = jj[i];
					palette[k].b = jj[j];
					palette[k].c = jj[(nSteps - (i + j))];
					k++;
				}
			}
			return palette;
		}

		/**
		 * 选出最合适的通道权重，把每个像素转成 8 bit 灰度值
		 * @param height
		 * @param width
		 * @param pixels
		 * @param output
		 */
		public void ditherWithPalette(int height, int width, int[] pixels, byte[] output) {
			final double two_to_minus_half = 1.0 / Math.sqrt(2.0);

			// Downsample to smaller image for speed.
			final float nPixels = 64.0f; // The sampled image is about nPixels x nPixels.
			// The scale factor makes the sample about 64 x 64 pixels: a 640 x 480 image gives sf =
			// 64 / 554.3 ≈ 0.1155, a 74 x 55 sample, and n1 = 4070.
			double temp = Math.sqrt((float) (height * width));
			float sf = ((float) (nPixels / temp));

			int width1 = (int) (width * sf + 0.5f);
			int height1 = (int) (sf * height + 0.5f);
			int n1 = width1 * height1;

			int[] input = new int[n1];

			PaletteEntry[] palette = buildPalette();

			int jj, xx, yy;

			int[] unpixels = shuffledIndices(n1);

			// Sample the image down.
			int ii = 0;
			for (int y = 0; y < height1; y++) {
				jj = y * width1;
				// Nearest-neighbour pick: sample row y maps to source row y * height / height1
				// (integer division), and column x to x * width / width1.
				yy = y * height / height1 * width;
				for (int x = 0; x < width1; x++) {
					// (Very simple subsampling--could do better.)
					xx = x * width / width1;
					int k1 = pixels[yy + xx];
					input[jj++] = k1;
				}
			}

			RgbFloat[] inputFloat = new RgbFloat[n1];
			RgbFloat[] inputShuffled = new RgbFloat[n1];
			for (int i = 0; i < n1; i++) {
				inputFloat[i] = new RgbFloat();
				inputShuffled[i] = new RgbFloat();
			}
			for (int i = 0; i < n1; i++) {
				inputFloat[i].r = (float) ((input[i] & 0xff) * (1.0 / 255));
				inputFloat[i].g = (float) (((input[i] & 0xff00) >> 8) * (1.0 / 255));
				inputFloat[i].b = (float) (((input[i] & 0xff0000) >> 16) * (1.0 / 255));
			}
			// Difference of each pixel to a randomly chosen pixel.
			jj = 0;
			// Only the counter jj drives indexing, so each sample index is visited once and paired
			// with its entry in the random permutation; the x/y loop order does not matter.
			for (int x = 0; x < width1; x++) {
				for (int y = 0; y < height1; y++) {
					ii = unpixels[jj++];
					inputShuffled[jj - 1].r = (inputFloat[jj - 1].r - inputFloat[ii].r);
					inputShuffled[jj - 1].g = (inputFloat[jj - 1].g - inputFloat[ii].g);
					inputShuffled[jj - 1].b = (inputFloat[jj - 1].b - inputFloat[ii].b);
				}
			}
			// Compute sample statistics.
			float[] inputShuffled_pre_w = new float[n1];
			ii = 0;
			for (int x = 0; x < width1; x++) {
				for (int y = 0; y < height1; y++) {
					// The colour difference's length divided by the square root of two is the
					// target size for a gray difference.
					inputShuffled_pre_w[ii++] = (float) (two_to_minus_half * Math.sqrt(inputShuffled[ii - 1].r * inputShuffled[ii - 1].r
							+ inputShuffled[ii - 1].g * inputShuffled[ii - 1].g + inputShuffled[ii - 1].b
							* inputShuffled[ii - 1].b));
				}
			}

			float[] inputShuffled_palmulti = new float[n1 * 66];
			ii = 0;
			for (int i = 0; i < n1; i++) {
				for (int j = 0; j < 66; j++) {
					// The gray difference that palette entry j would produce for pair i.
					inputShuffled_palmulti[ii++] = (inputShuffled[i].r * palette[j].a + inputShuffled[i].g * palette[j].b + inputShuffled[i].b
							* palette[j].c);
				}
			}
			float[] inputShuffled_qq = new float[n1 * 66];
			for (int i = 0; i < n1; i++) {
				for (int j = 0; j < 66; j++) {
					// Log of a sum of two Gaussians in gray difference plus or minus the target,
					// with a width set by the factor of about 400. It peaks when the gray
					// difference matches the colour difference in size, with either sign.
					inputShuffled_qq[i * 66 + j] = (float) (Math.log(Math.exp(-(double) (inputShuffled_palmulti[i * 66 + j] + inputShuffled_pre_w[i])
							* (inputShuffled_palmulti[i * 66 + j] + inputShuffled_pre_w[i]) * 399.99998807907133) + Math.exp(-(double)
							(inputShuffled_palmulti[i * 66 + j] - inputShuffled_pre_w[i])
							* (inputShuffled_palmulti[i * 66 + j] - inputShuffled_pre_w[i]) * 399.99998807907133)));
				}
			}
			double[] scores = new double[66];
			for (int i = 0; i < 66; i++) {
				double total = 0;
				// Entry i's values sit at stride 66 in the flat array, and the score is their mean
				// over all n1 pairs.
				for (int j = i; j < n1 * 66; j += 66) {
					total += inputShuffled_qq[j];
				}
				scores[i] = (total / n1);
			}

			// Choose the winning colour.
			float bestScore = -Float.MAX_VALUE;
			int bestIndex = -1;
			for (int j = 0; j < 66; j++) {
				if (scores[j] > bestScore) {
					bestScore = (float) scores[j];
					bestIndex = j;
				}
			}
			// Fall back to a fixed palette entry.
			if (-1 == bestIndex) {
				// bestIndex stays -1 only when no score exceeds -Float.MAX_VALUE, as when every
				// score is NaN or negative infinity.
				bestIndex = 36;
			}
			int pea, peb, pec;
			// Weights become integer thousandths, and the final map adds 500 to round: low byte
			// 200, middle 100 and high 50 with weights 300/600/100 give (60000 + 60000 + 5000 +
			// 500) / 1000 = 125.
			pea = (int) (palette[bestIndex].a * 1000);
			peb = (int) (palette[bestIndex].b * 1000);
			pec = (int) (palette[bestIndex].c * 1000);
			// Final mapping. Replace every pixel by the weighted sum of its channels.
			ii = 0;
			// Maps the full-resolution pixels, so output must hold width * height entries in the
			// input's order.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int k1 = pixels[ii];
					int k2 = (int) ((k1 & 0xff) * pea + ((k1 & 0xff00) >> 8) * peb + ((k1 & 0xff0000) >> 16) * pec + 500) / 1000;
					output[ii++] = (byte) k2;
				}
			}
		}

		private int[] shuffledIndices(int sz) {
			// Seeded from the clock, so the pairing, and possibly the chosen weights, can differ
			// between calls on the same bitmap.
			Random rd = new Random(System.currentTimeMillis());
			int[] pool = new int[sz];
			int[] rs = new int[sz];
			int i, t;

			for (i = 0; i < sz; i++) {
				pool[i] = i;
			}

			for (i = 0; i < sz; i++) {
				t = rd.nextInt();
				t = Math.abs(t);
				// Draws from the sz - i indices not yet taken and moves the last untaken one into
				// the drawn slot, so rs ends as an ordering of 0..sz-1.
				rs[i] = pool[t % (sz - i)];
				pool[t % (sz - i)] = pool[sz - i - 1];
			}

			return rs;
		}

		/**
		 * 简单实现二值化，对于 <= 176 的值认为是黑色的点，其它认为是白色的点，返回8个点一组的数据值。
		 *
		 * @param gray
		 * @param nHorizontalSize
		 * @param nVerticalSize
		 * @return
		 */
		public byte[] thresholdToBits(byte[] gray, int nHorizontalSize, int nVerticalSize) {
			// Rows are padded to whole bytes, so width 10 gives 2 bytes per row. Every bit starts
			// at 1 (white) and is cleared for gray <= 176; pixel x = 9 clears mask 64 in the row's
			// second byte.
			int nBytesPerRow = (nHorizontalSize + 7) >> 3;
			int nBytes = nVerticalSize * nBytesPerRow;
			byte[] outputBts = new byte[nBytes];
			byte mask0 = (byte) 0xFF;
			for (int j = 0; j < nBytes; ++j) {
				outputBts[j] = mask0;
			}
			// 这里可以设置和处理黑白临界值，如果设置的值 偏小，则会将部分黑色点作为白色点处理，可能造成打印出的点太小；如果值偏大，则会将部分白色点作为黑色点处理，可能造成打印的点（如果是粗体）加粗，而且更有可能使底字上的数字打印不出来（因打印出的颜色更黑）。
			final short threshold = 176;
			byte[] maskValues = { (byte) 128, (byte) 64, (byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1 };

			short gray8 = 0;
			for (int yy = 0; yy < nVerticalSize; yy++) {
				for (int xx = 0; xx < nHorizontalSize; xx++) {
					gray8 = (short) (gray[xx + yy * nHorizontalSize] & 0xFF);
					if (gray8 <= threshold) {
						outputBts[nBytesPerRow * yy + (xx / 8)] &= ~maskValues[xx % 8];
					}
				}
			}
			return outputBts;
		}

		public byte getPixelOrWhite(GrayImage image, long x, long y) {
			// A position outside the image returns 255 (white) without reading data, so the
			// clamped x and y are never used.
			boolean inside = true;
			if (x < 0) {
				x = 0;
				inside = false;
			} else if (x >= image.width) {
				x = image.width - 1;
				inside = false;
			}
			if (y < 0) {
				y = 0;
				inside = false;
			} else if (y >= image.height) {
				y = image.height - 1;
				inside = false;
			}
			return inside ? pixelAt(image, x, y) : (byte) 255;
		}

		public byte[] orderedDitherPacked(byte[] grayPixels, int width, int height) {
			int nBytesPerRow = (width + 7) >> 3;
			// Uses the same thresholds as orderedDither but packs 8 pixels per byte, leftmost
			// pixel in the high bit and 1 for dark; the first 8 bytes stay zero and the image
			// starts at offset 8.
			byte[] output = new byte[nBytesPerRow * height + 8];
			byte[] maskValues = { (byte) 128, (byte) 64, (byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1 };
			final int[][] mapTable2 = { { 0, 48, 12, 60, 3, 51, 15, 63 }, { 32, 16, 44, 28, 35, 19, 47, 31 },
					{ 8, 56, 4, 52, 11, 59, 7, 55 }, { 40, 24, 36, 20, 43, 27, 39, 23 }, { 2, 50, 14, 62, 1, 49, 13, 61 },
					{ 34, 18, 46, 30, 33, 17, 45, 29 }, { 10, 58, 6, 54, 9, 57, 5, 53 }, { 42, 26, 38, 22, 41, 25, 37, 21 } };
			// 8-bits grayscale
			int x, y, xx, yy;
			for (y = 0; y < height; ++y) {
				for (x = 0; x < width; ++x) {
					short maskValue = (short) (grayPixels[x + y * width] & 0xFF);
					maskValue >>= 2;
					xx = x & 0x07;
					yy = y & 0x07;
					if (maskValue < mapTable2[yy][xx]) {
						output[nBytesPerRow * y + (x / 8) + 8] |= maskValues[x % 8];
					}
				}
			}
			return output;
		}

		/**
		 * Pack a one-byte-per-pixel image holding 0 or 1 into 1 bit per pixel, 8 pixels (1 byte) in vertical direction.
		 * 
		 * @param output
		 *            1-bit per pixel output packed to byte in vertical direction
		 * @param input
		 *            one byte per pixel input image, 1 marks a set pixel
		 * @param width
		 *            number of pixels, no packed bytes
		 * @param height
		 */
		public void packBits(byte[] output, byte[] input, int width, int height) {
			byte[] maskValues = { (byte) 128, (byte) 64, (byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1 };

			// Pixel (x, y) sets bit 128 >> (y % 8) of byte x + (y / 8) * width, so the top row of
			// each 8-row strip is the high bit. Bits are ORed in, so output must start zeroed and
			// hold width * ceil(height / 8) bytes.
			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					if (1 == input[x + y * width])
						output[x + (y / 8) * (width)] |= maskValues[y % 8];
				}
			}
		}

		public byte pixelAt(GrayImage sourceImage, long x, long y) {
			// There is no bounds check here; getPixelOrWhite guards the edges.
			return sourceImage.data[(int) (sourceImage.stride * y + x)];
		}

		public void sampleBicubic(GrayImage sourceImage, float x, float y, byte[] pixels, int offset) {
			// Casting truncates toward zero, so x = -0.5 casts to 0 and the check below lowers it
			// to -1, giving the floor; x and y then keep only the fraction.
			long intx = (long) x;
			long inty = (long) y;
			byte[] samples = new byte[16];
			float[] xMultipliers = new float[4];
			float[] yMultipliers = new float[4];

			// Round down for negative coordinates.
			if (intx > x) {
				intx--;
			}
			if (inty > y) {
				inty--;
			}
			x -= intx;
			y -= inty;

			// Gathers the 4 x 4 neighbours from one pixel before to two after the base pixel,
			// using white where they fall outside.
			for (long i = 0; i < 4; i++) {
				for (long j = 0; j < 4; j++) {
					samples[(int) (i * 4 + j)] = getPixelOrWhite(sourceImage, intx - 1 + j, inty - 1 + i);
				}
			}
			// Each tap is weighted by its distance: at x = 0.5 the weights are -0.125, 0.625,
			// 0.625 and -0.125, which sum to 1.
			xMultipliers[0] = (float) cubicWeight(x + 1);
			xMultipliers[1] = (float) cubicWeight(x + 0);
			xMultipliers[2] = (float) cubicWeight(1.0f - x);
			xMultipliers[3] = (float) cubicWeight(2.0f - x);
			yMultipliers[0] = (float) cubicWeight(y + 1);
			yMultipliers[1] = (float) cubicWeight(y + 0);
			yMultipliers[2] = (float) cubicWeight(1.0f - y);
			yMultipliers[3] = (float) cubicWeight(2.0f - y);
			float output = 0.0f;
			for (long i = 0; i < 4; i++) {
				float line = 0.0f;
				for (long j = 0; j < 4; j++) {
					line += xMultipliers[(int) j] * (samples[(int) (i * 4 + j)] & 0xFF);
				}
				output += line * yMultipliers[(int) i];
			}
			// Negative weights can push the sum outside 0..255, hence the rounding and the clamp.
			pixels[offset] = clampToByte((int) (output + 0.5));
		}

		public byte clampToByte(int c) {
			// Values above 255 become -1, the byte pattern 0xFF, which reads as 255 after masking.
			return (c > 255) ? -1 : (c < 0) ? 0 : (byte) c;
		}

		public double cubicWeight(double distance) {
			if (distance < 0) {
				distance = -distance;
			}
			double retval = 0;
			// Piecewise cubic that is 1 at distance 0 and 0 at 1, at 2 and beyond; 0.5 gives 0.625
			// and 1.5 gives -0.125.
			if (distance <= 1) {
				retval = (distance * distance * distance * 1) + (-2 * distance * distance) + 1;
			} else if (distance <= 2) {
				retval = (distance * distance * distance * -1) - (-5 * (distance * distance)) + (-8 * distance) - -4;
			}
			return retval;
		}

	}

	/**
	 * 将 Bitmap 转换成二值化后的数据
	 *
	 * @param bitmap
	 * @return 二值化后按行 8 点一组的数据
	 */
	public byte[] ditherToBytes(Bitmap bitmap) {
		DitherWorker dw = new DitherWorker(bitmap);
		// The result is ceil(width / 8) * height bytes, rows top to bottom, with 0 bits for dark
		// pixels.
		byte[] pixels = dw.readGrayPixels();
		return dw.thresholdToBits(pixels, bitmap.getWidth(), bitmap.getHeight());
	}
}
