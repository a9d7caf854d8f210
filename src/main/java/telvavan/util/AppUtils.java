/*
 * Static Android helpers. They read a stream fully into a byte array with an optional
 * repeating-key XOR, check whether a package is installed and open store pages with a web
 * fallback. They also show a long, top-centered toast with a count label and an optional image.
 */
package telvavan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

	/**
	 * Dismisses whichever dialog it is attached to.
	 */
	private final static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
		
	/**
	 * Reads in 1024-byte chunks, and the key index pw carries across chunks so the key cycles over
	 * the whole stream: with a 3-byte key, bytes 0 to 4 use key[0], key[1], key[2], key[0],
	 * key[1]. Because XOR is its own inverse, the same key decodes what it encoded.
	 */
	public static byte[] readBytes(InputStream inputStream, byte[] key) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		int pw = 0;
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				if (key != null) {
					for (int i = 0; i < len; i++) {
						if (pw == key.length) pw = 0;
						buffer[i] ^= key[pw];
						pw++;
					}
				}
				byteBuffer.write(buffer, 0, len);
			}
			byteBuffer.flush();
			byteBuffer.close();
			return byteBuffer.toByteArray();
		} catch (IOException e) {
			// The input stream is closed here only when a read fails, which also returns null;
			// after a full read the caller still owns it.
			if (inputStream != null) try { inputStream.close(); } catch (Exception ee) {}
			if (byteBuffer != null) try { byteBuffer.close(); } catch (Exception ee) {}
			e.printStackTrace();
		}

		return null;
	}

	public static boolean isPackageInstalled(Context ctx, String packageName) {
		boolean isInstalled = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			// Throws NameNotFoundException when the package is absent, which leaves the result
			// false.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {}
		return isInstalled;
	}
	
	public static void openMarketPage(Context ctx, String packageName) {
		// Tries the store app's market scheme first and opens the web details page when no
		// activity handles it; a failure of that second launch is not caught.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			ctx.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
	
	public static void openDeveloperPage(Context ctx, String developerId) {
		// Same fallback pattern, but it searches by publisher id.
		Uri uri = Uri.parse("market://search?q=pub:" + developerId);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			ctx.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + developerId)));
		}
	}
	
	public static void showToast(final Activity activity, float delta, boolean round, String singular, String plural, int color, BitmapDrawable drawable) {
	    DisplayMetrics dm = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    final int screenWidth = dm.widthPixels;
	    final int screenHeight = dm.heightPixels;

	    final int toastWidth = screenWidth * 80 / 100;
	    final int imageWidth = screenWidth * 50 / 100;
	    // One percent of screen width; on a 1080-pixel screen the text gets 30 px of side padding
	    // and 10 px of top padding.
	    final int pad = screenWidth / 100;
	    
	    final LinearLayout layout = new LinearLayout(activity);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.setLayoutParams(LayoutParamsUtils.createWrapParams());
	    
	    String text = "";
	    
	    // With round, delta is truncated, so 1.7 shows as 1 with the singular label. Without it,
	    // 2.5 takes the plural, and 1.0 prints as 1.0 with the singular.
	    if (round) {
	    	int d = (int) delta;
	    	text = d + " " + (d == 1 ? singular : plural);
	    } else {
	    	text = delta + " " + (delta == 1 ? singular : plural);
	    }
	    
	    TextView tv = new TextView(activity);
	    tv.setText(text);
	    tv.setTextColor(color);
	    tv.setTypeface(null, Typeface.BOLD);
	    tv.setPadding(pad*3, pad, pad*3, 0);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    tv.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    layout.addView(tv);
	    
	    if (drawable != null) {
	    	ImageView imv = new ImageView(activity);
	    	
	    	imv.setImageDrawable(drawable);
	    	imv.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
	    	
	    	layout.addView(imv);
	    }
	    
	    // The views are built on the calling thread, and only creating and showing the Toast is
	    // posted to the UI thread, where any exception is ignored.
	    activity.runOnUiThread(new Runnable() {
	          public void run() {
	        	  try {
	                  final Toast toast = new Toast(activity);
	                  toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
	                  toast.setDuration(Toast.LENGTH_LONG);
	                  toast.setView(layout);
	                  toast.show();
	        	  } catch (Exception e) {}
	          }
	    });
	}
}
