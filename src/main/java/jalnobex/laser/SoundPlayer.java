package jalnobex.laser;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import freegames.simulator.prank.electricscreen.R;

/**
 * The laser screens' sounds in one SoundPool for the process: 1 is the laser, 2 the coin of the
 * "+1" overlay.
 */
public class SoundPlayer {
	
	/**
	 * The pool is static, so one pool and its loaded ids serve every screen in the process until
	 * it ends.
	 */
	static SoundPool soundPool = null;
	private static SparseIntArray sounds = new SparseIntArray();
	
	/** Loads the sounds on the first call; later calls keep the pool. */
	public static void init(Context context) {
		if (soundPool != null) return;
		// Only the application context is passed to load, so no screen is held by the static pool.
		context = context.getApplicationContext();
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		sounds.put(1, soundPool.load(context, R.raw.laser, 1));
		sounds.put(2, soundPool.load(context, R.raw.coin, 1));
	}
	
	/**
	 * loop -1 repeats until stopSound, 0 plays once. Returns the stream id, 0 when nothing plays.
	 */
	public static int playSound(int soundId, int loop) {
		// SparseIntArray.get returns 0 for a key never put, so an id other than 1 or 2 plays
		// nothing.
		if (soundPool == null || sounds.get(soundId) == 0) return 0;
		return soundPool.play(sounds.get(soundId), 1f, 1f, 1, loop, 1f);
	}
	
	public static void stopSound(int streamId) {
		if (soundPool != null && streamId != 0) soundPool.stop(streamId);
	}
}
