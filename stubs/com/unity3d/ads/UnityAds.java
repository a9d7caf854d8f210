// Stand-in for the Unity Ads SDK (not the real library). Once initialized every placement is
// ready; a show tells the listener it started and then finished, watched to the end, and that the
// placement's next video is ready.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds
{
	public enum FinishState
	{
		COMPLETED
	}

	/** No error happens here, so none is ever raised. */
	public enum UnityAdsError {}

	private static IUnityAdsListener listener;

	private UnityAds() {}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode)
	{
		listener = unityAdsListener;
	}

	public static boolean isReady(String placementId)
	{
		return (listener != null);
	}

	public static void show(Activity activity, String placementId)
	{
		if (isReady(placementId))
		{
			// All three calls come before show returns; real Unity Ads reports them later.
			listener.onUnityAdsStart(placementId);
			listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			listener.onUnityAdsReady(placementId);
		}
	}
}
