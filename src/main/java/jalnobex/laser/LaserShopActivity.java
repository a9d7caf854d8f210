/*
 * Builds the shop screen from its layout: a back button, a gem icon, the gem count label and a
 * button that asks AdManager2 for a rewarded video. On resume the shop makes itself AdManager2's
 * reward listener, and each reward is shown and counted on the UI thread. It answers false to
 * shouldRunRotator and ignores ticks.
 */
package jalnobex.laser;

import ads.mediation.AdManager2;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import freegames.simulator.prank.electricscreen.R;

import jalnobex.graphics.BitmapLoader;

/**
 * The shop, where gems are earned: the gem count, a back button and a rewarded video whose reward
 * goes through showCoinReward.
 */
public class LaserShopActivity extends BaseMenuActivity implements AdManager2.RewardListener {
	
	@Override
	protected int getLayoutType() {
		return 3;
	}
	
	@Override
	protected void setupViews() {
		Resources res = getResources();
		
		// The back and gem images are loaded square, at a tenth of the screen height.
		backDrawable = new BitmapDrawable(res, BitmapLoader.loadAsset(res, "laser/back_button.png", screenHeight/10, screenHeight/10));
		recyclableBitmaps.add(backDrawable);
		backButton = (ImageView) findViewById(R.id.t_iv_back);
		backButton.setImageDrawable(backDrawable);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		gemDrawable = new BitmapDrawable(res, BitmapLoader.loadAsset(res, "laser/green_gem.png", screenHeight/10, screenHeight/10));
		recyclableBitmaps.add(gemDrawable);
		gemView = (ImageView) findViewById(R.id.t_iv_coin);
		gemView.setImageDrawable(gemDrawable);
		
		scoreLabel = (TextView) findViewById(R.id.t_tv_ncoins);
		// Fills the label with the current count at setup; onReward refreshes it again after each
		// reward.
		refreshScore();
		
		findViewById(R.id.t_bt_video).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdManager2.showRewardedVideo(LaserShopActivity.this, "Tienda", null);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume rather than once, so the shop becomes the listener again after
		// another screen has been in front.
		AdManager2.setRewardListener(this);
	}
	
	@Override
	public void onReward(int type, final float reward, String label) {
		// onReward may arrive off the UI thread, and views may only be changed on it, so the
		// update is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				showCoinReward(LaserShopActivity.this, reward);
				refreshScore();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The activity finishes only when AdManager2.onBackPressed returns false.
		if (!AdManager2.onBackPressed(this)) {
			finish();
		}
	}
	
	@Override
	protected boolean shouldRunRotator() {
		return false;
	}
	
	@Override
	protected void onRotatorTick(float coins) {
	}
}
