/*
 * Connects Chartboost to the mediation layer as one ad unit, using only the "Default" location.
 * The constructor starts the SDK and registers a ChartboostListener, and each cache, readiness and
 * show call first checks the matching weight from the base class. Lifecycle calls from the manager
 * go to Chartboost's matching static hooks, and attachActivity also requests caching for each
 * weighted ad type. The listener logs SDK callbacks and turns rewarded video display, completion,
 * dismiss and close events into at most one onRewardGranted call per display.
 */
package ads.mediation;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Random;

/**
 * Chartboost network unit. Interstitial weight drives static interstitials, "more apps" weight
 * drives the "more apps" page, and rewarded video weight drives rewarded video. A weight of zero or less turns
 * that path off.
 */
public class ChartboostAdapter extends AdUnit
{
	private ChartboostDelegate delegate;
	private Random random = new Random();
	
	/**
	 * super runs first so the weight fields used by every later check are set; the SDK is started
	 * and the listener registered before anything here can cache or show.
	 */
	public ChartboostAdapter(Activity activity, AdManager manager, String location, String appId, String appSignature)
	{
		super(activity, manager, location);

		// Configure Chartboost
        Chartboost.startWithAppId(activity, appId, appSignature);

        // Set delegate
        delegate = new ChartboostListener();
        Chartboost.setDelegate(delegate);
	}
	
	// Interstitials
	@Override
	public boolean isInterstitialReady()
	{		
		// Mirrors showInterstitial's fallback: true when the interstitial weight is positive and
		// either an interstitial or a more-apps page is cached. Example: weight 2, no interstitial
		// and more apps cached gives true even with moreAppsWeight 0, where the fallback then
		// shows nothing.
		return (interstitialWeight > 0 && (Chartboost.hasInterstitial("Default") || Chartboost.hasMoreApps("Default")));
	}
	
	@Override
	public boolean showInterstitial(Activity activity, boolean userEnabled) 
	{				
		boolean shown = false;
		
		if (interstitialWeight > 0)
		{
			if (Chartboost.hasInterstitial("Default"))
			{
				Chartboost.showInterstitial("Default");
        	
				shown = true;
			}
			else if (Chartboost.hasMoreApps("Default"))
			{
				// Falling back to "more apps" goes through showMoreApps, which also requires a
				// "more apps" weight above zero. The result is still reported as shown.
				showMoreApps(activity, userEnabled);
				
				shown = true;
			}
		}
			
		return shown;
	}
	
	/**
	 * Results come back through didCacheInterstitial or didFailToLoadInterstitial on the listener.
	 */
	public void cacheInterstitial()
	{
		if (interstitialWeight > 0)
		{
			Chartboost.cacheInterstitial("Default");
		}
	}
	
	// More apps
	@Override
	public boolean isMoreAppsReady()
	{
		return (moreAppsWeight > 0 && Chartboost.hasMoreApps("Default"));
	}
	
	public void cacheMoreApps()
	{
		if (moreAppsWeight > 0)
		{
			Chartboost.cacheMoreApps("Default");
		}
	}
	
	@Override
	public boolean showMoreApps(Activity activity, boolean userEnabled) 
	{	
		boolean shown = false;
		
		if (moreAppsWeight > 0)
		{
			// Reports true whenever the weight is positive, without checking hasMoreApps;
			// isMoreAppsReady is the method that checks the cache.
			Chartboost.showMoreApps("Default");
	        	
	        shown = true;
		}			
    
        return shown;
	}
	
	// Banner
	@Override
	public boolean isBannerReady()
	{
		// This unit offers no banners, so the manager never gets a view from it.
		return false;
	}
	
	@Override
	public View getBannerView()
	{
		return null;
	}
	
	// Video
	public void cacheRewardedVideo()
	{
		// Gated on extraWeight, while cacheRewardedVideoIfNeeded requests the same Default video
		// gated on rewardedVideoWeight; attachActivity calls both, so with both weights positive
		// the video is requested twice.
		if (extraWeight > 0)
		{
			Chartboost.cacheRewardedVideo("Default");
		}
	}

	// Rewarded video
	@Override
	public boolean isRewardedVideoReady()
	{
		return (rewardedVideoWeight > 0 && Chartboost.hasRewardedVideo("Default"));
	}
	
	public void cacheRewardedVideoIfNeeded()
	{
		if (rewardedVideoWeight > 0)
		{
			Chartboost.cacheRewardedVideo("Default");
		}
	}
	
	@Override
	public boolean showRewardedVideo(boolean userEnabled, String label)
	{
		boolean shown = false;
		
		if (rewardedVideoWeight > 0)
		{
			// Stored on the unit so the listener can pass it to onRewardGranted when this video
			// ends.
			this.label = label;
						
			Chartboost.showRewardedVideo("Default");
	        	
	        // True is returned without checking hasRewardedVideo; isRewardedVideoReady is where
	        // that check happens.
	        shown = true;
		}
			
        return shown;
	}
	
	// Lifecycle
	@Override
	public void setActivity(Activity activity)
	{
		// Base class first, then Chartboost; here and in the other lifecycle methods a null
		// activity is replaced by the unit's stored activity before it reaches the SDK.
		super.setActivity(activity);
		
		// Add chartboost to this activity
		Chartboost.onCreate(activity == null ? this.activity : activity);
	}
	
	@Override
	public void attachActivity(Activity activity)
	{
		super.attachActivity(activity);
		
		// Add chartboost to this activity
		Chartboost.onStart(activity == null ? this.activity : activity);
		
		// Cache every active ad type
		if (interstitialWeight > 0) cacheInterstitial();
		if (moreAppsWeight > 0) cacheMoreApps();
		if (extraWeight > 0) cacheRewardedVideo();
		if (rewardedVideoWeight > 0) cacheRewardedVideoIfNeeded();
	}
	
	@Override
	public void updateActivity(Activity activity)
	{
		super.updateActivity(activity);
		
		// Add activity to chartboost
		Chartboost.onResume(activity == null ? this.activity : activity);
	}
	
	/**
	 * Unlike setActivity, attachActivity and updateActivity, this and the two methods below do not
	 * call the base class.
	 */
	@Override
	public void onPause(Activity activity)
	{		
		// Send activity off to chartboost
		Chartboost.onPause(activity == null ? this.activity : activity);
	}
	
	@Override
	public void onStop(Activity activity)
	{
		// Send activity off to chartboost
		Chartboost.onStop(activity == null ? this.activity : activity);
	}
	
	@Override
	public void onDestroy(Activity activity)
	{
		// Tell Chartboost to stop
		Chartboost.onDestroy(activity == null ? this.activity : activity);
	}
	
	/**
	 * Returns Chartboost's own answer on whether it consumed the press.
	 */
	@Override
	public boolean handleBackPressed(Activity activity)
	{
		// Attempt to close a chartboost ad
		return Chartboost.onBackPressed();
	}
	
	/**
	 * Only rewardPending carries state; the other callbacks log, and each should* callback returns
	 * true, so requests and displays are never vetoed here.
	 */
	class ChartboostListener extends ChartboostDelegate
	{
		/**
		 * True from didDisplayRewardedVideo until the first of complete, dismiss or close, so one
		 * display yields at most one onRewardGranted call.
		 */
		private boolean rewardPending = false;

		@Override
		public boolean shouldRequestInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}
	
		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}
	
		@Override
		public void didCacheInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
		}
	
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			Log.i("ChartboostDelgate", "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
		}
		
		@Override
		public void didDismissInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didCloseInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didClickInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didDisplayInterstitial(String location)
		{
			Log.i("ChartboostDelgate", "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		@Override
		public boolean shouldRequestMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
			return true;
		}
		
		@Override
		public boolean shouldDisplayMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
			return true;
		}
		
		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
		{
			Log.i("ChartboostDelgate", "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
		}
	
		@Override
		public void didCacheMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "DID CACHE MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didDismissMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "DID DISMISS MORE APPS " + (location != null ? location : "null"));
		}
		
		@Override
		public void didCloseMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didClickMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "DID CLICK MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didDisplayMoreApps(String location)
		{
			Log.i("ChartboostDelgate", "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error)
		{
			Log.i("ChartboostDelgate", "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
		}
		
		// Rewarded Videos
		@Override
		public boolean shouldDisplayRewardedVideo(String location)
		{
			Log.i("ChartboostDelgate", String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
			return true;
		}
	
		@Override
		public void didCacheRewardedVideo(String location)
		{
			Log.i("ChartboostDelgate", String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
		}
	
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
		{
			Log.i("ChartboostDelgate", String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
		}
		
		@Override
		public void didDismissRewardedVideo(String location)
		{
			Log.i("ChartboostDelgate", String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));

			// Still pending here means no completion was seen, so type 1 is granted instead of the
			// type 0 used on completion. The sequence display, complete, dismiss grants 0 once;
			// the sequence display, dismiss grants 1.
			if (rewardPending)
	        {
	        	manager.onRewardGranted(1, label);
	        }
	        
	        rewardPending = false;
		}

		@Override
		public void didCloseRewardedVideo(String location)
		{
			Log.i("ChartboostDelgate", String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));

			// Same rule as dismiss; whichever of the two arrives first after an incomplete video
			// grants type 1.
			if (rewardPending)
	        {
	        	manager.onRewardGranted(1, label);
	        }
	        
	        rewardPending = false;
		}
	
		@Override
		public void didClickRewardedVideo(String location)
		{
			Log.i("ChartboostDelgate", String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
		}
	
		@Override
		public void didCompleteRewardedVideo(String location, int reward)
		{
			Log.i("ChartboostDelgate", String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
			
            // Adds AdManager2.rewardAmount, set by start, to a running float under
            // chartboost_video_credits and ignores the SDK's own reward argument. Example: a
            // stored 3.0 and a rewardAmount of 1 store 4.0.
            float credits = prefs.getFloat("chartboost_video_credits", 0) + AdManager2.rewardAmount;
            
            if (prefs != null)
            {
            	prefs.edit().putFloat("chartboost_video_credits", credits).commit();
            }

	        if (rewardPending)
	        {
	        	// Type 0 marks a completed video; clearing the flag below stops the following
	        	// dismiss or close from granting again.
	        	manager.onRewardGranted(0, label);
	        }
	        
	        rewardPending = false;
		}

		@Override
		public void didDisplayRewardedVideo(String location)
		{
			Log.i("ChartboostDelgate", String.format("DID DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
			rewardPending = true;
		}
	}
}
