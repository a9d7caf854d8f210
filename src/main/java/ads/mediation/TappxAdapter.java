/*
 * Serves interstitials and banners for one placementId through the Google publisher ad classes,
 * loading whichever of the two has a positive weight when constructed. showInterstitial replaces
 * the stored interstitial with the one returned for the current activity and placement. The banner
 * view is created once, hidden at once, and made visible only when getBannerView hands it out;
 * updateActivity and onPause pass it to helper calls. Other ad types report not ready.
 */
package ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class TappxAdapter extends AdUnit
{
	private PublisherInterstitialAd interstitial = null;
	private PublisherAdView bannerView = null;
	
	/**
	 * Starts false; the listener's a() sets it true and a(int) sets it false, and only
	 * isBannerReady reads it.
	 */
	private boolean bannerLoaded = false;
	private String placementId;
	
	public TappxAdapter(Activity activity, AdManager manager, String location, String placementId)
	{
		super(activity, manager, location);
		
		this.placementId = placementId;
		
		if (interstitialWeight > 0) loadInterstitial();
		if (bannerWeight > 0) loadBanner();
	}
	
	// Interstitial
	@Override
	public boolean isInterstitialReady()
	{
		boolean ready = false;
		
		if (interstitialWeight > 0)
		{
			try
			{
				// Any exception while checking, or no interstitial yet, counts as not ready.
				ready = (interstitial != null ? interstitial.a() : false); 
			}
			catch (Exception e) {}
		}
		
		return ready;
	}

	@Override
	public boolean showInterstitial(Activity activity, boolean userEnabled)
	{
		boolean shown = false;
		
		if (interstitialWeight > 0)
		{
			try
			{
				if (interstitial != null)
		        {
					com.tappx.b.a(interstitial);
		            interstitial = com.tappx.b.a(activity, placementId, null);
		            // True whenever an interstitial object exists and neither call throws;
		            // isInterstitialReady is not rechecked here, and an exception leaves shown
		            // false.
		            shown = true;
		        }
			}
			catch (Exception e) {}
		}
		
		return shown;
	}
	
	public void loadInterstitial()
	{
		if (interstitialWeight > 0)
		{
			interstitial = com.tappx.b.a(currentActivity, placementId, null);
		}
	}
	
	// More apps
	@Override
	public boolean isMoreAppsReady()
	{
		return false;
	}
	
	@Override
	public boolean showMoreApps(Activity activity, boolean userEnabled)
	{
		return false;
	}
	
	// Banner
	public void loadBanner()
	{
		// The bannerView == null check makes creation happen once: later calls keep the existing
		// view, even when its load failed.
		if (bannerWeight > 0 && bannerView == null)
		{
			bannerView = com.tappx.a_2.a(currentActivity, placementId, 
				new AdListener() 
				{
					public void a() { bannerLoaded = true; }
					public void b() {}
					public void c() {}
					public void d() {}
					public void a(int errorCode) { bannerLoaded = false; }
				}); 

			hideBanner();
		}
	}
	
	@Override
	public boolean isBannerReady()
	{
		return (bannerWeight > 0 && bannerLoaded);
	}
	
	@Override
	public View getBannerView()
	{		
		PublisherAdView ad = null;
		
		if (bannerWeight > 0)
		{
			// Made visible even if bannerLoaded is false; isBannerReady is the readiness check.
			if (bannerView != null) bannerView.setVisibility(View.VISIBLE);
			
			ad = bannerView;
		}		
		
		return ad;
	}
	
	public void hideBanner()
	{
		if (bannerView != null) bannerView.setVisibility(View.GONE);
	}
	
	// Rewarded video
	@Override
	public boolean isRewardedVideoReady()
	{
		return false;
	}

	@Override
	public boolean showRewardedVideo(boolean userEnabled, String label)
	{
		return false;
	}

	// Lifecycle
	@Override
	public void updateActivity(Activity activity)
	{
		super.updateActivity(activity);
		if (bannerView != null) com.tappx.a_2.c(bannerView);
	}

	@Override
	public void onPause(Activity activity)
	{		
		if (bannerView != null) com.tappx.a_2.b(bannerView);
	}

	@Override
	public void onStop(Activity activity)
	{

	}

	@Override
	public void onDestroy(Activity activity)
	{		

	}

	@Override
	public boolean handleBackPressed(Activity activity)
	{
		// Not implemented
		return false;
	}
}
