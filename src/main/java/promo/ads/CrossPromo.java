package promo.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import telvavan.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cross promotion. The promo list is plain text, one promo a line: "image address,package
 * name,name", an image address read relative to the list's own; lines starting with "#" are
 * comments. Network work runs in order on one background thread; a promo shows full screen over
 * the screen in front, and a tap on it opens its store page.
 */
public class CrossPromo {

	/**
	 * One thread runs tasks in the order they were queued. A load queued after init therefore sees
	 * the list that init's task read.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	
	/**
	 * The worker swaps in a whole new list. show reads the reference once, so it loops over one
	 * list.
	 */
	static volatile ArrayList<AdImage> promos = new ArrayList<AdImage>();
	
	private static volatile Activity current = null;
	
	private static Application tracked = null;
	
	private static int next = 0;
	
	public static void init(final Activity activity, final String listUrl) {
		current = activity;
		// Callbacks are registered once per Application, so repeated init does not stack trackers.
		if (tracked != activity.getApplication()) {
			tracked = activity.getApplication();
			tracked.registerActivityLifecycleCallbacks(new ResumeTracker());
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;
		
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// The list is replaced whole. If the read fails partway, it holds the lines read
				// before the error, or nothing.
				promos = readList(activity, listUrl, width, height);
			}
		});
	}
	
	private static ArrayList<AdImage> readList(Activity activity, String listUrl, int width, int height) {
		ArrayList<AdImage> list = new ArrayList<AdImage>();
		BufferedReader reader = null;
		try {
			URL base = new URL(listUrl);
			reader = new BufferedReader(new InputStreamReader(base.openStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty fields, so "a,b," has two fields. A line with other
				// than three fields is skipped, which includes a name holding a comma.
				String[] fields = line.split(",");
				if (!line.startsWith("#") && fields.length == 3) {
					// A relative image address resolves against the list's own address; an
					// absolute one stays as it is.
					list.add(new AdImage(activity, width, height, new URL(base, fields[0].trim()).toString(),
							fields[1].trim(), fields[2].trim()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	/**
	 * Fetches the pictures that have not loaded yet, after the list.
	 */
	public static void load() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (AdImage promo : promos) {
					if (!promo.isLoaded()) promo.loadImage();
				}
			}
		});
	}
	
	public static boolean isReady() {
		for (AdImage promo : promos) {
			if (promo.isLoaded()) return true;
		}
		return false;
	}
	
	/**
	 * Shows the loaded promos in turn.
	 */
	public static void show() {
		ArrayList<AdImage> list = promos;
		// With an empty list the loop never runs, so the modulo below never divides by zero.
		for (int i = 0; i < list.size(); i++) {
			// The search starts at next and wraps: with 3 promos and next 2, it tries 2, 0, then
			// 1.
			final AdImage promo = list.get((next + i) % list.size());
			if (promo.isLoaded()) {
				// next points just past the promo shown: next 2, i 1 shows index 0 and sets next
				// to 1.
				next = (next + i + 1) % list.size();
				// current is the screen resumed last, which need not be the one that called init.
				final Activity host = current;
				final Dialog dialog = new Dialog(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				ImageView view = new ImageView(host);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A new drawable from the shared state keeps the strip's ImageView from sharing
				// its drawable with the dialog.
				view.setImageDrawable(promo.getImageView().getDrawable().getConstantState().newDrawable());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AppUtils.openMarketPage(host, promo.packageName);
					}
				});
				dialog.setContentView(view);
				dialog.show();
				return;
			}
		}
	}
	
	// Keeps the screen in front, which the full screen promo is shown over
	private static class ResumeTracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) { current = activity; }
		@Override
		public void onActivityCreated(Activity activity, Bundle state) {}
		@Override
		public void onActivityStarted(Activity activity) {}
		@Override
		public void onActivityPaused(Activity activity) {}
		@Override
		public void onActivityStopped(Activity activity) {}
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		@Override
		public void onActivityDestroyed(Activity activity) {}
	}
}
