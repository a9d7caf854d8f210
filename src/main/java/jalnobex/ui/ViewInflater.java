package jalnobex.ui;

import android.app.Activity;
import android.view.View;

/**
 * Inflates a layout on its own, for views such as a toast's that no parent holds.
 */
public class ViewInflater {

	public static View inflate(Activity activity, int layoutId) {
		// With a null parent the root's layout parameters are not applied.
		return activity.getLayoutInflater().inflate(layoutId, null);
	}
}
