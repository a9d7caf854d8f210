/*
 * Hosts a game on a SurfaceView and drives it from an inner thread. The thread repeatedly sleeps
 * so frames start about 40 ms apart, locks the canvas, updates the engine while running and draws
 * a frame. Key, trackball and touch events are forwarded to the thread, which stores them as flags
 * that updateGame reads and then clears. Surface callbacks toggle whether drawing may happen and,
 * through setSurfaceSize, compute the scale and offsets and rescale every sprite; nothing is drawn
 * until that first rescale. State shared between the UI thread and the loop is guarded by
 * synchronizing on the SurfaceHolder, and release stops the loop and frees the bitmaps.
 */
package jalnobex.bs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Vector;

import jalnobex.graphics.BitmapLoader;
import jalnobex.laser.MainMenuActivity;

/**
 * The thread is created and started in each constructor, before any surface exists; the loop idles
 * until surfaceCreated marks the surface ready.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The field must be set before the GameThread is built, because the thread constructor
		// reads the outer context for resources, sounds and preferences.
		this.context = context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Null data makes the thread read its starting level from the preferences, so the level
		// argument is not used here.
		thread = new GameThread(holder, null, 0);

		setFocusable(true);
		setFocusableInTouchMode(true);
		thread.setRunning(true);
		thread.start();
	}

	public GameView(Context context, byte[] data, int level) {
		super(context);
		this.context = context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		thread = new GameThread(holder, data, level);

		setFocusable(true);
		setFocusableInTouchMode(true);
		thread.setRunning(true);
		thread.start();
	}

	private Context context;
	/**
	 * Field initializers run before the constructor bodies, so this is already set when the thread
	 * passes it to LevelManager and GameEngine.
	 */
	private Activity activity = BSA.instance;

	private GameThread thread;

	public GameThread getThread() {
		return thread;
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		return thread.keyDown(key, event);
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent event) {
		return thread.keyUp(key, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return thread.trackballEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.touchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Regaining focus does not resume the game; the next key, trackball or touch event sets
		// the state back to running.
		if (!hasWindowFocus) {
			thread.pause();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Each size change recomputes the scale and offsets and rebuilds the scaled sprite
		// bitmaps.
		thread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// the thread only draws while the surface is ready
		thread.setSurfaceReady(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop drawing to the surface once it is gone
		thread.setSurfaceReady(false);
	}

	/**
	 * Ends the thread's loop and recycles its bitmaps under the holder lock. After this the
	 * thread's sprites and managers are null.
	 */
	public void release() {
		thread.setRunning(false);
		thread.dispose();
		context = null;
	}

	/**
	 * Thread to draw the animation.
	 * 
	 */
	class GameThread extends Thread {

		/*
		 * Holder of surface the game is displayed on
		 */
		private SurfaceHolder holder;

		/*
		 * Current state of game, refer to symbolic constants below
		 */
		private int state;
		/**
		 * pause only moves RUNNING to PAUSE, and the loop neither updates nor draws while in
		 * STATE_END.
		 */
		private static final int STATE_RUNNING = 1;
		private static final int STATE_PAUSE = 2;
		private static final int STATE_END = 4;

		// delay between frames in milliseconds
		private static final long FRAME_RATE = 40;

		private static final double SURFACE_WIDTH = 320;
		private static final double SURFACE_HEIGHT = 480;

		/**
		 * Start time of the previous loop pass, taken before its sleep; run uses it to size the
		 * next sleep.
		 */
		private long lastFrameTime;

		/*
		 * scale used to draw pixel-based graphics at correct size on screen
		 * offsets used to center game in screen
		 */
		private double scale;
		/**
		 * Pixel offsets added when drawing so the scaled game area sits inside the surface.
		 */
		private int offsetX, offsetY;

		/*
		 * Surface size and whether the thread keeps looping.
		 */
		private int screenHeight = 1;
		private int screenWidth = 1;
		private volatile boolean running = false;

		/*
		 * User input stored for updateGame()
		 */
		private boolean leftHeld = false;
		/**
		 * Held flags stay true from key down to key up; Pressed flags are one-shot and are cleared
		 * after every update, so a tap shorter than one frame still reaches the engine once.
		 */
		private boolean rightHeld = false;
		private boolean upHeld = false;
		private boolean fireHeld = false;
		private boolean leftPressed = false;
		private boolean rightPressed = false;
		private boolean firePressed = false;
		private boolean upPressed = false;
		/**
		 * Trackball movement gathered since the last update, reset to 0 after each one.
		 */
		private double aimOffset = 0;

		/**
		 * Position of the last touch-down in raw surface coordinates; it is handed to the engine
		 * once and then set to null.
		 */
		private double[] touchPoint = new double[] { 318, 410 };
		private boolean touched = false;

		private boolean surfaceReady = false;

		/*
		 * Source bitmaps the sprites are scaled from
		 */
		private Bitmap background;
		private Bitmap bubbleBlinkImage;
		private Bitmap winPanelImage;
		private Bitmap losePanelImage;
		private Bitmap hurryImage;
		private Bitmap penguinsImage;
		private Bitmap compressorImage;
		private Bitmap compressorBodyImage;
		private Bitmap lifeImage;
		private Bitmap numFontImage;

		// all sprites, indexed in order of creation
		Vector sprites;

		/*
		 * handles to moving sprites currently in play
		 */
		private Bubble backgroundSprite;
		private Bubble loseSprite;
		private Bubble winSprite;
		private Bubble hurrySprite;
		private Bubble blinkSprite;
		private Bubble numFontSprite;
		private Bubble penguinsSprite;
		private Bubble compressorSprite;
		private Bubble compressorBodySprite;
		private Bubble lifeSprite;

		/**
		 * Draws single characters from the number font sprite; drawLevel and drawCoins add the
		 * returned value to x to place the next digit.
		 */
		private DigitRenderer digitRenderer;

		/*
		 * Managers for the different aspects of the game
		 */
		private Drawable launcherDrawable;
		private SoundManager soundManager;
		private LevelManager levelManager;
		private GameEngine engine;
		private Bitmap[] bubbleImages;
		private Bubble[] bubbleSprites;
		private Bitmap[] frozenImages;
		private Bubble[] frozenSprites;
		private Bitmap[] fixedImages;
		private Bubble[] fixedSprites;
		/**
		 * Becomes true only at the end of rescaleSprites, so drawFrame draws nothing before the
		 * first surfaceChanged.
		 */
		private boolean initialized;

		/**
		 * Game Thread constructor. Loads the bitmaps, creates the sprites and
		 * sets up the game engine.
		 * 
		 * @param surfaceHolder
		 *            the surface holder to be used
		 * @param data
		 *            when null, the level is read from the preferences
		 * @param level
		 *            the zero-based level to start at when data is given
		 */
		public GameThread(SurfaceHolder surfaceHolder, byte[] data, int level) {
			// Every synchronized block in this class locks this holder, the same lock the draw
			// loop takes around update and draw.
			holder = surfaceHolder;
			Resources resources = context.getResources();

			setState(STATE_PAUSE);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The inScaled field is set through reflection and any exception is ignored, so the
			// options work where the field is absent; with it false, decodeResource does not
			// density-scale the hurry image.
			try{
				Field field = opts.getClass().getField("inScaled");
				field.set(opts, false);
			} catch (Exception e){
			}

			background = BitmapLoader
					.loadAsset(resources, "balls_game/background.png");
			bubbleImages = new Bitmap[] {
					BitmapLoader.loadAsset(resources, "balls_game/bubble_1.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_2.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_3.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_4.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_5.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_6.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_7.png"),
					BitmapLoader.loadAsset(resources, "balls_game/bubble_8.png") };
			frozenImages = new Bitmap[] {
					BitmapLoader.loadAsset(resources, "balls_game/frozen_1.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_2.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_3.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_4.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_5.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_6.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_7.png"),
					BitmapLoader.loadAsset(resources, "balls_game/frozen_8.png") };
			fixedImages = new Bitmap[] {
					BitmapLoader.loadAsset(resources, "balls_game/fixed_1.png"),
					BitmapLoader.loadAsset(resources, "balls_game/fixed_2.png"),
					BitmapLoader.loadAsset(resources, "balls_game/fixed_3.png"),
					BitmapLoader.loadAsset(resources, "balls_game/fixed_4.png"),
					BitmapLoader.loadAsset(resources, "balls_game/fixed_5.png"),
					BitmapLoader.loadAsset(resources, "balls_game/fixed_6.png") };
			bubbleBlinkImage = BitmapLoader.loadAsset(resources,
					"balls_game/bubble_blink.png");
			winPanelImage = BitmapLoader.loadAsset(resources,
					"balls_game/win_panel.png");
			losePanelImage = BitmapLoader.loadAsset(resources,
					"balls_game/lose_panel.png");
			hurryImage = BitmapFactory.decodeResource(resources,
					freegames.simulator.prank.electricscreen.R.drawable.hurry, opts);
			penguinsImage = BitmapLoader.loadAsset(resources,
					"balls_game/penguins.png");
			compressorImage = BitmapLoader.loadAsset(resources,
					"balls_game/compressor.png");
			compressorBodyImage = BitmapLoader.loadAsset(resources,
					"balls_game/compressor_body.png");
			lifeImage = BitmapLoader
					.loadAsset(resources, "balls_game/life.png");
			numFontImage = BitmapLoader.loadAsset(resources,
					"balls_game/numfont.png");

			// create moving sprites; will be positioned by game engine
			sprites = new Vector();
			// The creation order here fixes each sprite's index, so reordering these calls changes
			// the indices used when state is restored.
			backgroundSprite = newSprite();

			bubbleSprites = new Bubble[bubbleImages.length];
			for (int i = 0; i < bubbleSprites.length; i++) {
				bubbleSprites[i] = newSprite();
			}
			frozenSprites = new Bubble[frozenImages.length];
			for (int i = 0; i < frozenSprites.length; i++) {
				frozenSprites[i] = newSprite();
			}
			fixedSprites = new Bubble[fixedImages.length];
			for (int i = 0; i < fixedSprites.length; i++) {
				fixedSprites[i] = newSprite();
			}
			blinkSprite = newSprite();
			winSprite = newSprite();
			loseSprite = newSprite();
			hurrySprite = newSprite();
			penguinsSprite = newSprite();
			compressorSprite = newSprite();
			compressorBodySprite = newSprite();
			lifeSprite = newSprite();
			numFontSprite = newSprite();

			digitRenderer =  new DigitRenderer(numFontSprite);
			
			// launcher drawable handed to the game engine
			launcherDrawable = resources
					.getDrawable(freegames.simulator.prank.electricscreen.R.drawable.launcher);

			soundManager = new SoundManager(context);

			// The stored level is zero-based and defaults to 0, the first level.
			if (data == null) {
				// no saved data: start at the level stored in the preferences

				SharedPreferences settings = context.getSharedPreferences(
						"frozenbubble", Context.MODE_PRIVATE);
				// LevelSelectorActivity writes this key as the chosen level number minus one.
				int levelNumber = settings.getInt("level", 0);

				levelManager = new LevelManager(GameView.this.activity,
						context, levelNumber);
			} else {
				levelManager = new LevelManager(GameView.this.activity, context, level);
			}

			// The bubble sprite array is passed twice; the same argument list is repeated wherever
			// the engine is rebuilt.
			engine = new GameEngine(backgroundSprite, bubbleSprites,
					bubbleSprites, frozenSprites, fixedSprites, blinkSprite,
					winSprite, loseSprite, hurrySprite, penguinsSprite,
					compressorSprite, compressorBodySprite, launcherDrawable,
					soundManager, levelManager, GameView.this.activity);
		}

		public int getLevel() {
			synchronized (holder) {
				return levelManager.getLevel();
			}
		}

		/**
		 * The new sprite's index equals the vector size before it is added, i.e. 0, 1, 2… in
		 * creation order.
		 */
		private Bubble newSprite() {

			int idx = sprites.size();
			Bubble sprite = new Bubble(idx);
			sprites.addElement(sprite);
			return sprite;

		}

		/**
		 * The old scaled bitmap is recycled before being replaced, unless it is the source image
		 * itself. Width and height are the source size times scale times intrinsicScale, cut to
		 * whole pixels: e.g. a 64-pixel-wide image at scale 1.5 and intrinsic 0.5 becomes 48
		 * pixels.
		 */
		private void scaleSprite(Bubble sprite, Bitmap baseImage,
				double intrinsicScale) {
			if (sprite.bitmap != null && sprite.bitmap != baseImage) {
				sprite.bitmap.recycle();
			}
			int width = (int) (baseImage.getWidth() * scale * intrinsicScale);
			int height = (int) (baseImage.getHeight() * scale * intrinsicScale);
			sprite.bitmap = Bitmap.createScaledBitmap(baseImage, width, height,
					true);
		}

		/**
		 * Rebuilds every scaled sprite bitmap from its source for the current scale, then allows
		 * drawing.
		 */
		private void rescaleSprites() {
			scaleSprite(backgroundSprite, background, 2.0 / 3.0);
			for (int i = 0; i < bubbleImages.length; i++) {
				scaleSprite(bubbleSprites[i], bubbleImages[i], 0.5);
			}
			for (int i = 0; i < frozenImages.length; i++) {
				scaleSprite(frozenSprites[i], frozenImages[i], 0.5);
			}
			for (int i = 0; i < fixedSprites.length; i++) {
				scaleSprite(fixedSprites[i], fixedImages[i], 0.5);
			}

			scaleSprite(blinkSprite, bubbleBlinkImage, 0.5);
			scaleSprite(winSprite, winPanelImage, 0.5);
			scaleSprite(loseSprite, losePanelImage, 0.5);
			scaleSprite(hurrySprite, hurryImage, 2.0 / 3.0);
			scaleSprite(penguinsSprite, penguinsImage, 0.5);
			scaleSprite(compressorSprite, compressorImage, 0.5);
			scaleSprite(compressorBodySprite, compressorBodyImage, 0.5);
			scaleSprite(lifeSprite, lifeImage, 1);
			scaleSprite(numFontSprite, numFontImage, 1);
			initialized = true;
		}

		/*
		 * Pauses the physics update & animation.
		 */
		public void pause() {
			synchronized (holder) {
				// A game in STATE_END stays there, and a paused one stays paused.
				if (state == STATE_RUNNING)
					setState(STATE_PAUSE);
			}
		}

		/**
		 * Runs under the holder lock so the loop never draws with a half-replaced engine; the
		 * three rebuild methods differ only in the LevelManager call made before the new engine is
		 * built.
		 */
		public void nextLevel() {
			synchronized (holder) {
				levelManager.advance();
				engine = new GameEngine(backgroundSprite, bubbleSprites,
						bubbleSprites, frozenSprites, fixedSprites,
						blinkSprite, winSprite, loseSprite, hurrySprite,
						penguinsSprite, compressorSprite, compressorBodySprite,
						launcherDrawable, soundManager, levelManager,
						GameView.this.activity);
			}
		}

		public void resetGame() {
			synchronized (holder) {
				engine = new GameEngine(backgroundSprite, bubbleSprites,
						bubbleSprites, frozenSprites, fixedSprites,
						blinkSprite, winSprite, loseSprite, hurrySprite,
						penguinsSprite, compressorSprite, compressorBodySprite,
						launcherDrawable, soundManager, levelManager,
						GameView.this.activity);
			}
		}

		public void restartLevel() {
			synchronized (holder) {
				levelManager.restart();
				engine = new GameEngine(backgroundSprite, bubbleSprites,
						bubbleSprites, frozenSprites, fixedSprites,
						blinkSprite, winSprite, loseSprite, hurrySprite,
						penguinsSprite, compressorSprite, compressorBodySprite,
						launcherDrawable, soundManager, levelManager,
						GameView.this.activity);
			}
		}

		/**
		 * The loop ends when setRunning(false) is called. Surface readiness, running and state are
		 * checked under the holder lock, and a canvas is posted only if one was locked.
		 */
		@Override
		public void run() {
			while (running) {
				long currTime, sleepTime;
				currTime = System.currentTimeMillis();
				// Example: if the last pass started at 1000 ms and it is now 1015 ms, the thread
				// sleeps 40 + (1000 − 1015) = 25 ms; if the work took longer than 40 ms the value
				// is zero or negative and no sleep happens.
				sleepTime = FRAME_RATE + (lastFrameTime - currTime);
				if (sleepTime > 0) {
					try {
						sleep(sleepTime);
					} catch (InterruptedException e) {
					}
				}
				// Because the sleep comes before the readiness check, the loop still pauses about
				// 40 ms per pass while it waits for a surface.
				lastFrameTime = currTime;

				Canvas c = null;
				try {
					c = null;
					if (!isSurfaceReady()) {
						// Continuing here still runs the finally block, which does nothing since
						// no canvas was locked.
						continue;
					}
					c = holder.lockCanvas(null);
					if (c != null) {
						synchronized (holder) {
							// running is checked again inside the lock because release can clear
							// it between the loop test and this point; in STATE_END the canvas is
							// posted without being drawn.
							if (running && state != STATE_END) {
								if (state == STATE_RUNNING) {
									updateGame();
								}

								drawFrame(c);
							}
						}
					}
				} finally {
					if (c != null) {
						try {
							holder.unlockCanvasAndPost(c);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * A null bundle saves nothing and null is returned.
		 */
		public Bundle saveState(Bundle map) {
			synchronized (holder) {
				if (map != null) {
					engine.saveState(map);
					levelManager.saveState(map);
				}
			}
			return map;
		}

		public synchronized void restoreState(Bundle map) {
			synchronized (holder) {
				// The state is set to PAUSE first, so the loop keeps drawing but does not update
				// while the engine and level are restored, and after restore until input resumes
				// play.
				setState(STATE_PAUSE);
				engine.restoreState(map, sprites);
				levelManager.restoreState(map);
			}
		}

		/**
		 * Used to signal the thread whether it should be running or not.
		 * Passing true allows the thread to run; passing false will shut it
		 * down if it's already running. Calling start() after this was most
		 * recently called with false will result in an immediate shutdown.
		 * 
		 * @param b
		 *            true to run, false to shut down
		 */
		public void setRunning(boolean b) {
			running = b;
		}

		/**
		 * Every switch to running turns off the engine's demo mode.
		 */
		public void setState(int state) {
			synchronized (holder) {
				if (state == STATE_RUNNING)
					GameEngine.demoMode = false;
				this.state = state;
			}
		}

		public void setSurfaceReady(boolean surfaceReady) {
			synchronized (holder) {
				this.surfaceReady = surfaceReady;
			}
		}

		public boolean isSurfaceReady() {
			synchronized (holder) {
				return surfaceReady;
			}
		}

		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (holder) {
				screenWidth = width;
				screenHeight = height;

				// Chooses which dimension sets the scale by comparing the surface aspect with 2:3.
				// Example, 1280×720: ratio 1.78 ≥ 0.667, so scale = 720/480 = 1.5, offsetX = (1280
				// − 640·1.5)/2 = 160, offsetY = 0. Example, 480×800: ratio 0.6, so scale = 480/320
				// = 1.5, offsetX = −(320·1.5)/2 = −240, offsetY = (800 − 480·1.5)/2 = 40.
				if ((width * 1f / height) >= (2f / 3)) {
					// width scale larger.
					scale = height * 1.0 / SURFACE_HEIGHT;
					offsetX = (int) ((width - 640 * scale) / 2);
					offsetY = 0;
				} else {
					// height scale larger.
					scale = width * 1.0 / SURFACE_WIDTH;
					offsetX = (int) (-SURFACE_WIDTH * scale / 2);
					offsetY = (int) ((height - SURFACE_HEIGHT * scale) / 2);
				}

				rescaleSprites();
			}
		}

		/**
		 * Any key first switches the game to running, so the same key press already counts as
		 * input. Only the four D-pad keys are consumed; other keys return false so the system can
		 * still handle them.
		 */
		boolean keyDown(int keyCode, KeyEvent msg) {
			synchronized (holder) {
				if (state != STATE_RUNNING) {
					setState(STATE_RUNNING);
				}
				GameEngine.demoMode = false;
				if (state == STATE_RUNNING) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						leftHeld = true;
						leftPressed = true;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						rightHeld = true;
						rightPressed = true;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						fireHeld = true;
						firePressed = true;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						upHeld = true;
						upPressed = true;
						return true;
					}
				}
				return false;
			}
		}

		// Handles a key-up event.
		// @return true if the event was handled, and false otherwise.
		boolean keyUp(int keyCode, KeyEvent msg) {
			// Only the held flag is cleared; the pressed flag set on key down is still delivered
			// at the next update.
			synchronized (holder) {
				if (state == STATE_RUNNING) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						leftHeld = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						rightHeld = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						fireHeld = false;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						upHeld = false;
						return true;
					}
				}
				return false;
			}
		}

		/**
		 * Trackball X is relative movement, scaled by 5 and added up until the next update: moves
		 * of 0.2 and 0.3 give an aimOffset of 2.5.
		 */
		boolean trackballEvent(MotionEvent event) {
			synchronized (holder) {
				if (state != STATE_RUNNING) {
					setState(STATE_RUNNING);
				}

				if (state == STATE_RUNNING
						&& event.getAction() == MotionEvent.ACTION_MOVE) {
					double dx = event.getX();
					aimOffset += dx * 5;
					return true;
				}
				return false;
			}
		}

		/**
		 * Every touch event is consumed and resumes the game, but only ACTION_DOWN records a point
		 * and a fire request; moves and releases are otherwise ignored.
		 */
		boolean touchEvent(MotionEvent event) {
			synchronized (holder) {
				if (state != STATE_RUNNING) {
					setState(STATE_RUNNING);
				}

				// The engine's static activity reference is set again on each touch.
				GameEngine.setActivity(activity);

				double x = event.getX();
				double y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					GameEngine.demoMode = false;
					touchPoint = new double[] { x, y };
					touched = true;
				}
				return true;
			}
		}

		private void drawBackground(Canvas c) {
			// The background is placed at 3, 3 in game coordinates, which scale and the offsets
			// map onto the screen.
			SpriteRenderer.draw(backgroundSprite, 3, 3, c, scale, offsetX,
					offsetY);

		}

		
		/**
		 * One digit is drawn at x 241, two digits start 16 units to the left, three start at 210.
		 * Example: level 42 draws '4' at 225 and '2' at 225 plus the width returned for '4'; level
		 * 123 draws '1' at 210, then left = 23 gives '2' and '3' after it.
		 */
		private void drawLevel(Canvas c) {
			// the level is stored zero-based, so it is shown plus one
			int pixelsOffset = 0;
			int level = levelManager.getLevel() + 1;
			if (level<10){
				digitRenderer.draw(Character.forDigit(level, 10), 241, 425, c, scale, offsetX, offsetY);
			}else if (level<100){
				pixelsOffset = digitRenderer.draw(Character.forDigit(level/10, 10), 241-16, 425, c, scale, offsetX, offsetY);
				pixelsOffset += digitRenderer.draw(Character.forDigit(level%10, 10), 241-16+pixelsOffset, 425, c, scale, offsetX, offsetY);
			}else{
				pixelsOffset = digitRenderer.draw(Character.forDigit(level/100, 10), 210, 425, c, scale, offsetX, offsetY);
				int left = level-(level/100)*100;
				pixelsOffset += digitRenderer.draw(Character.forDigit(left/10, 10), 210+pixelsOffset, 425, c, scale, offsetX, offsetY);
				pixelsOffset += digitRenderer.draw(Character.forDigit(left%10, 10), 210+pixelsOffset, 425, c, scale, offsetX, offsetY);
			}
		}

		private void drawCoins(Canvas c) {
			// Draws the coin count from MainMenuActivity one row lower, at y 452, with the same digit
			// layout as drawLevel.
			int coins = MainMenuActivity.getCoins();

			int pixelsOffset = 0;
			if (coins<10){
				digitRenderer.draw(Character.forDigit(coins, 10), 241, 452, c, scale, offsetX, offsetY);
			}else if (coins<100){
				pixelsOffset = digitRenderer.draw(Character.forDigit(coins/10, 10), 241-16, 452, c, scale, offsetX, offsetY);
				pixelsOffset += digitRenderer.draw(Character.forDigit(coins%10, 10), 241-16+pixelsOffset, 452, c, scale, offsetX, offsetY);
			}else{
				pixelsOffset = digitRenderer.draw(Character.forDigit(coins/100, 10), 210, 452, c, scale, offsetX, offsetY);
				int left = coins-(coins/100)*100;
				pixelsOffset += digitRenderer.draw(Character.forDigit(left/10, 10), 210+pixelsOffset, 452, c, scale, offsetX, offsetY);
				pixelsOffset += digitRenderer.draw(Character.forDigit(left%10, 10), 210+pixelsOffset, 452, c, scale, offsetX, offsetY);
			}
			
		}

		/*
		 * Draws a FrozenBubble frame
		 */
		private void drawFrame(Canvas c) {
			// Skips drawing until rescaleSprites has built the scaled bitmaps for the current
			// surface size.
			if (initialized) {
				// A positive offset means unused bands at the edges, so the whole canvas is
				// painted black first to clear them.
				if (offsetX > 0 || offsetY > 0) {
					c.drawRGB(0, 0, 0);
				}

				// The drawing order sets the stacking: background, level, coins, then the engine on
				// top.
				drawBackground(c);
				drawLevel(c);
				drawCoins(c);

				engine.draw(c, scale, offsetX, offsetY);

			}
		}

		/*
		 * Performs all game logic and physics
		 */
		private void updateGame() {
			// Fire is requested by the center key, up key or a touch, whether held or tapped in
			// this frame. When update returns true, a fresh engine is built from the same sprites
			// and managers.
			if (engine.update(leftHeld || leftPressed, rightHeld
					|| rightPressed, fireHeld || upHeld || firePressed
					|| upPressed || touched, aimOffset, touchPoint)) {
				engine = new GameEngine(backgroundSprite, bubbleSprites,
						bubbleSprites, frozenSprites, fixedSprites,
						blinkSprite, winSprite, loseSprite, hurrySprite,
						penguinsSprite, compressorSprite, compressorBodySprite,
						launcherDrawable, soundManager, levelManager,
						GameView.this.activity);
			}

			// One-shot inputs are reset after every update so each tap, trackball move or touch is
			// delivered once; touchPoint becomes null until the next touch-down.
			leftPressed = false;
			rightPressed = false;
			firePressed = false;
			upPressed = false;
			aimOffset = 0;
			touched = false;
			touchPoint = null;
		}

		/**
		 * Must run after setRunning(false); it takes the holder lock, so it waits for a frame in
		 * progress, and the loop's running check inside the lock keeps it from drawing with the
		 * nulled fields.
		 */
		public void dispose() {
			synchronized (holder) {
				initialized = false;
				// Captured before background is recycled and nulled, since the comparison would be
				// meaningless afterwards; when the background sprite holds the source bitmap
				// itself, the sprite bitmaps are recycled as well.
				boolean shared = background == backgroundSprite.bitmap;
				background.recycle();
				background = null;
				for (int i = 0; i < bubbleImages.length; i++) {
					bubbleImages[i].recycle();
					bubbleImages[i] = null;
				}
				bubbleImages = null;
				for (int i = 0; i < frozenImages.length; i++) {
					frozenImages[i].recycle();
					frozenImages[i] = null;
				}
				frozenImages = null;
				for (int i = 0; i < fixedImages.length; i++) {
					fixedImages[i].recycle();
					fixedImages[i] = null;
				}
				fixedImages = null;
				bubbleBlinkImage.recycle();
				bubbleBlinkImage = null;
				winPanelImage.recycle();
				winPanelImage = null;
				losePanelImage.recycle();
				losePanelImage = null;
				hurryImage.recycle();
				hurryImage = null;
				penguinsImage.recycle();
				penguinsImage = null;
				compressorImage.recycle();
				compressorImage = null;
				compressorBodyImage.recycle();
				compressorBodyImage = null;
				lifeImage.recycle();
				lifeImage = null;
				if(shared){
					backgroundSprite.bitmap.recycle();
					for (int i = 0; i < bubbleSprites.length; i++) {
						bubbleSprites[i].bitmap.recycle();
					}
					for (int i = 0; i < frozenSprites.length; i++) {
						frozenSprites[i].bitmap.recycle();
					}
					for (int i = 0; i < fixedSprites.length; i++) {
						fixedSprites[i].bitmap.recycle();
					}
					blinkSprite.bitmap.recycle();
					winSprite.bitmap.recycle();
					loseSprite.bitmap.recycle();
					hurrySprite.bitmap.recycle();
					penguinsSprite.bitmap.recycle();
					compressorSprite.bitmap.recycle();
					compressorBodySprite.bitmap.recycle();
					lifeSprite.bitmap.recycle();
				}
				
				backgroundSprite.bitmap = null;
				backgroundSprite = null;
				for (int i = 0; i < bubbleSprites.length; i++) {
					bubbleSprites[i].bitmap = null;
					bubbleSprites[i] = null;
				}
				bubbleSprites = null;
				for (int i = 0; i < frozenSprites.length; i++) {
					frozenSprites[i].bitmap = null;
					frozenSprites[i] = null;
				}
				frozenSprites = null;
				for (int i = 0; i < fixedSprites.length; i++) {
					fixedSprites[i].bitmap = null;
					fixedSprites[i] = null;
				}
				fixedSprites = null;
				blinkSprite.bitmap = null;
				blinkSprite = null;
				winSprite.bitmap = null;
				winSprite = null;
				loseSprite.bitmap = null;
				loseSprite = null;
				hurrySprite.bitmap = null;
				hurrySprite = null;
				penguinsSprite.bitmap = null;
				penguinsSprite = null;
				compressorSprite.bitmap = null;
				compressorSprite = null;
				compressorBodySprite.bitmap = null;
				compressorBodySprite = null;
				lifeSprite.bitmap = null;
				lifeSprite = null;
				sprites = null;
				soundManager.release();
				soundManager = null;
				levelManager = null;
				engine = null;
				
			}
		}
	}
}
