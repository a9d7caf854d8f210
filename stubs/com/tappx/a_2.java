// Stand-in for the Tappx SDK (not the real library): banners, built on the Google Mobile Ads
// stand-in.
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class a_2
{
	private a_2() {}

	/** Creates and loads a banner for the app key. */
	public static PublisherAdView a(Activity activity, String appKey, AdListener listener)
	{
		PublisherAdView banner = new PublisherAdView(activity);
		banner.setAdSize(AdSize.g);
		banner.setAdUnitId(appKey);
		banner.setAdListener(listener);
		banner.a(new AdRequest.Builder().a());
		return banner;
	}

	/** Pauses the banner. */
	public static void b(PublisherAdView banner)
	{
		banner.b();
	}

	/** Resumes the banner. */
	public static void c(PublisherAdView banner)
	{
		banner.a();
	}
}
