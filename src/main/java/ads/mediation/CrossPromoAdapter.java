package ads.mediation;

import android.app.Activity;
import android.view.View;

import promo.ads.CrossPromo;

/**
 * Cross-promotion interstitial unit backed by CrossPromo. It only supports interstitials; every
 * other ad type reports not ready.
 */
public class CrossPromoAdapter extends AdUnit
{	
	public CrossPromoAdapter(Activity activity, AdManager manager, String location, String listUrl)
	{
		super(activity, manager, location);
		
		// Read the promo list
		CrossPromo.init(activity, listUrl);
		
		// Load first ad
		if (interstitialWeight > 0) CrossPromo.load();
	}
	
	// Interstitial
	@Override
	public boolean isInterstitialReady()
	{
		return (interstitialWeight > 0 && CrossPromo.isReady());
	}
	
	@Override
	public boolean showInterstitial(Activity activity, boolean userEnabled)
	{
		boolean shown = false;
		
		if (interstitialWeight > 0 && CrossPromo.isReady())
		{
			CrossPromo.show();
			// The next ad is loaded right after showing one, so isInterstitialReady can become
			// true again.
			CrossPromo.load();
        	
			shown = true;
		}
			
		return shown;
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
	@Override
	public boolean isBannerReady()
	{
		return false;
	}
	
	@Override
	public View getBannerView()
	{
		return null;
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
	public void onPause(Activity activity)
	{		
		// Not implemented
	}
	
	@Override
	public void onStop(Activity activity)
	{
		// Not implemented
	}
	
	@Override
	public void onDestroy(Activity activity)
	{
		// Not implemented
	}
	
	@Override
	public boolean handleBackPressed(Activity activity)
	{
		// Not implemented
		return false;
	}
}
