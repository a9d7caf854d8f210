package jalnobex.bs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

/**
 * The current level and its board. A numbered level's board follows from its number, the same
 * every time, so no level file is needed. Hosted by BAA it keeps an arcade run instead: random
 * boards in rounds counted from the first, leaving "level" and "Unlock_level" alone.
 */
public class LevelManager {
	public static final int LEVELS = 640;

	private Context context;
	final boolean arcade;
	// zero-based level, or the round of an arcade run
	private int level;
	// the arcade board of this round; a loss replays it, a win or restart draws another
	private long seed;

	public LevelManager(Activity activity, Context context, int level) {
		this.context = context;
		arcade = activity instanceof BAA;
		// An arcade run always starts at round 0, whatever level is passed in.
		this.level = arcade ? 0 : level;
		seed = new Random().nextLong();
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Moves on after a win. A numbered level is saved as "level" in the "frozenbubble"
	 * preferences, raising "Unlock_level" with it; the last level stays the last.
	 */
	public void advance() {
		if (arcade) {
			level++;
			seed = new Random().nextLong();
			return;
		}
		// Capped at 639, so winning the last level replays it.
		level = Math.min(level + 1, LEVELS - 1);
		SharedPreferences prefs = context.getSharedPreferences("frozenbubble",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit().putInt("level", level);
		// Unlock_level only rises, while "level" follows every win.
		if (level > prefs.getInt("Unlock_level", 0)) {
			editor.putInt("Unlock_level", level);
		}
		editor.commit();
	}

	/**
	 * A numbered level starts the same again; an arcade round gets a new board.
	 */
	public void restart() {
		seed = new Random().nextLong();
	}

	public void saveState(Bundle map) {
		map.putInt("LevelManager-level", level);
		map.putLong("LevelManager-seed", seed);
	}

	public void restoreState(Bundle map) {
		level = map.getInt("LevelManager-level");
		seed = map.getLong("LevelManager-seed");
	}

	/**
	 * The board of the current level as colour indices by column and row, -1 where empty. More
	 * colours and rows come as the number grows: 3 colours in 4 rows at first, 8 in 8 at the end.
	 * An arcade round plays like level round * 20.
	 */
	int[][] getBoard() {
		// Arcade round 3 plays like level 60. From round 32 on, it plays like level 639.
		int difficulty = arcade ? Math.min(level * 20, LEVELS - 1) : level;
		// Seeding with the level number gives the same board every time. An arcade round uses its
		// stored seed instead.
		Random random = new Random(arcade ? seed : level);
		// Level 0 gives 3 colours in 4 rows, level 250 gives 5 in 5, and level 639 gives 8 in 8.
		int colours = Math.min(8, 3 + difficulty / 100);
		int rows = 4 + difficulty / 128;
		int[][] board = new int[GameEngine.COLUMNS][GameEngine.ROWS];
		for (int row = 0; row < GameEngine.ROWS; row++) {
			for (int col = 0; col < GameEngine.COLUMNS; col++) {
				// The loop order fixes the sequence of random draws, so swapping the loops would
				// change every numbered board. Odd rows' column 7 stays -1.
				board[col][row] = row < rows && GameEngine.inGrid(col, row) ? random
						.nextInt(colours) : -1;
			}
		}
		return board;
	}
}
