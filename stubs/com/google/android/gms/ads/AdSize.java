// Stand-in for the Google Mobile Ads SDK (not the real library): a banner size in dp.
package com.google.android.gms.ads;

public final class AdSize
{
	/** Full-width banner, 50 dp high. */
	public static final AdSize g = new AdSize(-1, 50);

	/** Width in dp, or -1 for the full width of the parent. */
	final int width;
	final int height;

	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
