package promo.ads;

import android.app.Activity;

/**
 * A promoted app: the address of its picture, its package and name, and the screen it is shown
 * on.
 */
public class AdBase {

	protected Activity activity;
	
	protected String url;
	
	protected String packageName;
	
	protected String name;
	
	/**
	 * The screen width that views are sized from; a tenth of it is an icon, so 720 gives 72.
	 */
	protected int baseSize;
	
	/**
	 * Only the width is kept, in baseSize; height is taken but not stored.
	 */
	public AdBase(Activity activity, int width, int height, String url, String packageName, String name) {
		this.activity = activity;
		this.url = url;
		this.packageName = packageName;
		this.name = name;
		baseSize = width;
	}
}
