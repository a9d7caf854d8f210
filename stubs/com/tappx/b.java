// Stand-in for the Tappx SDK (not the real library): full-screen ads, built on the Google Mobile
// Ads stand-in.
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public final class b
{
	private b() {}

	/** Creates and loads a full-screen ad for the app key; the listener may be null. */
	public static PublisherInterstitialAd a(Activity activity, String appKey, AdListener listener)
	{
		PublisherInterstitialAd interstitial = new PublisherInterstitialAd(activity);
		if (listener != null)
			interstitial.a(listener);
		interstitial.a(appKey);
		interstitial.a(new AdRequest.Builder().a());
		return interstitial;
	}

	/** Shows a loaded full-screen ad. */
	public static void a(PublisherInterstitialAd interstitial)
	{
		interstitial.b();
	}
}
