/*
 * Checks ad mediation in AdManager2 under Robolectric. Each test first clears the process-wide
 * static ad state and builds a bare host activity whose default preferences hold one weight string
 * per network key of AdConfigProvider.buildAdConfigTable. A test then either starts AdManager2
 * directly or starts MainMenuActivity with AdServer serving a temporary folder. The mediator is
 * built on another thread and handed over through the main looper, so AdTestSupport.awaitAdapter
 * must follow every start before anything reads AdManager2.manager.
 */
package ads.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import example.ads.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import freegames.simulator.prank.electricscreen.R;
import jalnobex.bs.Splash;
import jalnobex.laser.AdConfigProvider;
import jalnobex.laser.MainMenuActivity;
import store.BasAct;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {

	/**
	 * A fresh directory for each test, served as the root by startServed.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity host;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Runs before the host is built so that a manager or config flag left by an earlier test
		// is not reused.
		AdTestSupport.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(host);
	}

	@After
	public void stopServer() {
		// Runs after every test, so a server started through startServed does not outlive its
		// test.
		AdServer.stop();
	}

	private void start(String configUrl) throws Exception {
		// Going by interstitialsFollowWeightCountAndInterval, 1 is the starting count, 3 the count
		// a show needs and 10 the seconds between shows.
		AdManager2.start(host, configUrl, 1, 3, 10, 1, AdConfigProvider.buildAdConfigTable());
		// Pumps the main looper until the mediator is set, and fails if it has not come after ten
		// seconds.
		AdTestSupport.awaitAdapter();
	}

	/** The app's start, its own address reaching the ad server's stand-in that serves root. */
	private void startServed(File root) throws Exception {
		AdServer.start(root);
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		AdTestSupport.awaitAdapter();
	}

	@Test
	public void remoteConfigOverridesSeededDefaults() throws Exception {
		// a value kept from an earlier run is not reseeded
		prefs.edit().putString("wUa", "0,0,0,0,7,0").commit();
		// The config is placed at files/pe1/adv.txt under the served root so that the app's
		// request finds it.
		File config = new File(folder.newFolder("files", "pe1"), "adv.txt");
		// The lines cover the parser's cases: the "#" line is skipped, the blank line is ignored,
		// the spaces around " wCb : 5,0,0,0,0,0 " are trimmed, the line with a third ":9" field is
		// refused, and wAm is set to all zeros.
		Files.write(config.toPath(), Arrays.asList("# wCp:0,0,0,0,0,0", "", " wCb : 5,0,0,0,0,0 ",
				"wTa:1,0,0,0,0,0:9", "wAm:0,0,0,0,0,0"));
		startServed(folder.getRoot());

		assertEquals("5,0,0,0,0,0", prefs.getString("wCb", null));
		assertEquals("0,0,0,0,7,0", prefs.getString("wUa", null));
		assertFalse(prefs.contains("# wCp"));
		for (Object[] row : AdConfigProvider.buildAdConfigTable()) {
			// wTa keeps its seeded default because its line has three fields, and wCp because its
			// line is a comment.
			if (row[0].equals("wTa") || row[0].equals("wCp")) assertEquals(row[1], prefs.getString((String) row[0], null));
		}
		// AdMob, the default banner network, is off
		assertNull(AdManager2.getBannerView(host));
	}

	@Test
	public void unreadableConfigLeavesTheDefaults() throws Exception {
		// no adv.txt: the server answers 404
		startServed(folder.getRoot());

		// With a 404, every key holds the default from the table, and the default banner network
		// yields an AdView.
		for (Object[] row : AdConfigProvider.buildAdConfigTable()) {
			assertEquals(row[1], prefs.getString((String) row[0], null));
		}
		assertTrue(AdManager2.getBannerView(host) instanceof AdView);
	}

	@Test
	public void interstitialsFollowWeightCountAndInterval() throws Exception {
		// All other networks are zeroed; wAm's first slot weights interstitials here.
		AdTestSupport.only(prefs, "wAm", "5,0,0,0,0,0");
		start(null);
		// Passing this set as the second argument leaves AdMob out of that call.
		HashSet<Class> noAdMob = new HashSet<Class>(Collections.singleton(AdMobUnit.class));

		// The count starts at 1 and a show needs 3; every call counts
		assertFalse(AdManager2.showInterstitial(host, null));
		// This call excludes AdMob and so shows nothing, but it still raises the count, so the
		// next call reaches 3 and shows.
		assertFalse(AdManager2.showInterstitial(host, noAdMob));
		assertTrue(AdManager2.showInterstitial(host, null));
		// Shows are 10 s apart, whatever the count
		for (int i = 0; i < 3; i++) {
			// These calls come within 10 s of the show, so each one returns false even though the
			// count is past 3.
			assertFalse(AdManager2.showInterstitial(host, null));
		}
		// "More apps" goes past both
		assertTrue(AdManager2.forceShowInterstitial(host, null));

		// weighted for interstitials but given no unit ids, AdMob has none to show
		AdMobUnit noIds = new AdMobUnit(host, AdManager2.manager, "5,0,0,0,0,0", null, null, null);
		// A unit built directly with null ids reports that it is not ready and refuses to show,
		// whatever its weight.
		assertFalse(noIds.isInterstitialReady());
		assertFalse(noIds.showInterstitial(host, true));
	}

	@Test
	public void aScreenEndsItsBannerWhenItIsDestroyed() throws Exception {
		AdTestSupport.only(prefs, "wAm", "0,0,100,0,0,0");
		// With banner weight 100 on wAm alone, the screen's banner gets exactly one child.
		start(null);
		ActivityController<BasAct> controller = Robolectric.buildActivity(BasAct.class).setup();
		ViewGroup banner = (ViewGroup) AdManager2.getBannerView(controller.get());
		assertEquals(1, banner.getChildCount());

		controller.pause().stop().destroy();
		// Destroying the screen removes the ad view from the banner container.
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void mainMenuShowsTheBannerAndBackGoesToAnOpenAdFirst() throws Exception {
		AdTestSupport.only(prefs, "wAm", "0,0,100,0,0,0", "wCb", "1,0,0,0,0,0");
		// A preset wCb weight goes with the banner weight on wAm.
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		AdTestSupport.awaitAdapter();
		// The screen is cycled back to resumed so that it picks up the mediator that arrived after
		// its first resume.
		controller.pause().stop().start().resume();
		MainMenuActivity menu = controller.get();
		LinearLayout banner = (LinearLayout) menu.findViewById(R.id.mp_ll_banner);
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// The first back opens "more apps", the next one closes it, the third asks for a rating
		menu.onBackPressed();
		menu.onBackPressed();
		// After the second back, no dialog has been recorded.
		assertNull(ShadowDialog.getLatestDialog());
		menu.onBackPressed();
		// Only the third back shows a dialog, the rating request.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void splashWatchButtonPaysAGem() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AdTestSupport.awaitAdapter();
		// Preferences are left at their seeded defaults here.
		int gems = MainMenuActivity.getCoins();

		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// background, logo, start, levels, arcade, then the watch button
		root.getChildAt(5).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, prefs.getInt("KEY_COINS_VIDEOS", 0));
		// One click records one watched video and pays exactly one gem.
		assertEquals(gems + 1, MainMenuActivity.getCoins());
	}
}
