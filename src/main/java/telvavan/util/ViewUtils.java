/*
 * Posts additions to a LinearLayout onto the UI thread, so callers may invoke these from any
 * thread.
 */
package telvavan.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import telvavan.bitmap.PulseAnimation;

import java.util.ArrayList;

public class ViewUtils {
	/**
	 * Lays out spacer, view, spacer and so on, so n views get n+1 equal weighted gaps; for
	 * example, 3 views get 4 spacers. Each view's params are replaced with wrap-content, and pulse
	 * makes each view scale between 95% and 100% forever.
	 */
	public static void addViewsOnUiThread(final Activity activity, final LinearLayout layout, final ArrayList<ImageView> views, final boolean pulse) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Space s;
				View view;
				
				s = new Space(activity);
				s.setLayoutParams(LayoutParamsUtils.createWeightParams(1));
				layout.addView(s);
				
				for (int i = 0; i < views.size(); i++) {
					view = views.get(i);
					view.setLayoutParams(LayoutParamsUtils.createWrapParams());
					if (pulse) view.startAnimation(new PulseAnimation(1500, .95f, 1f, .95f, 1f));
					layout.addView(view);
					s = new Space(activity);
					s.setLayoutParams(LayoutParamsUtils.createWeightParams(1));
					layout.addView(s);
				}
				layout.invalidate();
			}
		});
	}
	
	/**
	 * Appends one more weighted gap at the end.
	 */
	public static void addSpacerOnUiThread(final Activity activity, final LinearLayout layout) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Space s = new Space(activity);
				s.setLayoutParams(LayoutParamsUtils.createWeightParams(1));
				layout.addView(s);
				layout.invalidate();
			}
		});
	}

}
