// Stand-in for the Google Mobile Ads SDK (not the real library): a banner view. Nothing is fetched;
// a load shows a solid placeholder block of the ad size and tells the listener the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	private AdSize adSize = AdSize.g;
	private String adUnitId;
	private AdListener listener = new AdListener() {};
	private View placeholder;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	/** Loads the banner. */
	public void a(AdRequest request)
	{
		if (placeholder == null)
		{
			float density = getResources().getDisplayMetrics().density;
			placeholder = new View(getContext());
			placeholder.setBackgroundColor(Color.rgb(0x3F, 0x6F, 0xB0));
			addView(placeholder, new FrameLayout.LayoutParams(
				(adSize.width < 0) ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.width * density),
				Math.round(adSize.height * density)));
		}
		// The listener hears of the load before this returns; the real AdView tells it later, once
		// the ad arrives.
		listener.a();
	}

	/** Resumes the banner; nothing runs while it is paused here, so there is nothing to do. */
	public void a() {}

	/** Pauses the banner; nothing to stop here. */
	public void b() {}

	/** Destroys the banner: the placeholder goes and the listener hears no more. */
	public void c()
	{
		removeAllViews();
		placeholder = null;
		listener = new AdListener() {};
	}
}
