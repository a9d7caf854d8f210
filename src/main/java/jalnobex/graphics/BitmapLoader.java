package jalnobex.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image byte arrays into bitmaps, either at native size or scaled to an exact width and
 * height.
 */
public class BitmapLoader {

    /**
     * Returns the largest power-of-two sample size that keeps both halved dimensions above the
     * request. For a 2000x1000 image and a 300x300 request: halves are 1000x500, and 500/2=250 is
     * not above 300, so the result is 2. Returns 1 when the image already fits.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) 
        	{
            // Half of the raw height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeScaled(byte[] data, int w, int h)
    {
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	// The first pass reads only the bounds into opts, so no pixel memory is allocated before
    	// the sample size is known.
    	opts.inJustDecodeBounds = true;
    	BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    	
    	opts.inSampleSize = calculateInSampleSize(opts, w, h);
    	opts.inJustDecodeBounds = false;
    	
    	Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    	// The subsampled bitmap is rarely exactly w by h, so it is stretched to the exact size.
    	// The aspect ratio is not kept.
    	Bitmap ret = Bitmap.createScaledBitmap(temp, w, h, false);
    	// The scaled copy is separate memory, so the intermediate decode is freed at once; at the
    	// requested size already, the decode itself is returned and kept.
    	if (ret != temp && !temp.isRecycled()){
    		temp.recycle();
    	}
    	
    	return ret;
    }

    public static Bitmap decodeBytes(byte[] data)
    {
    	return BitmapFactory.decodeByteArray(data, 0, data.length, null);
    }

    /**
     * A negative w means decode at native size, and h is then ignored. Any failure, whether a
     * missing asset, unreadable data or a null decode inside decodeScaled, returns null instead of
     * throwing.
     */
    public static Bitmap loadAsset(
            Resources resources, String path, int w, int h)
    {
		try {
			
			byte[] encoded = XorStreamReader.readDecoded(
					resources.getAssets().open(path));
			if (w < 0) {
				return decodeBytes(encoded);
			}
			else {
				return decodeScaled(encoded, w, h);
			}
	    	
		} catch (Exception e) {
			return null;
		}
    }

    public static Bitmap loadAsset(Resources resources, String path)
    {
		return loadAsset(resources, path, -1, -1);
    }

}
