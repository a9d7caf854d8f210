package jalnobex.bs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * The bubble game screen. It hosts one GameView, pauses the game when it leaves, keeps the game
 * across recreation and releases the view when destroyed.
 */
public class BSA extends Activity {
	/**
	 * GameView's field initializer reads this, so it is set before the view is built.
	 */
	public static Activity instance;

	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		instance = this;
		// a null data reads the level from the preferences
		gameView = new GameView(this, null, 0);
		setContentView(gameView);
		// Restoring runs after the new GameView has loaded its level from preferences, so a saved
		// game overrides that level and a fresh start keeps it.
		if (savedInstanceState != null) {
			gameView.getThread().restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here keeps play from going on while the screen is hidden.
		gameView.getThread().pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The thread writes into the same bundle that onCreate later hands to restoreState.
		gameView.getThread().saveState(outState);
	}

	@Override
	protected void onDestroy() {
		// release stops the thread before the view's bitmaps and engine are dropped
		gameView.release();
		super.onDestroy();
	}
}
