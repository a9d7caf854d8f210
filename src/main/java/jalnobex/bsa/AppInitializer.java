package jalnobex.bsa;

import android.app.Activity;

import ads.mediation.AdManager2;
import jalnobex.laser.AdConfigProvider;

/**
 * Starts the ads for the bubble screens as BaseGameActivity.onCreate does for the laser ones.
 */
public class AppInitializer {

	private static AppInitializer instance = null;
	private boolean started = false;

	/**
	 * One instance for the process, so started holds across every screen that calls init.
	 */
	public static AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	/**
	 * Only the first call starts anything; AdManager2 keeps its config and mediator after that.
	 */
	public void init(Activity activity) {
		if (!started) {
			started = true;
			AdManager2.start(activity, "http://ads.example/files/pe1/adv.txt", 1, 3, 10,
					1, AdConfigProvider.buildAdConfigTable());
		}
	}
}
