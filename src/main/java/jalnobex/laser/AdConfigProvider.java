package jalnobex.laser;

import ads.mediation.ValueSequence;

/**
 * The default ad networks, seeded into preferences by AdManager2.start and read back by its
 * createManager. A row is {key, weights, arguments...}. The weights are six numbers: interstitial,
 * "more apps", banner, extra, rewarded video and priority. A line "key:weights" in the remote
 * config replaces a row's weights, and "0,0,0,0,0,0" turns that network off.
 */
public class AdConfigProvider {

	public static Object[][] buildAdConfigTable() {
		// put(i, w) sets weight i: AdMob's put(0, 30).put(2, 100) gives interstitial 30 and banner
		// 100. Positions left out get no weight in this table. Unity Ads sets only position 4,
		// rewarded video.
		return new Object[][] {
			// AdMob: the interstitial unit ids, comma separated, then the banner unit id
			{"wAm", ValueSequence.obtain().put(0, 30).put(2, 100).serialize(),
				"ca-app-pub-0000000000000000/0000000001,ca-app-pub-0000000000000000/0000000002",
				"ca-app-pub-0000000000000000/0000000003"},
			// Tappx: the placement
			{"wTa", ValueSequence.obtain().put(0, 10).serialize(), "/0000000/Pub-0000-Android-0000"},
			// Chartboost: the app id and its signature
			{"wCb", ValueSequence.obtain().put(0, 20).put(1, 100).put(4, 50).serialize(),
				"000000000000000000000000", "0000000000000000000000000000000000000000"},
			// Cross promotion: the promo list, beside adv.txt on the ad server
			{"wCp", ValueSequence.obtain().put(0, 10).serialize(), "http://ads.example/files/pe1/promos.txt"},
			// AdinCube: the app key
			{"wAd", ValueSequence.obtain().put(0, 10).put(4, 20).serialize(), "00000000000000000000"},
			// Unity Ads: the game id
			{"wUa", ValueSequence.obtain().put(4, 30).serialize(), "0000000"}
		};
	}
}
