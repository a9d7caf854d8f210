/*
 * Static helpers that turn encoded image bytes, raw resources or assets into Bitmaps, either at
 * natural size or resized to an exact width and height. The resource and asset loaders read the
 * whole stream through AppUtils.readBytes with an optional key, then hand the bytes to the byte
 * decoders.
 */
package telvavan.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import telvavan.util.AppUtils;

public class BitmapUtils {
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Doubles the power-of-two sample size while both halved dimensions still exceed the
	    // target, so the subsampled image stays larger than requested; for example, 2000x1500
	    // aimed at 300x200 stops at 4 and decodes to 500x375.
	    if (height > reqHeight || width > reqWidth) {
	    	int halfHeight = height / 2;
	    	int halfWidth = width / 2;
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
		return inSampleSize;
	}

	public static Bitmap decodeScaled(byte[] bytes, int w, int h) {
		Bitmap original, scaled;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels; the second
		// pass decodes at the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = calculateInSampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		original = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Stretches to exactly w by h, ignoring aspect ratio; the original is recycled only when a
		// different bitmap came back.
		scaled = Bitmap.createScaledBitmap(original, w, h, false);
		if (scaled != original && !original.isRecycled()) original.recycle();
		return scaled;
	}
	
	public static BitmapSize decodeSize(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return new BitmapSize(options.outWidth, options.outHeight);
	}
	
	public static Bitmap decodeBytes(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
	}
	
	public static Bitmap decodeResource(Resources resources, int resid, byte[] key, int w, int h) {
		Bitmap bitmap = null;
		
		try {
			byte[] bytes = AppUtils.readBytes(resources.openRawResource(resid), key);
			// A negative w means natural size, and h is then ignored.
			if (w < 0) bitmap = decodeBytes(bytes);
			else bitmap = decodeScaled(bytes, w, h);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public static Bitmap decodeAsset(Resources resources, String filename, byte[] key, int w, int h) {
		Bitmap bitmap;
		try {
			byte[] bytes = AppUtils.readBytes(resources.getAssets().open(filename), key);
			if (w < 0) bitmap = decodeBytes(bytes);
			else bitmap = decodeScaled(bytes, w, h);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
