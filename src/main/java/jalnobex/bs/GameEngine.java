package jalnobex.bs;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.Random;
import java.util.Vector;

import jalnobex.laser.MainMenuActivity;

/**
 * One round of the bubble game in the 640x480 logical field that GameView scales. Bubbles sit on
 * a grid of 8 columns whose odd rows are shifted half a bubble right and hold 7; the grid hangs
 * from the compressor, which comes down one row every few shots. The launcher at the bottom fires
 * the current bubble, which bounces off the side walls and sticks where it meets the ceiling or a
 * bubble.
 */
public class GameEngine {
	/**
	 * When set, the aim sweeps by itself and a shot fires on every frame in which no bubble is
	 * flying.
	 */
	public static boolean demoMode = false;

	// the screen that is paid for new bests, kept across rounds
	private static Activity activity;
	// the scale and offsets of the last frame drawn, which bring touches into the logical field
	private static double viewScale = 1;
	private static int viewOffsetX, viewOffsetY;

	/**
	 * The grid is indexed [col][row] everywhere. Odd rows leave column 7 empty, and rows 12 and 13
	 * lie past LOSE_ROW.
	 */
	static final int COLUMNS = 8, ROWS = 13;
	// a bubble whose row, counted from the top of the field, reaches this has passed the line
	static final int LOSE_ROW = 12;
	/**
	 * LEFT + 8 * SIZE = RIGHT (190 + 256 = 446), so an even row of 8 bubbles fills the width
	 * exactly.
	 */
	static final int LEFT = 190, RIGHT = 446, TOP = 44, ROW_HEIGHT = 28, SIZE = 32;
	/**
	 * LAUNCH_X is the field's centre: (190 + 446) / 2 = 318.
	 */
	static final int LAUNCH_X = 318, LAUNCH_Y = 406;
	// a flying bubble sticks when a board bubble's centre is nearer than this
	static final double TOUCH_DISTANCE = 28;
	/**
	 * SPEED is in logical pixels per frame and AIM_STEP in radians per frame a key is held.
	 * MIN_ANGLE keeps the aim 0.2 radians off horizontal on both sides.
	 */
	static final double SPEED = 12, AIM_STEP = 0.05, MIN_ANGLE = 0.2;
	/**
	 * The compressor drops after shots 8, 16, 24 and so on. The warning starts after 150 idle
	 * frames, and the launcher fires by itself at 250.
	 */
	static final int SHOTS_PER_DROP = 8, HURRY_FRAMES = 150, AUTO_FIRE_FRAMES = 250;
	static final int PLAYING = 0, WON = 1, LOST = 2;

	private Bubble[] bubbles;
	private Bubble[] frozen;
	private Bubble[] fixed;
	private Bubble blink, win, lose, hurry, penguins, compressor, compressorBody;
	private Drawable launcher;
	private SoundManager soundManager;
	private LevelManager levelManager;
	BubbleManager bubbleManager;
	private Random random = new Random();

	/**
	 * Places hold the shared sprites from bubbles, so colours are compared by reference.
	 */
	Bubble[][] grid = new Bubble[COLUMNS][ROWS];
	Bubble current, next, flying;
	// aim in radians from the right-hand side, PI / 2 straight up
	double angle = Math.PI / 2;
	double flyX, flyY, flyDX, flyDY;
	int state = PLAYING;
	// rows the compressor has come down, shots fired, frames waited for a shot
	int steps, shots, idleFrames;
	private int frame;
	private boolean fireWasDown;
	// the place that took the last bubble, and the frame of the fixed set shown over it
	private int stuckCol, stuckRow, stuckFrame = -1;
	// falling bubbles: x, y, vertical speed, colour
	private Vector<double[]> falling = new Vector<double[]>();

	/**
	 * bubblesBlind is a second set for the board's colours; GameView hands the normal set in
	 * both places, so only bubbles is drawn.
	 */
	public GameEngine(Bubble backgroundSprite, Bubble[] bubbles,
			Bubble[] bubblesBlind, Bubble[] frozen, Bubble[] fixed,
			Bubble blink, Bubble win, Bubble lose, Bubble hurry,
			Bubble penguins, Bubble compressor, Bubble compressorBody,
			Drawable launcher, SoundManager soundManager,
			LevelManager levelManager, Activity activity) {
		this.bubbles = bubbles;
		this.frozen = frozen;
		this.fixed = fixed;
		this.blink = blink;
		this.win = win;
		this.lose = lose;
		this.hurry = hurry;
		this.penguins = penguins;
		this.compressor = compressor;
		this.compressorBody = compressorBody;
		this.launcher = launcher;
		this.soundManager = soundManager;
		this.levelManager = levelManager;
		if (activity != null) {
			GameEngine.activity = activity;
		}
		load(levelManager.getBoard());
	}

	public static void setActivity(Activity activity) {
		GameEngine.activity = activity;
	}

	/**
	 * Fills the grid from a board of colour indices (-1 empty) and draws the first two bubbles
	 * from the colours on it.
	 */
	void load(int[][] board) {
		bubbleManager = new BubbleManager(bubbles);
		for (int col = 0; col < COLUMNS; col++) {
			for (int row = 0; row < ROWS; row++) {
				grid[col][row] = board[col][row] < 0 ? null : bubbles[board[col][row]];
				bubbleManager.addBubble(grid[col][row]);
			}
		}
		// Drawn only after every board bubble has been counted, so both come from colours on the
		// board.
		current = randomBubble();
		next = randomBubble();
	}

	private Bubble randomBubble() {
		return bubbles[bubbleManager.randomBubbleIndex(random)];
	}

	static boolean inGrid(int col, int row) {
		// Odd rows hold one place fewer: row 1 accepts columns 0 to 6 only.
		return row >= 0 && row < ROWS && col >= 0 && col < COLUMNS - row % 2;
	}

	/**
	 * The places touching (col, row): one each side and two in each row next to it. An odd row
	 * sits half a bubble right, so its place c touches c and c + 1 of the rows beside it, while
	 * an even row's place c touches c - 1 and c.
	 */
	static Vector<int[]> neighbours(int col, int row) {
		int shift = row % 2;
		int[][] around = { { col - 1, row }, { col + 1, row },
				{ col - 1 + shift, row - 1 }, { col + shift, row - 1 },
				{ col - 1 + shift, row + 1 }, { col + shift, row + 1 } };
		Vector<int[]> cells = new Vector<int[]>();
		for (int[] cell : around) {
			if (inGrid(cell[0], cell[1])) {
				cells.add(cell);
			}
		}
		return cells;
	}

	double cellX(int col, int row) {
		// Row 0, column 0 is centred at 190 + 16 = 206, and row 1 starts half a bubble further
		// right, at 222.
		return LEFT + SIZE / 2 + col * SIZE + (row % 2) * SIZE / 2;
	}

	double cellY(int row) {
		// Each compressor step moves every row down by ROW_HEIGHT. Row 0's centre is at 44 + 16 =
		// 60 at first and 88 after one step.
		return TOP + SIZE / 2 + (row + steps) * ROW_HEIGHT;
	}

	/**
	 * The occupied places joined to the start places through occupied places, all of the given
	 * colour unless it is null.
	 */
	Vector<int[]> joined(Vector<int[]> start, Bubble colour) {
		// seen lets each place be expanded at most once, so the walk ends and found never holds a
		// place twice.
		boolean[][] seen = new boolean[COLUMNS][ROWS];
		Vector<int[]> found = new Vector<int[]>();
		Vector<int[]> todo = new Vector<int[]>(start);
		while (!todo.isEmpty()) {
			int[] cell = todo.remove(todo.size() - 1);
			Bubble bubble = grid[cell[0]][cell[1]];
			if (seen[cell[0]][cell[1]] || bubble == null
					|| (colour != null && bubble != colour)) {
				continue;
			}
			seen[cell[0]][cell[1]] = true;
			found.add(cell);
			todo.addAll(neighbours(cell[0], cell[1]));
		}
		return found;
	}

	/**
	 * Runs one frame. Returns true once the round is over and a new fire asks for the next one.
	 */
	public boolean update(boolean left, boolean right, boolean fire,
			double aimOffset, double[] touchPoint) {
		// Only the frame in which fire goes down counts, so holding fire does not shoot again.
		boolean pressed = fire && !fireWasDown;
		fireWasDown = fire;
		frame++;
		// The list is walked backwards so remove(i) does not skip an entry. Falling speed grows by
		// 1.5 each frame, and a bubble is dropped once it passes y 520, below the 480 high field.
		for (int i = falling.size() - 1; i >= 0; i--) {
			double[] bubble = falling.get(i);
			bubble[1] += bubble[2];
			bubble[2] += 1.5;
			if (bubble[1] > 520) {
				falling.remove(i);
			}
		}
		// Advances the fixed animation one frame per update and ends it after its last frame.
		if (stuckFrame >= 0 && ++stuckFrame >= fixed.length) {
			stuckFrame = -1;
		}
		if (state != PLAYING) {
			// the panel stays up until the next fire
			return pressed;
		}

		if (left) {
			angle += AIM_STEP;
		}
		if (right) {
			angle -= AIM_STEP;
		}
		// a trackball move to the right turns the launcher right
		angle -= aimOffset * AIM_STEP / 5;
		if (touchPoint != null && fire) {
			// The touch is mapped back with the scale and offsets stored by the last draw.
			double x = (touchPoint[0] - viewOffsetX) / viewScale;
			double y = (touchPoint[1] - viewOffsetY) / viewScale;
			// Touches at or below the launcher leave the aim alone, since they would point it
			// downward.
			if (y < LAUNCH_Y) {
				angle = Math.atan2(LAUNCH_Y - y, x - LAUNCH_X);
			}
		}
		if (demoMode) {
			angle = Math.PI / 2 + Math.sin(frame / 20.0);
			pressed = true;
		}
		// This clamp runs after every input, demo included, keeping the aim between 0.2 and about
		// 2.94 radians.
		angle = Math.max(MIN_ANGLE, Math.min(Math.PI - MIN_ANGLE, angle));

		// While a bubble flies, the aim still moves, but nothing fires and idleFrames holds.
		if (flying != null) {
			fly();
			return false;
		}
		idleFrames++;
		// The test is == so the hurry sound plays once per wait, not on every later frame.
		if (idleFrames == HURRY_FRAMES) {
			soundManager.playSound(SoundManager.HURRY);
		}
		if (pressed || idleFrames >= AUTO_FIRE_FRAMES) {
			flying = current;
			current = next;
			next = randomBubble();
			flyX = LAUNCH_X;
			flyY = LAUNCH_Y;
			flyDX = Math.cos(angle) * SPEED;
			// Screen y grows downward, hence the minus sign. At PI / 2 the bubble rises straight
			// up at 12 per frame.
			flyDY = -Math.sin(angle) * SPEED;
			shots++;
			idleFrames = 0;
			soundManager.playSound(SoundManager.LAUNCH);
		}
		return false;
	}

	/**
	 * Moves the flying bubble in four small steps, so that it meets a bubble before it can pass
	 * it, bouncing off the side walls.
	 */
	private void fly() {
		// The flying != null test stops the remaining steps once stick has placed the bubble.
		for (int i = 0; i < 4 && flying != null; i++) {
			flyX += flyDX / 4;
			flyY += flyDY / 4;
			// An overshoot past a wall is mirrored back in: 3 pixels beyond the left limit of 206
			// puts the bubble at 209.
			if (flyX < LEFT + SIZE / 2 || flyX > RIGHT - SIZE / 2) {
				double wall = flyX < LEFT + SIZE / 2 ? LEFT + SIZE / 2 : RIGHT - SIZE / 2;
				flyX = 2 * wall - flyX;
				flyDX = -flyDX;
				soundManager.playSound(SoundManager.REBOUND);
			}
			// The ceiling is row 0's centre line, which comes down with the compressor.
			boolean meets = flyY <= cellY(0);
			for (int col = 0; col < COLUMNS && !meets; col++) {
				for (int row = 0; row < ROWS && !meets; row++) {
					meets = grid[col][row] != null
							&& Math.hypot(flyX - cellX(col, row), flyY - cellY(row)) < TOUCH_DISTANCE;
				}
			}
			if (meets) {
				stick();
			}
		}
	}

	/**
	 * Puts the flying bubble in the nearest empty place that hangs from the ceiling or a bubble,
	 * then lets three or more of its colour fall, and with them every bubble no longer joined to
	 * the ceiling. Ends the round when the board is clear or a bubble has passed the line.
	 */
	private void stick() {
		int bestCol = 0, bestRow = 0;
		double best = Double.MAX_VALUE;
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS - row % 2; col++) {
				// Only empty places that hang compete, so the bubble may settle a little away from
				// where it stopped.
				if (grid[col][row] != null || !hangs(col, row)) {
					continue;
				}
				double distance = Math.hypot(flyX - cellX(col, row), flyY - cellY(row));
				if (distance < best) {
					best = distance;
					bestCol = col;
					bestRow = row;
				}
			}
		}
		grid[bestCol][bestRow] = flying;
		bubbleManager.addBubble(flying);
		flying = null;
		stuckCol = bestCol;
		stuckRow = bestRow;
		stuckFrame = 0;
		soundManager.playSound(SoundManager.STICK);

		Vector<int[]> start = new Vector<int[]>();
		start.add(new int[] { bestCol, bestRow });
		// The group includes the new bubble itself, so two touching bubbles of its colour are
		// enough to make three.
		Vector<int[]> group = joined(start, grid[bestCol][bestRow]);
		if (group.size() >= 3) {
			for (int[] cell : group) {
				fall(cell[0], cell[1]);
			}
			// Once the group is gone, every bubble no longer reachable from row 0 through any
			// colour falls too.
			Vector<int[]> ceiling = new Vector<int[]>();
			for (int col = 0; col < COLUMNS; col++) {
				ceiling.add(new int[] { col, 0 });
			}
			boolean[][] held = new boolean[COLUMNS][ROWS];
			for (int[] cell : joined(ceiling, null)) {
				held[cell[0]][cell[1]] = true;
			}
			for (int col = 0; col < COLUMNS; col++) {
				for (int row = 0; row < ROWS; row++) {
					if (grid[col][row] != null && !held[col][row]) {
						fall(col, row);
					}
				}
			}
			soundManager.playSound(SoundManager.DESTROY);
		}

		// This is checked before the drop, so a clearing shot never lowers the compressor.
		if (bubbleManager.getBubblesLeft() == 0) {
			state = WON;
			// Read before advance moves the level on: clearing zero-based level 4 records 5.
			int won = levelManager.getLevel() + 1;
			levelManager.advance();
			if (levelManager.arcade) {
				MainMenuActivity.updateMaxArcadeLevel(activity, won);
			} else {
				MainMenuActivity.updateMaxBallLevel(activity, won);
			}
			soundManager.playSound(SoundManager.WIN);
			return;
		}
		// shots counts every fire, so the drop comes on every eighth shot even when that shot
		// cleared bubbles.
		if (shots % SHOTS_PER_DROP == 0) {
			steps++;
			soundManager.playSound(SoundManager.COMPRESSOR);
		}
		for (int col = 0; col < COLUMNS; col++) {
			for (int row = 0; row < ROWS; row++) {
				// Compressor steps are added to the row: a bubble in row 9 loses the round once
				// the compressor is 3 rows down.
				if (grid[col][row] != null && row + steps >= LOSE_ROW) {
					state = LOST;
				}
			}
		}
		if (state == LOST) {
			soundManager.playSound(SoundManager.LOSE);
		} else if (bubbleManager.counts[colourOf(next)] == 0) {
			// the next bubble takes a colour still on the board
			next = randomBubble();
		}
	}

	private boolean hangs(int col, int row) {
		// Row 0 hangs from the ceiling; any other place needs an occupied neighbour.
		boolean hangs = row == 0;
		for (int[] cell : neighbours(col, row)) {
			hangs |= grid[cell[0]][cell[1]] != null;
		}
		return hangs;
	}

	private void fall(int col, int row) {
		falling.add(new double[] { cellX(col, row), cellY(row), -3,
				colourOf(grid[col][row]) });
		// The count is lowered while the place still holds the sprite, before it is cleared.
		bubbleManager.removeBubble(grid[col][row]);
		grid[col][row] = null;
	}

	private int colourOf(Bubble bubble) {
		int colour = 0;
		// The colour is found by reference, so only sprites taken from bubbles may be passed here.
		while (bubbles[colour] != bubble) {
			colour++;
		}
		return colour;
	}

	public void draw(Canvas canvas, double scale, int offsetX, int offsetY) {
		// Stored here for update's touch mapping and for width and height, so both use the frame
		// just drawn.
		viewScale = scale;
		viewOffsetX = offsetX;
		viewOffsetY = offsetY;
		// the compressor rests on the ceiling, its body filling the rows it has come down
		double top = cellY(0) - SIZE / 2 - height(compressor);
		for (int i = 1; i <= steps; i++) {
			put(canvas, compressorBody, LAUNCH_X - width(compressorBody) / 2, top - i
					* ROW_HEIGHT);
		}
		put(canvas, compressor, LAUNCH_X - width(compressor) / 2, top);

		for (int col = 0; col < COLUMNS; col++) {
			for (int row = 0; row < ROWS; row++) {
				if (grid[col][row] != null) {
					putBubble(canvas, grid[col][row], cellX(col, row), cellY(row));
				}
			}
		}
		if (stuckFrame >= 0 && grid[stuckCol][stuckRow] != null) {
			put(canvas, fixed[stuckFrame], cellX(stuckCol, stuckRow) - SIZE / 2,
					cellY(stuckRow) - SIZE / 2);
		}
		for (double[] bubble : falling) {
			put(canvas, bubbles[(int) bubble[3]], bubble[0] - SIZE / 2, bubble[1] - SIZE / 2);
		}
		if (flying != null) {
			putBubble(canvas, flying, flyX, flyY);
		}

		// the launcher, turned to the aim
		float x = (float) (LAUNCH_X * scale + offsetX);
		float y = (float) (LAUNCH_Y * scale + offsetY);
		// half is a full SIZE at screen scale, so the launcher is drawn two bubbles wide.
		int half = (int) (SIZE * scale);
		canvas.save();
		// At PI / 2 the rotation is 0 degrees; aiming further left turns the canvas anticlockwise.
		canvas.rotate((float) (90 - Math.toDegrees(angle)), x, y);
		launcher.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
		launcher.draw(canvas);
		canvas.restore();

		putBubble(canvas, current, LAUNCH_X, LAUNCH_Y);
		putBubble(canvas, next, LAUNCH_X, LAUNCH_Y + 40);
		put(canvas, penguins, LAUNCH_X + 50, LAUNCH_Y - 10);
		// The warning blinks 4 frames on and 4 off.
		if (state == PLAYING && flying == null && idleFrames >= HURRY_FRAMES
				&& (frame / 4) % 2 == 0) {
			put(canvas, blink, LAUNCH_X - SIZE / 2, LAUNCH_Y - SIZE / 2);
			put(canvas, hurry, LAUNCH_X - width(hurry) / 2, 240 - height(hurry) / 2);
		}
		if (state != PLAYING) {
			Bubble panel = state == WON ? win : lose;
			put(canvas, panel, LAUNCH_X - width(panel) / 2, 220 - height(panel) / 2);
		}
	}

	/**
	 * Draws a board bubble centred at (x, y), frozen once the round is lost.
	 */
	private void putBubble(Canvas canvas, Bubble bubble, double x, double y) {
		put(canvas, state == LOST ? frozen[colourOf(bubble)] : bubble, x - SIZE / 2, y - SIZE / 2);
	}

	private void put(Canvas canvas, Bubble sprite, double x, double y) {
		SpriteRenderer.draw(sprite, x, y, canvas, viewScale, viewOffsetX, viewOffsetY);
	}

	private double width(Bubble sprite) {
		return sprite.bitmap.getWidth() / viewScale;
	}

	private double height(Bubble sprite) {
		return sprite.bitmap.getHeight() / viewScale;
	}

	/**
	 * Saves the board and the bubbles in play as sprite indices, which restoreState maps back
	 * through GameView's sprite Vector.
	 */
	public void saveState(Bundle map) {
		int[] cells = new int[COLUMNS * ROWS];
		for (int i = 0; i < cells.length; i++) {
			// The grid is stored column by column: index i is column i / 13, row i % 13.
			Bubble bubble = grid[i / ROWS][i % ROWS];
			cells[i] = bubble == null ? -1 : bubble.color;
		}
		map.putIntArray("GameEngine-grid", cells);
		map.putIntArray("GameEngine-bubbles", new int[] { current.color, next.color,
				flying == null ? -1 : flying.color });
		map.putIntArray("GameEngine-counters", new int[] { state, steps, shots, idleFrames });
		map.putDoubleArray("GameEngine-motion", new double[] { angle, flyX, flyY, flyDX, flyDY });
		bubbleManager.saveState(map);
	}

	public void restoreState(Bundle map, Vector sprites) {
		int[] cells = map.getIntArray("GameEngine-grid");
		for (int i = 0; i < cells.length; i++) {
			grid[i / ROWS][i % ROWS] = cells[i] < 0 ? null : (Bubble) sprites.elementAt(cells[i]);
		}
		int[] inPlay = map.getIntArray("GameEngine-bubbles");
		current = (Bubble) sprites.elementAt(inPlay[0]);
		next = (Bubble) sprites.elementAt(inPlay[1]);
		flying = inPlay[2] < 0 ? null : (Bubble) sprites.elementAt(inPlay[2]);
		int[] counters = map.getIntArray("GameEngine-counters");
		state = counters[0];
		steps = counters[1];
		shots = counters[2];
		idleFrames = counters[3];
		double[] motion = map.getDoubleArray("GameEngine-motion");
		angle = motion[0];
		flyX = motion[1];
		flyY = motion[2];
		flyDX = motion[3];
		flyDY = motion[4];
		// frame, the falling bubbles and the fixed animation are not saved, so they start fresh
		// after a restore.
		bubbleManager.restoreState(map);
	}
}
