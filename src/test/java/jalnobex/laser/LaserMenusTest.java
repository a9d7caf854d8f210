/*
 * Walks the laser app's menus under Robolectric: the main menu, laser menu, shop, rating and exit
 * dialogs, gem unlocks, the banner and analytics hits. It also holds the helpers the game test
 * imports. start builds each screen through a static list of controllers and pauses the screen in
 * front; follow checks and starts the intent a screen last started. click and latestDialog idle
 * the main looper so posted work runs, and shown lists a layout's visible children. The After hook
 * pauses, stops and destroys every recorded controller in start order.
 */
package jalnobex.laser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ads.mediation.AdManager2;
import ads.mediation.AdTestSupport;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;

import freegames.simulator.prank.electricscreen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalnobex.bs.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The laser app's menus from its start: main menu, laser menu, shop, gems and analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserMenusTest {

	static final SharedPreferences prefs() {
		// Each Robolectric test gets a fresh application, so values written here last only for
		// that test.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Controllers in start order, the last being the screen in front; static, so screens started
	 * from LaserGameTest are recorded and closed here too.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Pauses the screen in front first, as Android does before the next one resumes. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
		// setup() runs create, start, resume and makes the window visible; a null intent gives the
		// default one.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Leaves the screens as the app would, so the next test finds the shared banner free. */
	@After
	public void closeScreens() {
		// Torn down oldest first, then forgotten so the next test starts with an empty list.
		for (ActivityController<?> controller : screens) controller.pause().stop().destroy();
		screens.clear();
	}

	/** The app's start with a gem total in preferences. */
	static MainMenuActivity startApp(int gems) {
		// commit writes synchronously, so the menu reads this total as it starts.
		prefs().edit().putInt(MainMenuActivity.coinsKey, gems).commit();
		return start(MainMenuActivity.class, null);
	}

	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Takes the next started intent off the shadow's queue, asserts its target class and
		// starts that screen with the same intent, so its extras arrive.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	static void click(View view) {
		// performClick runs the listener directly; idling then runs anything it posted, such as a
		// dialog.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<View> shown(View parent, boolean imagesOnly) {
		List<View> views = new ArrayList<View>();
		// Only direct children are examined; the parent must be a ViewGroup or the cast throws.
		ViewGroup group = (ViewGroup) parent;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && (!imagesOnly || child instanceof ImageView)) views.add(child);
		}
		return views;
	}

	/** Waits up to five seconds for the other of the buttons' two images. */
	static View nextTurn(View buttons, View before) throws InterruptedException {
		// Sleeps in real time between idles so the swap can come due; after five seconds it
		// returns whatever shows, and the caller's assert then fails.
		long end = System.currentTimeMillis() + 5000;
		while (shown(buttons, true).get(0) == before && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown(buttons, true).get(0);
	}

	static AlertDialog latestDialog() {
		// Idles first so a dialog posted by the last action exists; the result is null when none
		// was shown since the last reset.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static boolean hit(Activity activity, String type, String action) {
		// Scans the hits EasyTracker recorded; a null action matches any hit of the given type.
		for (Map<String, String> hit : EasyTracker.getInstance(activity).getHits()) {
			if (type.equals(hit.get("type")) && (action == null || action.equals(hit.get("action")))) return true;
		}
		return false;
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensAndTakeTurnsInTwoImages() throws Exception {
		MainMenuActivity menu = startApp(7);
		assertEquals(7, MainMenuActivity.getCoins());
		View screen = menu.getWindow().getDecorView();
		// Draws the whole window into a bitmap of its own size, so an image that fails to draw
		// breaks the test here.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		View laser = menu.findViewById(R.id.mp_ll_buttons_1);
		View shownFirst = shown(laser, true).get(0);
		assertNotSame(shownFirst, nextTurn(laser, shownFirst));
		// Exactly one image of the pair is visible at a time.
		assertEquals(1, shown(laser, true).size());

		// paused, the images hold still; resumed, they take turns again
		screens.get(0).pause();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		View whilePaused = shown(laser, true).get(0);
		// Three checks 250 ms apart, 750 ms in all, find the same image.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(whilePaused, shown(laser, true).get(0));
		}
		screens.get(0).resume();
		assertNotSame(whilePaused, nextTurn(laser, whilePaused));

		// The second button group starts Splash and the store button starts the shop; both intents
		// are only checked, not followed.
		click(shown(menu.findViewById(R.id.mp_ll_buttons_2), true).get(0));
		assertEquals(Splash.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		click(shown(menu.findViewById(R.id.mp_ll_store), true).get(0));
		assertEquals(LaserShopActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		click(shown(laser, true).get(0));
		follow(menu, LaserMenuActivity.class);
		// Opening the laser menu finishes the main menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backOffersRatingThatIsTrackedAndClosesOnceRated() {
		// Clearing the static flag makes this start count as a new analytics session, so
		// session_start is recorded.
		BaseGameActivity.analyticsStarted = false;
		MainMenuActivity menu = startApp(0);
		assertTrue(hit(menu, "session_start", null));
		assertTrue(hit(menu, "screen_start", null));

		AlertDialog rate = null;
		// Back may take up to three presses before the rating dialog appears; the loop stops at
		// the first dialog.
		for (int i = 0; i < 3 && rate == null; i++) {
			menu.onBackPressed();
			rate = latestDialog();
		}
		assertEquals(menu.getString(R.string.text_5_stars), shadowOf(rate).getMessage().toString());
		// The positive button stores one rating, logs rate5stars and starts the store page for a
		// result.
		click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, prefs().getInt("rates_5_stars", 0));
		assertTrue(hit(menu, "event", "rate5stars"));

		IntentForResult market = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(89547774, market.requestCode);
		assertEquals("market://details?id=" + menu.getPackageName(), market.intent.getDataString());
		// An OK result from the store logs app_rated and finishes the menu.
		shadowOf(menu).receiveResult(market.intent, Activity.RESULT_OK, null);
		assertTrue(hit(menu, "event", "app_rated"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rateDialogStopsAtThreeRatingsAndBackThenAsksToExit() {
		prefs().edit().putInt("rates_5_stars", 3).commit();
		MainMenuActivity menu = startApp(0);
		// With three ratings stored showRateDialog returns false, and back brings the exit
		// question instead.
		assertFalse(BaseGameActivity.showRateDialog(true, menu, null));
		AlertDialog exit = null;
		for (int i = 0; i < 3 && exit == null; i++) {
			menu.onBackPressed();
			exit = latestDialog();
		}
		assertEquals(menu.getString(R.string.sure_exit), shadowOf(exit).getMessage().toString());
		click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void laserMenuUnlocksByGemTotalAndStartsTheGameOrTheBuyDialog() {
		MainMenuActivity menu = startApp(60);
		click(shown(menu.findViewById(R.id.mp_ll_buttons_1), true).get(0));
		LaserMenuActivity lasers = follow(menu, LaserMenuActivity.class);
		// The laser menu shows the stored total of 60.
		assertEquals("60", ((TextView) lasers.findViewById(R.id.jl_tv_ncoins)).getText().toString());
		// the gem, shop and back images, asked at their own size on this screen, still draw
		View screen = lasers.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// lasers 1 (20) and 2 (50) unlocked, 3 (100) and 4 (500) not
		assertEquals(0x2 | 0x4, prefs().getInt("laser_blocked", 0));

		// Both rows' visible images form one list in order; index 3 is a locked laser whose dialog
		// names its cost of 100, and the negative button opens the shop.
		List<View> buttons = shown(lasers.findViewById(R.id.jl_ll_buttons_1), true);
		buttons.addAll(shown(lasers.findViewById(R.id.jl_ll_buttons_2), true));
		click(buttons.get(3));
		AlertDialog buy = latestDialog();
		assertTrue(shadowOf(buy).getMessage().toString().contains("100"));
		click(buy.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(LaserShopActivity.class.getName(), shadowOf(lasers).getNextStartedActivity().getComponent().getClassName());

		click(shown(lasers.findViewById(R.id.jl_ll_buttons_3), true).get(0));
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("500"));

		// Index 2 is unlocked: it starts the game, leaves selectedLaser 2 and unlockedLevel 2 from
		// the 60-gem total, and finishes the laser menu.
		click(buttons.get(2));
		follow(lasers, LaserGameActivity.class);
		assertEquals(2, LaserMenuActivity.selectedLaser);
		assertEquals(2, LaserMenuActivity.unlockedLevel);
		assertTrue(lasers.isFinishing());
	}

	@Test
	public void unlockThresholdsAndTheDialogWhenATotalCrossesACost() {
		// Pairs of total and expected unlock count at each edge: reaching 20, 50, 100 and 500 each
		// adds one laser.
		int[][] totals = {{19, 0}, {20, 1}, {49, 1}, {50, 2}, {99, 2}, {100, 3}, {499, 3}, {500, 4}};
		for (int[] total : totals) {
			assertEquals(total[1], LaserMenuActivity.countUnlockedFor(total[0]));
		}
		// From 15, adding 4 reaches 19, below the first cost, so no dialog shows; adding 10
		// crosses 20 at 29, shows the unlocked news and stores 29.
		MainMenuActivity menu = startApp(15);
		MainMenuActivity.addCoins(menu, 4);
		assertNull(latestDialog());
		MainMenuActivity.addCoins(menu, 10);
		assertEquals(menu.getString(R.string.news_lasers_unlocked), shadowOf(latestDialog()).getMessage().toString());
		assertEquals(29, prefs().getInt(MainMenuActivity.coinsKey, 0));
	}

	@Test
	public void aNewMainMenuShowsTheBannerAgainAfterTheFirstIsDestroyed() throws Exception {
		// Resets the ad support and waits for its adapter, so the banner can load on the first
		// menu.
		AdTestSupport.reset();
		MainMenuActivity menu = startApp(0);
		AdTestSupport.awaitAdapter();
		click(shown(menu.findViewById(R.id.mp_ll_buttons_1), true).get(0));
		LaserMenuActivity lasers = follow(menu, LaserMenuActivity.class);
		// the finished main menu goes; the laser menu took the banner on its resume and owns it
		screens.remove(0).stop().destroy();
		assertLoadedBanner(lasers.findViewById(R.id.jl_ll_banner));

		// Back starts a new main menu; the laser menu, now first in the list, is destroyed and the
		// new menu's slot must hold the loaded banner.
		lasers.onBackPressed();
		MainMenuActivity again = follow(lasers, MainMenuActivity.class);
		screens.remove(0).stop().destroy();
		assertLoadedBanner(again.findViewById(R.id.mp_ll_banner));
	}

	/** The stand-in AdView holds its ad while loaded and nothing once torn down. */
	private static void assertLoadedBanner(View slot) {
		// The casts fail if the slot or the banner is not a view group.
		View banner = ((ViewGroup) slot).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(1, ((ViewGroup) banner).getChildCount());
	}

	@Test
	public void shopVideoPaysAGemAndTheCountFollows() throws Exception {
		MainMenuActivity menu = startApp(5);
		click(shown(menu.findViewById(R.id.mp_ll_store), true).get(0));
		LaserShopActivity shop = follow(menu, LaserShopActivity.class);
		TextView count = (TextView) shop.findViewById(R.id.t_tv_ncoins);
		assertEquals("5", count.getText().toString());

		// Waits up to 20 seconds of real time for the static ad manager to be set, idling the
		// looper between naps.
		long end = System.currentTimeMillis() + 20000;
		while (AdManager2.manager == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The video button pays one gem: the shop's counter goes from 5 to 6, as does the stored
		// total.
		click(shop.findViewById(R.id.t_bt_video));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("6", count.getText().toString());
		assertEquals(6, prefs().getInt(MainMenuActivity.coinsKey, 0));

		// The back image finishes the shop.
		click(shop.findViewById(R.id.t_iv_back));
		assertTrue(shop.isFinishing());
	}
}
