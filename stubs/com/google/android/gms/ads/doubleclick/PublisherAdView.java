// Stand-in for the Google Mobile Ads SDK (not the real library): a publisher banner view.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView
{
	public PublisherAdView(Context context)
	{
		super(context);
	}
}
