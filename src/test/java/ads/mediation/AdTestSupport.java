package ads.mediation;

import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import jalnobex.bsa.AppInitializer;
import jalnobex.laser.AdConfigProvider;
import promo.ads.CrossPromo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad state lives in static fields for the whole process; each test starts it anew.
 */
public class AdTestSupport {

	public static void reset() throws Exception {
		AdManager2.manager = null;
		AdManager2.setRewardListener(null);
		clear(AdManager2.class, "configLoaded", false);
		clear(AdManager.class, "instance", null);
		clear(AppInitializer.class, "instance", null);
	}

	private static void clear(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField looks only at the named class's own fields. A renamed or inherited
		// field throws NoSuchFieldException in setUp.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Waits for AdManager2.start's thread and the mediator it builds on the UI thread. */
	public static void awaitAdapter() throws InterruptedException {
		waitForAdapter();
		assertNotNull(AdManager2.manager);
	}

	/** The same wait, for ten seconds at the most, without asking that the mediator came. */
	public static void waitForAdapter() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 5 ms. Idling runs what the background thread posted to the paused main
		// looper, where the mediator is built.
		while (AdManager2.manager == null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the promo list and images that promo.ads.CrossPromo fetches on its thread. */
	public static void awaitPromos() throws Exception {
		Field worker = CrossPromo.class.getDeclaredField("worker");
		worker.setAccessible(true);
		((ExecutorService) worker.get(null)).submit(new Runnable() {
			@Override
			public void run() {}
		}).get();
	}

	/** Turns every default network off in the preferences but the given key, weights pairs. */
	public static void only(SharedPreferences prefs, String... keyWeights) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Object[] row : AdConfigProvider.buildAdConfigTable()) {
			// Every default network is set to zero first, and the pairs then override. An odd
			// number of arguments throws ArrayIndexOutOfBoundsException on the last key.
			editor.putString((String) row[0], "0,0,0,0,0,0");
		}
		for (int i = 0; i < keyWeights.length; i += 2) {
			editor.putString(keyWeights[i], keyWeights[i + 1]);
		}
		// commit writes at once, before anything reads the weights.
		editor.commit();
	}
}
