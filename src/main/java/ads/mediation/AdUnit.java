/*
 * Base for the ad network adapters: parses a comma-separated weighting string into per-format
 * weights and keeps the activities and the manager that subclasses use. The manager reads the
 * weight fields directly to choose units and calls the abstract ready, show and lifecycle methods;
 * a weight of 0 or less keeps a unit out of that format's draw.
 */
package ads.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

public abstract class AdUnit
{
	protected Activity activity;
	/**
	 * Starts as the constructor's activity and is replaced by each of the three setters below,
	 * while activity stays fixed.
	 */
	protected Activity currentActivity;
	protected AdManager manager;
	protected SharedPreferences prefs;

	protected int interstitialWeight;
	protected int moreAppsWeight;
	protected int bannerWeight;
	protected int extraWeight;
	protected int rewardedVideoWeight;
	protected int priority;
	protected String label;

	public AdUnit(Activity activity, AdManager manager, String config) {
		this.activity = activity;
		this.currentActivity = activity;
		this.manager = manager;
		// config holds six comma-separated integers
		String[] weights = config.split(",");
		interstitialWeight = Integer.parseInt(weights[0]);
		moreAppsWeight = Integer.parseInt(weights[1]);
		bannerWeight = Integer.parseInt(weights[2]);
		extraWeight = Integer.parseInt(weights[3]);
		rewardedVideoWeight = Integer.parseInt(weights[4]);
		priority = Integer.parseInt(weights[5]);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public void setActivity(Activity activity) {
		currentActivity = activity;
	}

	public void attachActivity(Activity activity) {
		currentActivity = activity;
	}

	public void updateActivity(Activity activity) {
		currentActivity = activity;
	}

	public abstract boolean isInterstitialReady();

	public abstract boolean showInterstitial(Activity activity, boolean silent);

	public abstract boolean showRewardedVideo(boolean silent, String id);

	public abstract boolean isMoreAppsReady();

	public abstract boolean showMoreApps(Activity activity, boolean silent);

	public abstract boolean isBannerReady();

	public abstract View getBannerView();

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract boolean isRewardedVideoReady();

	public abstract void onDestroy(Activity activity);

	public abstract boolean handleBackPressed(Activity activity);
}
