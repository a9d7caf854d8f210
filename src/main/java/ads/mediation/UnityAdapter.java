/*
 * Starts Unity Ads with a listener only when extraWeight or rewardedVideoWeight is positive. It
 * shows on request only when rewardedVideoWeight is positive and the SDK reports ready, and it
 * turns finish events into onRewardGranted calls. Interstitials, more apps and banners always
 * report not ready, and the lifecycle hooks do nothing.
 */
package ads.mediation;

import android.app.Activity;
import android.view.View;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Rewarded video unit that uses the "rvideo" placement.
 */
public class UnityAdapter extends AdUnit
{
	/**
	 * Static, so every instance shares it. It starts empty, so finish events before any show here
	 * grant nothing; once set it is never cleared, so every later finish event is treated as this
	 * placement's.
	 */
	private static String lastPlacement = "";
	private UnityListener listener;
	
	public UnityAdapter(Activity activity, AdManager manager, String location, String appId)
	{
		super(activity, manager, location);
		
		// Create a listener
		if (extraWeight > 0 || rewardedVideoWeight > 0)
		{
			listener = new UnityListener();
			UnityAds.initialize(activity, appId, listener, false);
		}
	}
	
	// Interstitial
	@Override
	public boolean isInterstitialReady()
	{
		return false;
	}
	
	@Override
	public boolean showInterstitial(Activity activity, boolean userEnabled)
	{
		return false;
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
	
	// Banners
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
	
	// Video
	@Override
	public boolean isRewardedVideoReady()
	{
		return (rewardedVideoWeight > 0 && UnityAds.isReady("rvideo"));
	}
	
	@Override
	public boolean showRewardedVideo(boolean userEnabled, String label)
	{
		boolean shown = false;
		
		if (rewardedVideoWeight > 0 && UnityAds.isReady("rvideo"))
		{
			lastPlacement = "rvideo";
			UnityAds.show(currentActivity, "rvideo");
        	
			shown = true;
		}			

		return shown;
	}
	
	// Lifecycle
	@Override
	public void setActivity(Activity activity)
	{
		// Not implemented
	}
	
	@Override
	public void attachActivity(Activity activity)
	{
		// Not implemented
	}
	
	@Override
	public void updateActivity(Activity activity)
	{
		// Not implemented
	}
		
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
	
	// Listener
	private class UnityListener implements IUnityAdsListener
	{
		@Override
		public void onUnityAdsReady(String placement)
		{

		}

		@Override
		public void onUnityAdsStart(String placement)
		{

		}

		@Override
		public void onUnityAdsFinish(String placement, UnityAds.FinishState result)
		{
			if (lastPlacement.equals("rvideo"))
			{
				// COMPLETED grants type 0, and any other state, such as SKIPPED, grants type 1,
				// the same split ChartboostAdapter uses; the label is always empty.
				if (result == UnityAds.FinishState.COMPLETED) manager.onRewardGranted(0, "");
				else manager.onRewardGranted(1, "");
			}
		}

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message)
		{

		}
	}
}
