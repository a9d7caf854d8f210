/*
 * Loads the eight bubble sounds into one SoundPool once, then plays them by the constants below.
 * Each constant is also that sound's index in RAW and soundIds.
 */
package jalnobex.bs;

import android.content.Context;
import android.media.SoundPool;

import freegames.simulator.prank.electricscreen.R;

/**
 * The bubble game's sounds, loaded into one SoundPool from res/raw.
 */
public class SoundManager {
	public static final int LAUNCH = 0;
	public static final int REBOUND = 1;
	public static final int STICK = 2;
	public static final int DESTROY = 3;
	public static final int COMPRESSOR = 4;
	public static final int HURRY = 5;
	public static final int WIN = 6;
	public static final int LOSE = 7;

	/**
	 * Kept in the same order as the constants above, because playSound uses the constant directly
	 * as an index.
	 */
	private static final int[] RAW = { R.raw.bs_launch, R.raw.bs_rebound,
			R.raw.bs_stick, R.raw.bs_destroy, R.raw.bs_compressor,
			R.raw.bs_hurry, R.raw.bs_win, R.raw.bs_lose };

	private SoundPool pool;
	private int[] soundIds = new int[RAW.length];

	public SoundManager(Context context) {
		pool = new SoundPool.Builder().setMaxStreams(4).build();
		for (int i = 0; i < RAW.length; i++) {
			soundIds[i] = pool.load(context, RAW[i], 1);
		}
	}

	/**
	 * Plays at full volume on both sides, priority 0, no loop, normal rate; the builder allows at
	 * most four streams at once.
	 */
	public void playSound(int sound) {
		pool.play(soundIds[sound], 1, 1, 0, 0, 1);
	}

	public void release() {
		pool.release();
	}
}
