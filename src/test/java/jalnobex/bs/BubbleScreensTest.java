/*
 * Drives the bubble screens under Robolectric and reaches into GameView's thread by reflection so
 * that the test steps it by hand instead of letting it run. Each game test sets a 480x800 surface
 * and draws one frame before touching; touch then maps a logical field point onto that surface and
 * runs one updateGame step. Progress lives in the "frozenbubble" preferences, where "level" and
 * "Unlock_level" are both zero-based, while gems are read through MainMenuActivity.getCoins from
 * the default preferences. The tests cover Splash's buttons and its raising of the unlocked level,
 * the selector's lock on levels, firing and restoring a board across recreate, arcade rounds with
 * their gem reward, and a GameView built from level data and then released.
 */
package jalnobex.bs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import jalnobex.laser.MainMenuActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bubble half's jobs from its screens: Splash, the level selector, the game in BSA and the
 * arcade in BAA, with GameView's own thread methods driving the engine it builds.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleScreensTest {

	/**
	 * The game's own preferences file, kept apart from the default preferences that hold the gems.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("frozenbubble",
				Context.MODE_PRIVATE);
	}

	private static Object get(Object target, String name) throws Exception {
		// Looks only at fields declared on the runtime class itself; an inherited field throws
		// NoSuchFieldException.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void call(Object target, String name, Object... args) throws Exception {
		// Invokes every declared method with this name using the same arguments; a name with no
		// match does nothing.
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(target, args);
			}
		}
	}

	private static GameView gameView(Activity activity) {
		// The game view is the first child of the content frame.
		return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at a logical point of the field, on a 480x800 surface (scale 1.5, offsets -240, 40). */
	private static void touch(GameView view, double x, double y) throws Exception {
		// For example, the logical point (250, 200) lands at (135, 340) on the surface and (318,
		// 100) lands at (237, 190).
		view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, (float) (x * 1.5 - 240), (float) (y * 1.5 + 40), 0));
		// One step lets the engine act on the touch right away.
		call(view.getThread(), "updateGame");
	}

	private static int[] cells(GameEngine engine) {
		// Flattened column by column: index i is column i / ROWS and row i % ROWS; empty cells are
		// -1 and others hold their color, so whole boards compare with assertArrayEquals.
		int[] cells = new int[GameEngine.COLUMNS * GameEngine.ROWS];
		for (int i = 0; i < cells.length; i++) {
			Bubble bubble = engine.grid[i / GameEngine.ROWS][i % GameEngine.ROWS];
			cells[i] = bubble == null ? -1 : bubble.color;
		}
		return cells;
	}

	@Test
	public void splashOpensTheGameLevelsAndArcadeAndRaisesTheUnlockedLevel() {
		prefs().edit().putInt("level", 5).putInt("Unlock_level", 2).commit();
		Splash splash = Robolectric.setupActivity(Splash.class);
		// Splash lifts Unlock_level up to the saved level, from 2 to 5 here.
		assertEquals(5, prefs().getInt("Unlock_level", 0));

		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content))
				.getChildAt(0);
		Class<?>[] opened = { BSA.class, LevelSelectorActivity.class, BAA.class };
		for (int i = 0; i < opened.length; i++) {
			// background and logo come first, then the buttons
			root.getChildAt(2 + i).performClick();
			// getNextStartedActivity consumes each start, so each click's own intent is the one
			// checked.
			assertEquals(opened[i].getName(), shadowOf(splash).getNextStartedActivity()
					.getComponent().getClassName());
		}
		// watch video: the rewarded video pays gems
		int coins = MainMenuActivity.getCoins();
		root.getChildAt(5).performClick();
		// The reward is paid through the main looper, so it must be idled before gems are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainMenuActivity.getCoins() > coins);
	}

	@Test
	public void levelSelectorStartsUnlockedLevelsAndRefusesLockedOnes() {
		prefs().edit().putInt("Unlock_level", 3).commit();
		LevelSelectorActivity selector = Robolectric.setupActivity(LevelSelectorActivity.class);
		GridView grid = (GridView) selector.findViewById(
				freegames.simulator.prank.electricscreen.R.id.grid_levelselector);
		// The grid offers 640 levels however many are unlocked.
		assertEquals(640, grid.getAdapter().getCount());

		// Unlock_level is zero-based: 3 opens levels 1 to 4, so level 5 vibrates and toasts
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		// A locked level starts nothing, shows a toast, vibrates for 100 ms and keeps the selector
		// open.
		assertNull(shadowOf(selector).getNextStartedActivity());
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(100, shadowOf((Vibrator) selector.getSystemService(Context.VIBRATOR_SERVICE))
				.getMilliseconds());
		assertFalse(selector.isFinishing());

		// level 4 is saved zero-based and the game starts
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		assertEquals(3, prefs().getInt("level", 0));
		assertEquals(BSA.class.getName(), shadowOf(selector).getNextStartedActivity()
				.getComponent().getClassName());
		// Picking an open level closes the selector behind the game.
		assertTrue(selector.isFinishing());
	}

	@Test
	public void theGameFiresAtATouchAndARecreatedScreenGoesOnWithTheSameBoard()
			throws Exception {
		prefs().edit().putInt("level", 2).commit();
		ActivityController<BSA> controller = Robolectric.buildActivity(BSA.class).setup();
		GameView view = gameView(controller.get());
		assertEquals(2, view.getThread().getLevel());
		view.getThread().setSurfaceSize(480, 800);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The first frame is drawn at the new size before any touch, as touch's mapping expects.
		call(view.getThread(), "drawFrame", canvas);

		GameEngine engine = (GameEngine) get(view.getThread(), "engine");
		int[] before = cells(engine);
		// a touch high up on the left aims there and fires
		touch(view, 250, 200);
		assertNotNull(engine.flying);
		// The touch is left of the launcher, so the aim angle is above π/2.
		assertTrue(engine.angle > Math.PI / 2);
		// At most 100 steps, drawing after each one, until the bubble lands.
		for (int i = 0; i < 100 && engine.flying != null; i++) {
			call(view.getThread(), "updateGame");
			call(view.getThread(), "drawFrame", canvas);
		}
		assertNull(engine.flying);
		assertEquals(1, engine.shots);
		int[] board = cells(engine);
		assertFalse(Arrays.equals(before, board));
		// The colors of the current and next bubbles are kept to compare after the rebuild.
		int[] inPlay = { engine.current.color, engine.next.color };

		// The activity is destroyed and rebuilt; the new engine must carry the same board, bubbles
		// in play, shot count, bubbles left and level.
		controller.recreate();
		GameEngine restored = (GameEngine) get(gameView(controller.get()).getThread(), "engine");
		assertArrayEquals(board, cells(restored));
		assertArrayEquals(inPlay, new int[] { restored.current.color, restored.next.color });
		assertEquals(1, restored.shots);
		assertEquals(engine.bubbleManager.getBubblesLeft(), restored.bubbleManager.getBubblesLeft());
		assertEquals(2, gameView(controller.get()).getThread().getLevel());
		controller.pause().stop().destroy();
	}

	@Test
	public void arcadePlaysRoundsApartFromTheLevelsAndPaysANewBest() throws Exception {
		prefs().edit().putInt("level", 7).putInt("Unlock_level", 7).commit();
		// a new process: the gems are stored and no main menu has loaded them
		for (String name : new String[] { "progressPrefs", "coins" }) {
			// Clears MainMenuActivity's static preferences and gem count so that getCoins must
			// read the stored 7.
			Field field = MainMenuActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("coins") ? 0 : null);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(MainMenuActivity.coinsKey, 7).commit();
		BAA arcade = Robolectric.setupActivity(BAA.class);
		GameView view = gameView(arcade);
		// The arcade starts at round 0 whatever level is saved.
		assertEquals(0, view.getThread().getLevel());
		view.getThread().setSurfaceSize(480, 800);
		call(view.getThread(), "drawFrame",
				new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		GameEngine engine = (GameEngine) get(view.getThread(), "engine");
		int[][] pair = new int[GameEngine.COLUMNS][GameEngine.ROWS];
		for (int[] column : pair) {
			Arrays.fill(column, -1);
		}
		// An otherwise empty board with two color-1 bubbles side by side in row 0.
		pair[3][0] = pair[4][0] = 1;
		engine.load(pair);
		// The shot uses the bubble object at [3][0], so it has the same color as the pair.
		engine.current = engine.grid[3][0];
		// Aims at the pair; the hit clears the board, so the engine reaches WON.
		touch(view, 318, 100);
		for (int i = 0; i < 100 && engine.state == GameEngine.PLAYING; i++) {
			call(view.getThread(), "updateGame");
		}
		assertEquals(GameEngine.WON, engine.state);
		// Winning raised the stored 7 gems to 8.
		assertEquals(8, MainMenuActivity.getCoins());

		// the next touch starts round 2; the numbered levels are left alone
		touch(view, 318, 100);
		// Round 2 is level 1, zero-based, and the saved level and unlock stay at 7.
		assertEquals(1, view.getThread().getLevel());
		assertEquals(7, prefs().getInt("level", 0));
		assertEquals(7, prefs().getInt("Unlock_level", 0));
	}

	@Test
	public void aViewGivenLevelDataStartsAtThatLevelAndReleaseEndsItsThread() throws Exception {
		// A plain Activity stands as BSA.instance and is the context the view is built with.
		BSA.instance = Robolectric.setupActivity(Activity.class);
		// An empty level buffer with level 4 given.
		GameView view = new GameView(BSA.instance, new byte[0], 4);
		assertEquals(4, view.getThread().getLevel());

		view.release();
		// Waits up to 2 s for the thread to end after release.
		view.getThread().join(2000);
		assertFalse(view.getThread().isAlive());
	}
}
