/*
 * Drives the laser game and its settings screen under Robolectric on a 360x640dp xhdpi screen with
 * native graphics. It reuses the menu test's helpers to start the app, follow started intents,
 * click and read dialogs. Each game test starts through startGame, which sets the laser menu's
 * static selection and unlock count, then sends touches to the first child of the content root.
 * The tests read back drawn pixels, sound playbacks, vibrator state, the camera's flash mode,
 * dialogs, preferences and the gem total. The After hook closes the started screens and clears the
 * static touch and lightning flags.
 */
package jalnobex.laser;

import static jalnobex.laser.LaserMenusTest.click;
import static jalnobex.laser.LaserMenusTest.follow;
import static jalnobex.laser.LaserMenusTest.latestDialog;
import static jalnobex.laser.LaserMenusTest.prefs;
import static jalnobex.laser.LaserMenusTest.shown;
import static jalnobex.laser.LaserMenusTest.start;
import static jalnobex.laser.LaserMenusTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import freegames.simulator.prank.electricscreen.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jalnobex.game.GameEngine;
import jalnobex.game.LaserGameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The laser game and the laser settings: beam, sound, vibration, super flash, rate and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserGameTest {

	@After
	public void closeScreens() {
		// The controller list in LaserMenusTest is static, so a fresh instance closes the screens
		// this class started as well.
		new LaserMenusTest().closeScreens();
		// Cleared after the screens close, because the settings test ends with the fire view still
		// pressed and would otherwise leave the flags set for the next test.
		LaserGameActivity.touching = false;
		LaserSettingsActivity.lightningOn = false;
	}

	/** The game as the laser menu starts it, for a laser and an unlock count. */
	private static LaserGameActivity startGame(int laser, int unlocked) {
		// startApp stores a zero gem total and starts the main menu, so start pauses that menu
		// before the game is built on top of it.
		startApp(0);
		// Set before start so the game is built with this laser and unlock count already in place.
		LaserMenuActivity.selectedLaser = laser;
		LaserMenuActivity.unlockedLevel = unlocked;
		return start(LaserGameActivity.class, null);
	}

	private static ViewGroup root(Activity activity) {
		// android.R.id.content is the framework's frame; its child 0 is the layout the activity
		// set as its content.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void touch(View view, int action, float x, float y) {
		// One synthetic event with downTime and eventTime 0 and no meta state; idling the main
		// looper afterwards runs whatever the touch posted before the test checks.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		// Each half idles the looper on its own, so anything the press posts runs before the
		// release arrives.
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
	}

	private static int pixel(View view, int x, int y) {
		// Renders the view into a fresh ARGB bitmap of its own size; a pixel of 0 is fully
		// transparent, meaning nothing was drawn there.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel(x, y);
	}

	private static boolean vibrating() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).isVibrating();
	}

	/** A back camera with a flash LED; returns the parameters the app's camera gets. */
	private static Camera.Parameters cameraWithFlash() {
		// Per the method comment, the app's camera gets these same parameters: listing torch as a
		// supported mode lets the app use it, and the returned object shows the mode the app last
		// set.
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera.release();
		return parameters;
	}

	@Test
	public void touchDrawsTheBeamInTheLaserColourWithSoundAndVibrationWhileHeld() {
		LaserGameActivity game = startGame(1, 0);
		LaserGameView view = (LaserGameView) root(game).getChildAt(0);
		assertEquals(0, pixel(view, 300, 400));

		touch(view, MotionEvent.ACTION_DOWN, 300, 400);
		// Laser 1 draws pure red exactly under the finger.
		assertEquals(Color.RED, pixel(view, 300, 400));
		List<ShadowSoundPool.Playback> laser = shadowOf(SoundPlayer.soundPool).getResourcePlaybacks(R.raw.laser);
		// A loop value of -1 on the latest laser playback means the sound repeats until it is
		// stopped.
		assertEquals(-1, laser.get(laser.size() - 1).loop);
		assertTrue(vibrating());

		touch(view, MotionEvent.ACTION_UP, 300, 400);
		assertEquals(0, pixel(view, 300, 400));
		assertFalse(vibrating());
	}

	@Test
	public void beamRunsFromTheEmitterToTheTouchPointWithNewJitterEachFrame() {
		// A 720x1280 engine, so the emitter sits at the bottom centre, (360, 1280).
		GameEngine engine = new GameEngine(720, 1280);
		engine.init();
		float[] beam = engine.buildBeam(100, 200);
		float[] next = engine.buildBeam(100, 200);
		assertEquals(360, beam[0], 0);
		assertEquals(1280, beam[1], 0);
		// After the start point the floats form segments of four; the loop checks that each
		// segment's end (i, i+1) equals the next segment's start (i+2, i+3), so the beam is one
		// connected line.
		for (int i = 2; i + 2 < beam.length; i += 4) {
			assertEquals(beam[i], beam[i + 2], 0);
			assertEquals(beam[i + 1], beam[i + 3], 0);
		}
		assertEquals(100, beam[beam.length - 2], 0);
		assertEquals(200, beam[beam.length - 1], 0);
		// Two builds to the same point differ, so the jitter is drawn again on every call.
		assertFalse(Arrays.equals(beam, next));
	}

	@Test
	public void superFlashStrobesWhileTouchingOnlyOnceAllLasersUnlock() {
		Camera.Parameters flash = cameraWithFlash();
		// With three lasers unlocked a press must leave the torch off.
		LaserGameActivity game = startGame(0, 3);
		View view = root(game).getChildAt(0);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		touch(view, MotionEvent.ACTION_UP, 100, 100);

		game = startGame(0, 4);
		view = root(game).getChildAt(0);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// With all four unlocked the press turns the torch on at once.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		touch(view, MotionEvent.ACTION_UP, 100, 100);
		// Advances the looper clock by 50 ms so any delayed step posted on release runs before the
		// mode is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
	}

	@Test
	public void thirdAndSixthTouchOfferRatingUntilThreeRatings() {
		LaserGameActivity game = startGame(0, 0);
		View view = root(game).getChildAt(0);
		// Over nine taps only the third and sixth show the rating dialog; resetting the shadow
		// after each one keeps a later null check from finding an old dialog.
		for (int touches = 1; touches <= 9; touches++) {
			tap(view);
			AlertDialog dialog = latestDialog();
			if (touches == 3 || touches == 6) {
				assertEquals(game.getString(R.string.text_5_stars), shadowOf(dialog).getMessage().toString());
				dialog.dismiss();
				ShadowAlertDialog.reset();
			} else {
				assertNull(dialog);
			}
		}
		// Three stored ratings stop the offer, so a new game's first three taps bring no dialog.
		prefs().edit().putInt("rates_5_stars", 3).commit();
		view = root(startGame(0, 0)).getChildAt(0);
		for (int touches = 1; touches <= 3; touches++) tap(view);
		assertNull(latestDialog());
	}

	@Test
	public void aSharePaysOneGemPerNetworkOnceWithThePlusOne() {
		// Installing both sharing apps' packages lets the share dialog offer them.
		for (String app : new String[] {"com.facebook.katana", "com.google.android.apps.plus"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		LaserGameActivity game = startGame(0, 0);
		assertTrue(BaseGameActivity.showShareDialog(game.shareHelper, false, game, game.analytics));
		click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The positive button starts the first app's share for a result; even a cancelled result
		// pays one gem and records fb_shared.
		IntentForResult facebook = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(88402, facebook.requestCode);
		assertEquals("com.facebook.katana", facebook.intent.getPackage());
		shadowOf(game).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, MainMenuActivity.getCoins());
		assertTrue(prefs().getBoolean("fb_shared", false));

		// the reward dialog's OK shows the "+1" with the coin sound
		click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		List<View> plusOne = shown(root(game), true);
		assertTrue(plusOne.size() == 1 && plusOne.get(0) instanceof ImageView);
		assertFalse(shadowOf(SoundPlayer.soundPool).getResourcePlaybacks(R.raw.coin).isEmpty());

		// A second result with the same code pays nothing and shows the only-one-share toast.
		game.onActivityResult(88402, Activity.RESULT_OK, null);
		assertEquals(1, MainMenuActivity.getCoins());
		assertEquals(game.getString(R.string.share_only_1_share), ShadowToast.getTextOfLatestToast());

		// Google+ pays only for a share that went out
		game.onActivityResult(88403, Activity.RESULT_CANCELED, null);
		assertEquals(1, MainMenuActivity.getCoins());
		// Code 88403 pays only on RESULT_OK and only once: two OK results move the total from 1 to
		// 2, not 3, and log a gplus_share event.
		game.onActivityResult(88403, Activity.RESULT_OK, null);
		game.onActivityResult(88403, Activity.RESULT_OK, null);
		assertEquals(2, MainMenuActivity.getCoins());
		assertTrue(LaserMenusTest.hit(game, "event", "gplus_share"));
	}

	@Test
	public void settingsTogglesAreKeptAndFiringShowsTheRayVibratesAndFlashes() {
		Camera.Parameters flash = cameraWithFlash();
		// With no lasers unlocked exactly one image sits at the bulb's margins.
		LaserMenuActivity.unlockedLevel = 0;
		LaserSettingsActivity settings = start(LaserSettingsActivity.class, null);
		assertEquals(settings.rootLayout, root(settings));
		// until all lasers are unlocked only the grey bulb shows, and it explains the super flash
		assertEquals(1, shownAt(settings, settings.bulbX, settings.bulbY).size());
		click(shownAt(settings, settings.bulbX, settings.bulbY).get(0));
		assertEquals(settings.getString(R.string.super_flash_msg), shadowOf(latestDialog()).getMessage().toString());

		LaserMenuActivity.unlockedLevel = 4;
		settings = start(LaserSettingsActivity.class, null);
		// Several images can share the sound icon's margins; the last in child order is clicked,
		// and it turns sound_on off.
		click(last(shownAt(settings, settings.soundIconX, settings.soundIconY)));
		assertFalse(prefs().getBoolean("sound_on", true));

		// Pressing the fire view shows the ray, starts vibration and sets the torch; releasing
		// hides the ray as GONE and stops vibration.
		touch(settings.fireTouchView, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.VISIBLE, settings.rayView.getVisibility());
		assertTrue(vibrating());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash.getFlashMode());
		touch(settings.fireTouchView, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.GONE, settings.rayView.getVisibility());
		assertFalse(vibrating());

		// Turning vibration and the bulb off is stored at once; the 50 ms of looper time lets any
		// pending flash step finish before a new press is checked to neither vibrate nor light.
		click(last(shownAt(settings, settings.vibraIconX, settings.vibraIconY)));
		click(last(shownAt(settings, settings.bulbX, settings.bulbY)));
		assertFalse(prefs().getBoolean("vibra_on", true));
		assertFalse(prefs().getBoolean("brilla_on", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(settings.fireTouchView, MotionEvent.ACTION_DOWN, 10, 10);
		assertFalse(vibrating());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.getFlashMode());
	}

	@Test
	public void settingsShopButtonShowsOnScreenAndBackReturnsToTheLaserMenu() {
		MainMenuActivity menu = startApp(0);
		// the laser menu sets the icon size that the settings screen lays out with
		click(shown(menu.findViewById(R.id.mp_ll_buttons_1), true).get(0));
		follow(menu, LaserMenuActivity.class);
		LaserSettingsActivity settings = start(LaserSettingsActivity.class, null);
		// The shop icon must have a positive height and end within the root's height, so it lies
		// on screen.
		assertTrue(settings.shopHeight > 0 && settings.shopY + settings.shopHeight <= root(settings).getHeight());
		click(shownAt(settings, settings.shopX, settings.shopY).get(0));
		assertEquals(LaserShopActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Back starts the laser menu again and finishes the settings screen.
		click(settings.backButton);
		follow(settings, LaserMenuActivity.class);
		assertTrue(settings.isFinishing());
	}

	private static List<View> shownAt(BaseGameActivity screen, int x, int y) {
		// Keeps only visible images whose margin layout params place their top-left exactly at (x,
		// y); a child without MarginLayoutParams makes the cast throw.
		List<View> views = shown(screen.rootLayout, true);
		views.removeIf(view -> {
			ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			return at.leftMargin != x || at.topMargin != y;
		});
		return views;
	}

	private static View last(List<View> views) {
		// Throws IndexOutOfBoundsException on an empty list.
		return views.get(views.size() - 1);
	}
}
