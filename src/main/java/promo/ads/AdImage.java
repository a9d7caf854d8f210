/*
 * Downloads an ad image from a URL into memory, checks that the bytes decode to a positive width
 * and height, and later builds one clickable ImageView that opens the store page for the given
 * package. loadImage does blocking network I/O on the calling thread. It must report success
 * through isLoaded before getImageView runs, because getImageView decodes the bytes that loadImage
 * stored.
 */
package promo.ads;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import telvavan.bitmap.BitmapSize;
import telvavan.bitmap.BitmapUtils;
import telvavan.bitmap.ImageScaler;
import telvavan.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AdImage extends AdBase {

	private boolean loaded = false;
	
	private ImageView imageView = null;
	
	private ImageScaler viewFactory;
	
	private BitmapSize size;
	
	private byte[] imageBytes;
	
	/**
	 * Static, so drawables built by every instance collect in this one list.
	 */
	private static final ArrayList<BitmapDrawable> drawables = new ArrayList<BitmapDrawable>();
	
	public AdImage(Activity activity, int width, int height, String url, String packageName, String name) {
		super(activity, width, height, url, packageName, name);
		
		// Source and destination sizes are equal, so the aspects match, scale is 1 and both
		// offsets are 0; for example, 300x250 stays 300x250.
		viewFactory = new ImageScaler(width, height, width, height);
	}
	
	public void loadImage() {
		loaded = false;
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			imageBytes = AppUtils.readBytes(in, null);
			if (imageBytes == null) return;
			
			size = BitmapUtils.decodeSize(imageBytes);
			// BitmapFactory reports -1 dimensions for data it cannot decode, so loaded stays false
			// when the download is not an image.
			if ((size == null) || (size.width <= 0) || (size.height <= 0)) return;
			
			loaded = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	public ImageView getImageView() {
		// The first built view is cached, so later calls return it unchanged.
		if (imageView != null) return imageView;
		
		// Integer division: a baseSize of 480 gives 48, and because scale is 1 the view and its
		// bitmap are 48x48.
		int dimen = baseSize / 10;
		imageView = viewFactory.createImageView(activity, 0, 0, dimen, dimen, imageBytes, null, null, drawables);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.openMarketPage(activity, packageName);
			}
		});
		return imageView;
	}	
}
