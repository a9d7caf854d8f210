/*
 * Fits a source rectangle into a destination rectangle while keeping aspect ratio. The constructor
 * computes one uniform scale and a centering offset on a single axis. The createImageView
 * overloads take positions and sizes in source units and decode an image from bytes, an asset or a
 * raw resource at the scaled size. Each records the BitmapDrawable in the caller's list when one
 * is given and returns a FIT_XY ImageView, which is added at scaled, offset margins when a layout
 * is passed.
 */
package telvavan.bitmap;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ImageScaler {
	private float srcWidth, srcHeight, dstWidth, dstHeight, srcAspect, dstAspect, scale;
	
	/**
	 * The constructor sets at most one of these, so the other stays 0.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private float scaledWidth, scaledHeight;
	
	public ImageScaler(float w, float h, float nw, float nh) {
		super();
		srcWidth = w;
		srcHeight = h;
		
		dstWidth = nw;
		dstHeight = nh;
		
		srcAspect = srcWidth / srcHeight;
		dstAspect = dstWidth / dstHeight;
		
		// Example: a 800x480 source into 1280x720 gives a destination aspect of 1.78 over 1.67, so
		// scale is 720/480 = 1.5 and offsetX is (1280-1200)/2 = 40; the taller case mirrors this
		// with offsetY.
		if (dstAspect > srcAspect) { // fits the available height, centering horizontally
			scale = dstHeight / srcHeight;
			offsetX = (nw - (scale*w)) / 2f;
		} else if (dstAspect < srcAspect) { // fits the available width, centering vertically
			scale = dstWidth / srcWidth;
			offsetY = (nh - (scale*h)) / 2f;
		} else { // same aspect ratio, fills both dimensions
			scale = nw / w;
		}
		
		scaledWidth = w * scale;
		scaledHeight = h * scale;
	}
	
	public ImageView createImageView(Activity ctx, int x, int y, int w, int h, byte[] imageByteArray, byte[] password, RelativeLayout layout, ArrayList<BitmapDrawable> drawables) {
		// Offsets are truncated to whole pixels, while scale stays fractional.
		return createScaledBytesView(ctx, x, y, w, h, imageByteArray, layout, drawables, (int)offsetX, (int)offsetY, scale);
	}
	
	public ImageView createImageView(Activity ctx, int x, int y, int w, int h, String filename, byte[] password, RelativeLayout layout, ArrayList<BitmapDrawable> drawables) {
		return createScaledAssetView(ctx, x, y, w, h, filename, password, layout, drawables, (int)offsetX, (int)offsetY, scale);
	}
	
	public ImageView createImageView(Activity ctx, int x, int y, int w, int h, int resid, byte[] password, RelativeLayout layout, ArrayList<BitmapDrawable> drawables) {
		return createScaledResourceView(ctx, x, y, w, h, resid, password, layout, drawables, (int)offsetX, (int)offsetY, scale);
	}
	
	private ImageView createScaledAssetView(Activity ctx, int x, int y, int w, int h, String filename, byte[] key, RelativeLayout layout, ArrayList<BitmapDrawable> drawables, int offX, int offY, float scl) {
		// The bitmap is decoded at the scaled size; for example, w 100 and h 50 at scale 1.5 give
		// 150x75 pixels.
		BitmapDrawable bmpDrawable = new BitmapDrawable(ctx.getResources(), BitmapUtils.decodeAsset(ctx.getResources(), filename, key, (int) (w * scl), (int) (h * scl)));
		if (drawables != null) drawables.add(bmpDrawable);
		return addImageView(ctx, x, y, w, h, bmpDrawable, layout, offX, offY, scl);
	}
	
	private ImageView createScaledBytesView(Activity ctx, int x, int y, int w, int h, byte[] bytes, RelativeLayout layout, ArrayList<BitmapDrawable> drawables, int offX, int offY, float scl) {
		BitmapDrawable bmpDrawable = new BitmapDrawable(ctx.getResources(), BitmapUtils.decodeScaled(bytes, (int) (w * scl), (int) (h * scl)));
		if (drawables != null) drawables.add(bmpDrawable);
		return addImageView(ctx, x, y, w, h, bmpDrawable, layout, offX, offY, scl);
	}
	
	private ImageView createScaledResourceView(Activity ctx, int x, int y, int w, int h, int resid, byte[] key, RelativeLayout layout, ArrayList<BitmapDrawable> drawables, int offX, int offY, float scl) {
		BitmapDrawable bmpDrawable = new BitmapDrawable(ctx.getResources(), BitmapUtils.decodeResource(ctx.getResources(), resid, key, (int) (w * scl), (int) (h * scl)));
		if (drawables != null) drawables.add(bmpDrawable);
		return addImageView(ctx, x, y, w, h, bmpDrawable, layout, offX, offY, scl);
	}
	
	private ImageView addImageView(Activity ctx, int x, int y, int w, int h, BitmapDrawable bmpDrawable, RelativeLayout layout, int offX, int offY, float scl) {
		ImageView img = new ImageView(ctx);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Margins scale the source position and then add the centering offset: x 10 at scale 1.5
		// with offsetX 40 gives leftMargin 55. These params are used only by addView, so without a
		// layout the returned view carries none.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (w * scl), (int) (h * scl));
		lp.leftMargin = (int) (x * scl) + offX;
		lp.topMargin = (int) (y * scl) + offY;
		if (bmpDrawable != null) img.setImageDrawable(bmpDrawable);
		if (layout != null) layout.addView(img, lp);
		return img;
	}
}
