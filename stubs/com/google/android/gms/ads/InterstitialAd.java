// Stand-in for the Google Mobile Ads SDK (not the real library): a full-screen ad. A load makes it
// ready at once; a show reports it opened and then closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdListener listener = new AdListener() {};
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void a(AdListener listener)
	{
		this.listener = listener;
	}

	public void a(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	/** Loads the ad. */
	public void a(AdRequest request)
	{
		loaded = true;
		listener.a();
	}

	/** Whether a loaded ad waits to be shown. */
	public boolean a()
	{
		return loaded;
	}

	/** Shows the loaded ad; each load is shown once. */
	public void b()
	{
		if (loaded)
		{
			loaded = false;
			listener.b();
			listener.c();
		}
	}
}
