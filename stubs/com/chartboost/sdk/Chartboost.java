// Stand-in for the Chartboost SDK (not the real library). Caching makes content ready for a
// location at once and tells the delegate; cached content stays until it is shown. A show tells
// the delegate it displayed, and the content stays open until the main looper next runs, when it
// closes (a rewarded video first reports it completed). The back key closes open content early,
// and a rewarded video closed that way does not complete.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Chartboost
{
	private static final int INTERSTITIAL = 0;
	private static final int MORE_APPS = 1;
	private static final int REWARDED_VIDEO = 2;

	private static final List<Set<String>> cached = Arrays.asList(new HashSet<String>(), new HashSet<String>(), new HashSet<String>());
	private static ChartboostDelegate delegate = new ChartboostDelegate() {};
	private static int openKind = -1;
	private static String openLocation;
	private static int shows;

	private Chartboost() {}

	/** Nothing to sign in to here. */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {}

	public static void setDelegate(ChartboostDelegate chartboostDelegate)
	{
		delegate = chartboostDelegate;
	}

	// Activity lifecycle: no screen of its own to attach, so nothing to do.
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	/** Closes open content, if any; true when there was some. */
	public static boolean onBackPressed()
	{
		boolean open = (openKind >= 0);
		close(false);
		return open;
	}

	public static void cacheInterstitial(String location)
	{
		if (delegate.shouldRequestInterstitial(location) && cached.get(INTERSTITIAL).add(location))
			delegate.didCacheInterstitial(location);
	}

	public static void cacheMoreApps(String location)
	{
		if (delegate.shouldRequestMoreApps(location) && cached.get(MORE_APPS).add(location))
			delegate.didCacheMoreApps(location);
	}

	public static void cacheRewardedVideo(String location)
	{
		if (cached.get(REWARDED_VIDEO).add(location))
			delegate.didCacheRewardedVideo(location);
	}

	public static boolean hasInterstitial(String location)
	{
		return cached.get(INTERSTITIAL).contains(location);
	}

	public static boolean hasMoreApps(String location)
	{
		return cached.get(MORE_APPS).contains(location);
	}

	public static boolean hasRewardedVideo(String location)
	{
		return cached.get(REWARDED_VIDEO).contains(location);
	}

	public static void showInterstitial(String location)
	{
		if (!hasInterstitial(location))
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		else if (delegate.shouldDisplayInterstitial(location))
		{
			open(INTERSTITIAL, location);
			delegate.didDisplayInterstitial(location);
		}
	}

	public static void showMoreApps(String location)
	{
		if (!hasMoreApps(location))
			delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND);
		else if (delegate.shouldDisplayMoreApps(location))
		{
			open(MORE_APPS, location);
			delegate.didDisplayMoreApps(location);
		}
	}

	public static void showRewardedVideo(String location)
	{
		if (!hasRewardedVideo(location))
			delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
		else if (delegate.shouldDisplayRewardedVideo(location))
		{
			open(REWARDED_VIDEO, location);
			delegate.didDisplayRewardedVideo(location);
		}
	}

	// Takes the content out of the cache and keeps it open until the main looper runs
	private static void open(int kind, String location)
	{
		close(false);
		cached.get(kind).remove(location);
		openKind = kind;
		openLocation = location;
		final int show = ++ shows;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (show == shows)
					close(true);
			}
		});
	}

	private static void close(boolean watched)
	{
		int kind = openKind;
		String location = openLocation;

		openKind = -1;
		openLocation = null;
		if (kind == INTERSTITIAL)
		{
			delegate.didCloseInterstitial(location);
			delegate.didDismissInterstitial(location);
		}
		else if (kind == MORE_APPS)
		{
			delegate.didCloseMoreApps(location);
			delegate.didDismissMoreApps(location);
		}
		else if (kind == REWARDED_VIDEO)
		{
			// The reward amount is the app's own setting; none is configured here.
			if (watched)
				delegate.didCompleteRewardedVideo(location, 0);
			delegate.didCloseRewardedVideo(location);
			delegate.didDismissRewardedVideo(location);
		}
	}
}
