package jalnobex.laser;

import android.widget.RelativeLayout;

/**
 * Builds layout params for children of a RelativeLayout.
 */
public class LayoutFactory {

	/**
	 * Full width, wrapped height, held to the bottom of the parent RelativeLayout.
	 */
	public static RelativeLayout.LayoutParams createBottomLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		return params;
	}
}
