package jalnobex.bs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jalnobex.laser.MainMenuActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the bubble game rests on, played on boards written row by row: a letter is a colour
 * (A = 0), a dot an empty place.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	private Activity activity;
	/**
	 * One bubble per colour index, so bubbles[i] is the bubble a board letter i places (A is 0, H
	 * is 7).
	 */
	private Bubble[] bubbles = new Bubble[8];
	private GameEngine engine;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		for (int i = 0; i < bubbles.length; i++) {
			bubbles[i] = new Bubble(i);
		}
		// LevelManager level numbers are zero-based here: 4 is the level the win test calls level
		// 5.
		engine = engine(new LevelManager(activity, activity, 4));
	}

	private GameEngine engine(LevelManager levelManager) {
		// Every Bubble-array argument but one gets the same eight bubbles; that one gets only the
		// first six.
		Bubble[] six = Arrays.copyOf(bubbles, 6);
		// All the single Bubble arguments share this one bubble, numbered 99.
		Bubble one = new Bubble(99);
		return new GameEngine(one, bubbles, bubbles, bubbles, six, one, one, one, one, one,
				one, one, null, new SoundManager(activity), levelManager, activity);
	}

	private static int[][] board(String... rows) {
		// Indexed [column][row] like engine.grid. Every place starts at -1 (empty), so short rows
		// and rows not given stay empty.
		int[][] board = new int[GameEngine.COLUMNS][GameEngine.ROWS];
		for (int[] column : board) {
			Arrays.fill(column, -1);
		}
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < rows[row].length(); col++) {
				if (rows[row].charAt(col) != '.') {
					// Example: board("...AB...") puts 0 at [3][0] and 1 at [4][0], and leaves
					// every other place at -1.
					board[col][row] = rows[row].charAt(col) - 'A';
				}
			}
		}
		return board;
	}

	/** Fires the current bubble at the angle and lets it fly until it sticks. */
	private void shoot(Bubble bubble, double angle) {
		engine.current = bubble;
		engine.angle = angle;
		// The third argument true fires. The loop then gives the bubble up to 200 frames, and the
		// assert fails a shot that never sticks.
		engine.update(false, false, true, 0, null);
		for (int i = 0; i < 200 && engine.flying != null; i++) {
			engine.update(false, false, false, 0, null);
		}
		assertNull(engine.flying);
	}

	/** Lets a bubble rise from just below (col, row) until it sticks there. */
	private void stickAt(Bubble bubble, int col, int row) {
		engine.flying = bubble;
		// Starting one pixel below the cell centre and rising 4 per frame, the bubble reaches the
		// cell within a frame or two; 20 frames is only a bound.
		engine.flyX = engine.cellX(col, row);
		engine.flyY = engine.cellY(row) + 1;
		engine.flyDX = 0;
		engine.flyDY = -4;
		for (int i = 0; i < 20 && engine.flying != null; i++) {
			engine.update(false, false, false, 0, null);
		}
		assertNull(engine.flying);
	}

	/**
	 * int[] compares by identity, so cells become "col,row" strings to compare as a set.
	 */
	private Set<String> cells(Iterable<int[]> cells) {
		Set<String> names = new HashSet<String>();
		for (int[] cell : cells) {
			names.add(cell[0] + "," + cell[1]);
		}
		return names;
	}

	@Test
	public void neighboursFollowTheAlternatingRows() {
		// an even row (8 places) touches c - 1 and c above and below; an odd row (7, shifted
		// right) touches c and c + 1
		assertEquals(new HashSet<String>(Arrays.asList("2,2", "4,2", "2,1", "3,1", "2,3", "3,3")),
				cells(GameEngine.neighbours(3, 2)));
		assertEquals(new HashSet<String>(Arrays.asList("2,1", "4,1", "3,0", "4,0", "3,2", "4,2")),
				cells(GameEngine.neighbours(3, 1)));
		// edges: the last place of an odd row is 6, and nothing lies above row 0
		assertEquals(new HashSet<String>(Arrays.asList("1,0", "0,1")),
				cells(GameEngine.neighbours(0, 0)));
		assertEquals(new HashSet<String>(Arrays.asList("5,1", "6,0", "7,0", "6,2", "7,2")),
				cells(GameEngine.neighbours(6, 1)));
		// Odd rows hold 7 places (0 to 6), even rows 8, so column 7 exists only on even rows.
		assertFalse(GameEngine.inGrid(7, 1));
		assertTrue(GameEngine.inGrid(7, 2));
	}

	@Test
	public void bubblesStickUnderABubbleAtTheCeilingAndAfterAWall() {
		engine.load(board("...AB..."));
		// straight up from x 318 it meets A and B and hangs between them in row 1
		shoot(bubbles[2], Math.PI / 2);
		assertSame(bubbles[2], engine.grid[3][1]);
		// Three left: A, B and the bubble that stuck.
		assertEquals(3, engine.bubbleManager.getBubblesLeft());
		// up and left it bounces off the left wall once and meets the ceiling at x 331
		engine.load(board("A......."));
		shoot(bubbles[3], Math.PI / 2 + 0.6);
		// flyDX still holds the last velocity after sticking; a positive value shows the wall
		// flipped it.
		assertTrue(engine.flyDX > 0);
		assertSame(bubbles[3], engine.grid[4][0]);
	}

	@Test
	public void threeOfAColourFallAndTwoDoNot() {
		engine.load(board("B..AA...", "........"));
		shoot(bubbles[0], Math.PI / 2);
		// A, A and the A stuck under them are three: they fall, B stays
		assertNull(engine.grid[3][0]);
		assertNull(engine.grid[4][0]);
		assertNull(engine.grid[3][1]);
		assertSame(bubbles[1], engine.grid[0][0]);
		// Only B remains.
		assertEquals(1, engine.bubbleManager.getBubblesLeft());

		engine.load(board("B..AC..."));
		shoot(bubbles[0], Math.PI / 2);
		assertSame(bubbles[0], engine.grid[3][1]);
		// Two A's do not fall, so B, A, C and the new A make four.
		assertEquals(4, engine.bubbleManager.getBubblesLeft());
	}

	@Test
	public void bubblesNoLongerJoinedToTheCeilingDrop() {
		// D and E hang only from the two A's; H is held by the ceiling
		engine.load(board("AA.....H", "D.......", "E......."));
		// Placing A at (2,0) makes three A's, which fall. D and E then hang from nothing and drop
		// too, which leaves only H.
		stickAt(bubbles[0], 2, 0);
		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 3; row++) {
				assertNull(engine.grid[col][row]);
			}
		}
		assertSame(bubbles[7], engine.grid[7][0]);
		assertEquals(1, engine.bubbleManager.getBubblesLeft());
		assertEquals(GameEngine.PLAYING, engine.state);
	}

	@Test
	public void theCeilingComesDownEveryFewShots() {
		engine.load(board("ABCDABCD"));
		double top = engine.cellY(0);
		// Two shots short of a drop, so the first shot leaves the ceiling and the second lowers it
		// by one step.
		engine.shots = GameEngine.SHOTS_PER_DROP - 2;
		shoot(bubbles[4], Math.PI / 2);
		assertEquals(0, engine.steps);
		shoot(bubbles[5], Math.PI / 2 - 0.3);
		assertEquals(1, engine.steps);
		assertEquals(top + GameEngine.ROW_HEIGHT, engine.cellY(0), 0);
	}

	@Test
	public void aClearedBoardWinsAndAdvancesAndABubblePastTheLineLoses() {
		// The coin total is global and outlives the test, so the check is on the difference.
		int coins = MainMenuActivity.getCoins();
		engine.load(board("...AA..."));
		shoot(bubbles[0], Math.PI / 2);
		assertEquals(GameEngine.WON, engine.state);
		// After a win, update returns false until the fire input and true on it.
		assertFalse(engine.update(false, false, false, 0, null));
		assertTrue(engine.update(false, false, true, 0, null));
		// level 5 (zero-based 4) won: level 6 saved and unlocked, a gem for the new best
		assertEquals(5, activity.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE)
				.getInt("level", 0));
		assertEquals(5, activity.getSharedPreferences("frozenbubble", Context.MODE_PRIVATE)
				.getInt("Unlock_level", 0));
		assertEquals(coins + 1, MainMenuActivity.getCoins());

		// a column down to row 10 under a ceiling one row down: the next bubble passes the line
		LevelManager levels = new LevelManager(activity, activity, 9);
		engine = engine(levels);
		// Alternating A and B never make three of a colour, so nothing falls while the column
		// grows to row 10.
		engine.load(board("A", "B", "A", "B", "A", "B", "A", "B", "A", "B", "A"));
		// One ceiling step pushes row 11 past the line.
		engine.steps = 1;
		stickAt(bubbles[2], 0, 11);
		assertSame(bubbles[2], engine.grid[0][11]);
		assertEquals(GameEngine.LOST, engine.state);
		assertFalse(engine.update(true, false, false, 0, null));
		assertTrue(engine.update(false, false, true, 0, null));
		// A loss keeps the level where it was.
		assertEquals(9, levels.getLevel());
	}

	@Test
	public void aHurriedPlayerSeesTheBubbleFireByItself() {
		engine.load(board("ABCDABCD"));
		// One frame short of AUTO_FIRE_FRAMES nothing fires; the next frame fires by itself and
		// counts as a shot.
		for (int i = 0; i < GameEngine.AUTO_FIRE_FRAMES - 1; i++) {
			engine.update(false, false, false, 0, null);
		}
		assertNull(engine.flying);
		assertEquals(0, engine.shots);
		engine.update(false, false, false, 0, null);
		assertNotNull(engine.flying);
		assertEquals(1, engine.shots);
	}

	@Test
	public void aLevelsLayoutFollowsFromItsNumber() {
		int[][] five = new LevelManager(activity, activity, 5).getBoard();
		// The same number always gives the same layout.
		assertTrue(Arrays.deepEquals(five, new LevelManager(activity, activity, 5).getBoard()));
		assertFalse(Arrays.deepEquals(five, new LevelManager(activity, activity, 6).getBoard()));
		// more colours and rows as the number grows
		assertArrayEquals(new int[] { 3, 4 }, colorsAndRows(new LevelManager(activity, activity, 0).getBoard()));
		assertArrayEquals(new int[] { 8, 8 }, colorsAndRows(new LevelManager(activity, activity, 639).getBoard()));
	}

	private static int[] colorsAndRows(int[][] board) {
		Set<Integer> colours = new HashSet<Integer>();
		int rows = 0;
		for (int col = 0; col < GameEngine.COLUMNS; col++) {
			for (int row = 0; row < GameEngine.ROWS; row++) {
				if (board[col][row] >= 0) {
					colours.add(board[col][row]);
					// Rows counts down to the deepest filled place, so a board filling rows 0 to 3
					// reports 4.
					rows = Math.max(rows, row + 1);
				}
			}
		}
		return new int[] { colours.size(), rows };
	}

	@Test
	public void digitsAdvanceByOneCellOfTheStripAtAnyScale() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		Bubble font = new Bubble(0);
		// The strip is ten cells: at scale 1, 160 / 10 = 16.
		font.bitmap = Bitmap.createBitmap(160, 24, Bitmap.Config.ARGB_8888);
		assertEquals(16, new DigitRenderer(font).draw('7', 10, 10, canvas, 1, 0, 0));
		font.bitmap = Bitmap.createBitmap(240, 36, Bitmap.Config.ARGB_8888);
		// A strip 1.5 times as large, 240 / 10 = 24 per cell, drawn at scale 1.5 still advances 24
		// / 1.5 = 16.
		assertEquals(16, new DigitRenderer(font).draw('0', 10, 10, canvas, 1.5, 4, 0));
		// forDigit returns the null character for 12 in radix 10, so no digit is drawn and the
		// advance is 0.
		assertEquals(0, new DigitRenderer(font).draw(Character.forDigit(12, 10), 10, 10, canvas, 1.5, 4, 0));
	}
}
