/*
 * Adapts the AdinCube SDK to AdUnit for interstitials, banners and rewarded video; more-apps is
 * never ready. The constructor passes the identifier to the SDK first and then starts a load for
 * each format whose weight is positive. Ready checks and shows call straight into the SDK, a
 * rewarded video is reloaded right after it is shown, and the reward callback reports type 0 to
 * the manager, which adds to the coin total.
 */
package ads.mediation;

import android.app.Activity;
import android.view.View;

import com.adincube.sdk.BannerView;
import com.adincube.sdk.a_2;
import com.adincube.sdk.d_2;

public class AdinCubeAdapter extends AdUnit
{
	private BannerView bannerView;

	public AdinCubeAdapter(Activity activity, AdManager manager, String weighting, String identifier)
	{
		super(activity, manager, weighting);
		
		a_2.a(identifier);

		if (interstitialWeight > 0)
			loadInterstitial();

		if (bannerWeight > 0)
			loadBanner();

		if (rewardedVideoWeight > 0)
			loadRewardedVideo();
	}

	@Override
	public boolean isInterstitialReady()
	{
		return ((interstitialWeight <= 0) ? false : a_2.b.c(currentActivity));
	}

	@Override
	public boolean showInterstitial(Activity activity, boolean manual)
	{
		boolean displayed = false;

		// Checks and shows using the activity argument, while isInterstitialReady uses
		// currentActivity, so the two can disagree when those activities differ.
		if ((interstitialWeight > 0) && a_2.b.c(activity))
		{
			a_2.b.b(activity);
			displayed = true;
		}
		return (displayed);
	}

	public void loadInterstitial()
	{
		if (interstitialWeight > 0)
			a_2.b.a(currentActivity);
	}

	@Override
	public boolean isMoreAppsReady()
	{
		return (false);
	}

	@Override
	public boolean showMoreApps(Activity activity, boolean manual)
	{
		return (false);
	}

	@Override
	public boolean isBannerReady()
	{
		// Not ready until loadBanner has created a view and that view's b() returns true.
		return ((bannerWeight <= 0) ? false : ((bannerView != null) ? bannerView.b() : false));
	}

	public void loadBanner()
	{
		if (bannerWeight > 0)
		{
			// Each call creates a new view and replaces the reference; a view already handed out
			// by getBannerView stays with its caller.
			bannerView = new BannerView(currentActivity, com.adincube.sdk.a_2.a_3.a_4.BANNER_AUTO);

			if (bannerView != null)
			{
				bannerView.setLayoutParams(telvavan.util.LayoutParamsUtils.createMatchWidthParams());
				bannerView.a();
			}
		}
	}

	@Override
	public View getBannerView()
	{
		if (bannerWeight <= 0)
			return null;

		// Hand out the current banner and start loading a replacement
		BannerView view = bannerView;
		loadBanner();
		return view;
	}

	@Override
	public boolean isRewardedVideoReady()
	{
		return ((rewardedVideoWeight <= 0) ? false : a_2.c.b(currentActivity));
	}

	@Override
	public boolean showRewardedVideo(boolean filler, String id)
	{
		boolean displayed = false;

		if ((rewardedVideoWeight > 0) && a_2.c.b(currentActivity))
		{
			// After display the video is reloaded through a(currentActivity).
			a_2.c.c(currentActivity);
			a_2.c.a(currentActivity);
			displayed = true;
		}
		return (displayed);
	}

	public void loadRewardedVideo()
	{
		if (rewardedVideoWeight > 0)
		{
			a_2.c.a(currentActivity);
			
			// A listener is registered on every load; its a() callback reports reward type 0 with
			// an empty label.
			a_2.c.a(new d_2()
			{
				@Override
				public void a()
				{
					manager.onRewardGranted(0, "");
				}
			});
		}
	}

	@Override
	public void onPause(Activity activity) {/*none*/}

	@Override
	public void onStop(Activity activity) {/*none*/}

	@Override
	public void onDestroy(Activity activity) {/*none*/}

	@Override
	public boolean handleBackPressed(Activity activity) { return (false); }
}
