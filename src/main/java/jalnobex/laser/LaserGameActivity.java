/*
 * Runs the laser screen. setupViews builds a GameEngine sized to the screen, a LaserGameView
 * tinted with the colour picked in the menu, and a touch listener that drives the view. Pressing
 * or dragging moves the view's touch point and vibrates, and a fresh press also restarts a sound;
 * release or cancel stops both and marks the view released. When the menu reports all four paid
 * lasers unlocked, touches also set the static touching flag and schedule the SuperFlash, which
 * follows onResume and onPause. Share results grant one coin per network, remembered in
 * preferences so each network pays once.
 */
package jalnobex.laser;

import ads.mediation.AdManager2;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import freegames.simulator.prank.electricscreen.R;

import java.util.Random;

import jalnobex.game.GameEngine;
import jalnobex.game.LaserGameView;

public class LaserGameActivity extends BaseGameActivity{
	
	/**
	 * Static, so it can be read outside this instance. In this class it is written only while
	 * unlockedAll holds, so below that level it keeps whatever value it last had.
	 */
	public static boolean touching = false;
	
	/**
	 * Indexed by LaserMenuActivity.selectedLaser to pick the view's colour. The last two entries
	 * hold the same green.
	 */
	private static final int[] blockColors = new int[] {
		Color.BLUE,
		Color.RED,
		0xFFFFCC00,
		0xFF006600,
		0xFF006600
	};
	
	private float touchX, touchY;
	/**
	 * Id returned by playSound, kept so that a release or the next press can stop that sound.
	 */
	private int lastSoundId;
	/**
	 * Chooses whether the rate or the share dialog is tried first at the next offer. It starts
	 * random and flips after each offer.
	 */
	private boolean startOnLeft;
	/**
	 * Counts ACTION_DOWN events only, not moves, so the dialog offers follow presses.
	 */
	private int touchCount;
	private Random random;
	
	private boolean unlockedAll = false;
	/**
	 * Loaded from preferences in setupViews, so a reward already paid in an earlier session is not
	 * paid again.
	 */
	private boolean fbShared, twShared, gpShared;
	private boolean touchDown = false;
	
	private SuperFlash superFlash = null;
	private GameEngine gameEngine = null;
	
	@Override
	protected int getLayoutType()
	{
		return 4;
	}
	
    @Override
    protected void setupViews() {

        random = new Random();
        startOnLeft = random.nextBoolean();
        touchCount = 0;

        // Must run before the listener's first playSound.
        SoundPlayer.init(getApplicationContext());

        fbShared = prefs.getBoolean("fb_shared", false);
        twShared = prefs.getBoolean("tw_shared", false);
        gpShared = prefs.getBoolean("gp_shared", false);

        // INIT GAME
        gameEngine = new GameEngine(screenWidth, screenHeight);

        gameEngine.init();

        // unlockedLevel is the count returned by the menu's unlockByCoins, which reaches 4 only
        // when coins are at least 500. With 120 coins it is 3 (20, 50 and 100 are met), so the
        // flash stays off.
        unlockedAll =  LaserMenuActivity.unlockedLevel >= 4;
        // A failed flash construction is tolerated: superFlash stays null and every use below is
        // null-guarded.
        try{
            superFlash = new SuperFlash();
        } catch (Exception e){
            e.printStackTrace();
        }
        // The colour is read once, here, so changing the selection needs a new activity.
        gameView = new LaserGameView(this, gameEngine, blockColors[LaserMenuActivity.selectedLaser]);
        gameView.setWillNotDraw(false);
        gameView.setBackgroundColor(Color.TRANSPARENT);

        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        gameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = true;
                // Release, or a cancelled touch, stops the looping sound and the vibration, and
                // marks the view released so it draws the idle state.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                	if (unlockedAll) touching = false;
                    SoundPlayer.stopSound(lastSoundId);
                    VibrationHelper.cancelVibration(getApplicationContext());

                    touchDown = false;
                    gameView.released = true;
                    v.invalidate();

                }else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

                    touchX = event.getX();
                    touchY = event.getY();

                    gameView.setTouchPoint(touchX, touchY);
                    
                    if (unlockedAll) {
                    	touching = true;
                    	// Rescheduled on every press and every move event, not only on the first
                    	// press.
                    	if (superFlash != null) superFlash.schedule(10);
                    }
                    
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Stopping first keeps a press that arrives without a prior release from
                        // leaving the previous sound playing alongside the new one.
                        SoundPlayer.stopSound(lastSoundId);
                        lastSoundId = SoundPlayer.playSound(1, -1);

                        touchCount++;

                        // every third touch (only the first two times) offers rating or sharing, alternating which comes first
                        if (touchCount %3 == 0 && touchCount < 7) {

                            if (startOnLeft) {
                                // Only when the first dialog call returns false is the other one
                                // tried, so each offer tries both in the chosen order.
                                if (!showRateDialog(false, LaserGameActivity.this, analytics)) {
                                    showShareDialog(shareHelper, false, LaserGameActivity.this, analytics);
                                }
                            } else {
                                if (!showShareDialog(shareHelper, false, LaserGameActivity.this, analytics)) {
                                    showRateDialog(false, LaserGameActivity.this, analytics);
                                }
                            }
                            // Flipping makes the next offer start with the other dialog.
                            startOnLeft = !startOnLeft;
                        }

                    }

                    // Runs on every press and move event, alongside the view update.
                    VibrationHelper.vibrate(getApplicationContext());
                    touchDown = true;
                    // Cleared here so the view draws its active state until the next release.
                    gameView.released = false;
                    v.invalidate();
                }else{
                    // Returning false for other actions leaves them unconsumed.
                    ret = false;
                }

                return ret;
            }
        });

    }

    @Override
    public void onShareResult(int resCode, int callerCode) {
        if(coinsEnabled) {
            // Shown only when coinsEnabled is set, listing both codes.
            Toast.makeText(this, "AATienda - callBackSharer - resCode: " + resCode + ", callerCode:" + callerCode, Toast.LENGTH_SHORT).show();
        }

        // Facebook and Twitter pay on any resCode, while Google Plus below pays only on
        // RESULT_SHARED.
        if (callerCode == ShareHelper.REQUEST_FACEBOOK) {
        	if (!fbShared) {
	            MainMenuActivity.addCoins(this, 1);
	            fbShared = true;
	            // commit writes synchronously, so the flag is stored before the reward dialog
	            // appears.
	            prefs.edit().putBoolean("fb_shared", true).commit();
	            showShareRewardDialog();
	            analytics.sendEvent("action_result", "facebook_share", "facebook", null);
        	} else {
        		Toast.makeText(this, getString(R.string.share_only_1_share), Toast.LENGTH_LONG).show();
        	}
        } else if (callerCode == ShareHelper.REQUEST_TWITTER) {
        	if (!twShared) {
	            MainMenuActivity.addCoins(this, 1);
	            twShared = true;
	            prefs.edit().putBoolean("tw_shared", true).commit();
	            showShareRewardDialog();
	            analytics.sendEvent("action_result", "twitter_share", "twitter", null);
        	} else {
        		Toast.makeText(this, getString(R.string.share_only_1_share), Toast.LENGTH_LONG).show();
        	}
        } else if (callerCode == ShareHelper.REQUEST_GOOGLE_PLUS) {
            // Only a shared or a cancelled result sends an event; any other code is ignored.
            if (resCode == ShareHelper.RESULT_SHARED) {
            	if (!gpShared) {
	                MainMenuActivity.addCoins(this, 1);
	                gpShared = true;
	                prefs.edit().putBoolean("gp_shared", true).commit();
            		showShareRewardDialog();
            	} else {
            		Toast.makeText(this, getString(R.string.share_only_1_share), Toast.LENGTH_LONG).show();
            	}
                // Sent for every shared result, including a repeat share that earned nothing.
                analytics.sendEvent("action_result", "gplus_share", "gplus_shared", null);
            } else if (resCode == ShareHelper.RESULT_CANCELLED) {
                  analytics.sendEvent("action_result", "gplus_share", "gplus_cancel_share", null);
            }
        }
    }

    @Override
    protected boolean shouldRunRotator()
    {
        return true;
    }

	@Override
	protected void onRotatorTick(float coins) {
		// The tick may arrive off the UI thread, so the redraw is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gameView.invalidate();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Only when the ad manager's back handling returns false does the menu restart and this
		// activity finish.
		if (!AdManager2.onBackPressed(this)) {
			startActivity(new Intent(getApplicationContext(), LaserMenuActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the flash follow the activity lifecycle; null when its construction failed.
		if (superFlash != null)
			superFlash.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (superFlash != null)
			superFlash.pause();
	}
}
