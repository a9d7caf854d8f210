/*
 * Factories for LinearLayout parameters: wrap in both dimensions, full width with wrapped height,
 * or a weighted slot.
 */
package telvavan.util;

import android.widget.LinearLayout;

public class LayoutParamsUtils {

	public static LinearLayout.LayoutParams createWrapParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public static LinearLayout.LayoutParams createMatchWidthParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public static LinearLayout.LayoutParams createWeightParams(float weight) {
		// Zero width, one pixel high, weight 1, so slots in a horizontal layout split the leftover
		// width equally.
		return new LinearLayout.LayoutParams(0, 1, 1); 
	}

}
