// Stand-in for the Google Mobile Ads SDK (not the real library): ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener
{
	/** The ad loaded. */
	public void a() {}

	/** The ad opened (was shown). */
	public void b() {}

	/** The ad closed. */
	public void c() {}

	/** The user left the app from the ad; never happens here. */
	public void d() {}

	/** The ad failed to load with the given error code. */
	public void a(int errorCode) {}
}
