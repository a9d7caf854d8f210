/*
 * Wraps the Google Mobile Ads banner and interstitial objects as an AdUnit; more-apps and rewarded
 * video always report false. Interstitial ids sit in a ring of slots: each load fills the next
 * slot, records it as lastIndex and moves nextIndex on with wraparound, and every successful show
 * starts the next load. The banner view is built once and kept with an owner; onDestroy from that
 * owner drops it, and getBannerView builds a new one when needed.
 */
package ads.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobUnit extends AdUnit
{
	private InterstitialAd[] interstitials;
	private String[] interstitialUnitIds;
	/**
	 * Set true by the banner listener's a() callback and false by its a(int) callback;
	 * isBannerReady reads it.
	 */
	private boolean bannerLoaded = false;
	private int lastIndex;
	private int nextIndex;
	private AdView adView = null;
	/**
	 * The activity whose onDestroy tears down adView; it is compared by reference.
	 */
	private Object owner = null;
	private String bannerUnitId;
	private String targeting;

	public AdMobUnit(Activity activity, AdManager manager, String weighting, String[] interAdUnitIds, String bannerAdUnitId, String targeting)
	{
		super(activity, manager, weighting);

		nextIndex = 0;
		this.targeting = targeting;

		// Needs both an id and a positive banner weight; otherwise bannerUnitId stays null and no
		// view is built here.
		if ((bannerAdUnitId != null) && (bannerWeight > 0))
		{
			bannerUnitId = bannerAdUnitId;
			loadBannerAd();
		}

		// Without ids or interstitial weight, interstitials stays null, which isInterstitialReady
		// treats as not ready.
		if ((interAdUnitIds != null) && (interstitialWeight > 0))
		{
			interstitialUnitIds = interAdUnitIds;
			// One slot per unit id, so ids and slots share indices.
			interstitials = new InterstitialAd[interAdUnitIds.length];
			
			loadInterstitial();
		}
	}

	private AdRequest buildRequest(String filter)
	{
		// A null filter builds the request without calling b().
		return (((filter == null) ? new AdRequest.Builder().a() : new AdRequest.Builder().b(filter).a()));
	}

	/**
	 * Returns the existing view unchanged when there is one, so ownerInstance and load take effect
	 * only on the first build or after onDestroy has cleared the view.
	 */
	public AdView loadBanner(Object ownerInstance, boolean load)
	{
		if (adView == null)
		{
			owner = ownerInstance;
			adView = new AdView(this.activity);
			adView.setAdSize(AdSize.g);
			adView.setAdUnitId(bannerUnitId);
			adView.setBackgroundColor(Color.BLACK);
			adView.setVisibility(View.VISIBLE);
			
			adView.setAdListener(new AdListener()
			{				
				@Override
				public void a() { bannerLoaded = true; }
				@Override
				public void b() {/*none*/}
				@Override
				public void c() {/*none*/}
				@Override
				public void d() {/*none*/}
				
				@Override
				public void a(int error) { bannerLoaded = false; }
			});

			if (load)
				adView.a(buildRequest(targeting));
		}
		return (adView);
	}

	@Override
	public boolean isInterstitialReady()
	{
		// lastIndex points at the slot loaded most recently. With no unit ids there are no slots.
		return ((interstitialWeight <= 0 || interstitials == null) ? false : interstitials[lastIndex].a());
	}

	@Override
	public boolean showInterstitial(Activity activity, boolean manual)
	{
		boolean displayed = false;

		if (isInterstitialReady())
		{
			// Shows the current slot once it has loaded and, right away, loads the next slot, so
			// lastIndex moves to a fresh, possibly unloaded ad.
			interstitials[lastIndex].b();
			loadInterstitial();
			displayed = true;
		}
		return (displayed);
	}

	// Loads the next interstitial slot, cycling through the configured unit ids
	public void loadInterstitial()
	{
		if (interstitialWeight > 0)
		{
			AdRequest request = buildRequest(targeting);

			// The slot's previous object is replaced here, so the reference to any ad held there
			// is lost.
			interstitials[nextIndex] = new InterstitialAd(currentActivity);

			interstitials[nextIndex].a(new AdListener()
			{
				@Override
				public void a() {/*none*/};
				@Override
				public void b() {/*none*/};
				@Override
				public void c() {/*none*/};
				@Override
				public void d() {/*none*/};
				@Override
				public void a(int e) {/*none*/};
			});
			
			interstitials[nextIndex].a(interstitialUnitIds[nextIndex]);
			interstitials[nextIndex].a(request);
			lastIndex = nextIndex;
			// With three ids, nextIndex goes 0, 1, 2, 0, and lastIndex trails it by one slot.
			nextIndex = ((++ nextIndex) == interstitials.length) ? 0 : nextIndex;
		}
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
		return ((bannerWeight <= 0) ? false : bannerLoaded);
	}

	public void loadBannerAd()
	{
		if (bannerWeight > 0)
			loadBanner(currentActivity, true);
	}

	@Override
	public View getBannerView()
	{
		if (bannerWeight <= 0)
			return null;

		// Built again once its owner's onDestroy has torn it down
		if (adView == null)
			loadBannerAd();
		// The owner is reassigned to currentActivity, so it is that activity's onDestroy, not the
		// builder's, that tears the view down.
		owner = currentActivity;
		showBanner();
		return adView;
	}

	public void showBanner()
	{
		if ((bannerWeight > 0) && (adView != null))
			adView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isRewardedVideoReady()
	{
		return (false);
	}

	@Override
	public boolean showRewardedVideo(boolean filler, String id)
	{
		return (false);
	}

	@Override
	public void updateActivity(Activity activity)
	{
		super.updateActivity(activity);

		if (adView != null)
			adView.a();
	}

	@Override
	public void onPause(Activity activity)
	{
		if (adView != null)
			adView.b();
	}

	@Override
	public void onStop(Activity activity) {/*none*/}

	@Override
	public void onDestroy(Activity activity)
	{
		// Only the owner's destroy releases the view; destroy calls from other activities leave it
		// in place.
		if ((activity == owner) && (adView != null))
		{
			adView.c();
			adView = null;
			owner = null;
		}
	}

	@Override
	public boolean handleBackPressed(Activity activity)
	{
		return (false);
	}
}
