// Stand-in for the Google Mobile Ads SDK (not the real library): a publisher full-screen ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd
{
	public PublisherInterstitialAd(Context context)
	{
		super(context);
	}
}
