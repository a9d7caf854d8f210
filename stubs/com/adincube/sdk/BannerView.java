// Stand-in for the AdinCube SDK (not the real library): a banner view. Nothing is fetched; a load
// shows a full-width solid placeholder block 50 dp high.
package com.adincube.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout
{
	private boolean loaded;

	public BannerView(Context context, a_2.a_3.a_4 size)
	{
		super(context);
	}

	/** Loads the banner. */
	public void a()
	{
		if (!loaded)
		{
			View placeholder = new View(getContext());
			placeholder.setBackgroundColor(Color.rgb(0xB0, 0x7A, 0x3F));
			addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Math.round(50 * getResources().getDisplayMetrics().density)));
			loaded = true;
		}
	}

	/** Whether the banner is loaded. */
	public boolean b()
	{
		return loaded;
	}
}
