/*
 * Shows the laser menu: four small laser buttons in two rows, a large fifth button, and back,
 * coin, shop and minigame icons. Unlock state is a bit mask in preferences; unlockByCoins sets the
 * bit of every laser whose cost the current coin total reaches, and icons pick activated or
 * deactivated images from those bits. Tapping an unlocked laser stores the choice in static fields
 * read by LaserGameActivity and starts it, while a locked one opens a buy dialog leading to the
 * birds game or the shop. Rotator ticks alternate two images each for the shop and bird icons.
 */
package jalnobex.laser;

import ads.mediation.AdManager2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import freegames.simulator.prank.electricscreen.R;

import telvavan.util.ViewUtils;

import jalnobex.bs.Splash;
import jalnobex.graphics.BitmapLoader;

public class LaserMenuActivity extends BaseMenuActivity{
	

	/**
	 * Pixel sizes and positions produced by computeLayout from the weights below and screenHeight.
	 */
	private int topMargin, laserGap, bottomMargin, buttonMargin, smallButtonWidth, smallButtonHeight, bigButtonWidth, bigButtonHeight, bigButtonX, bigButtonY;
	
	private boolean busy = false, returnedFromGame = false;
	
	private LinearLayout mainLayout, upperLayout, buttonsRow1, buttonsRow2, buttonsRow3;

	/**
	 * Reference sizes whose ratios set the aspect of the button images: 630 by 150 and 630 by 300.
	 */
	private final int upperWidth = 630, upperHeight = 150, lowerWidth = 630, lowerHeight = 300;
	/**
	 * Starting weights. computeLayout increments them before first use, so its first pass uses 11,
	 * 2 and 4.
	 */
	private int topWeight = 10, laserWeight = 1, gapWeight = 3, bottomWeight = -1;
	
	/**
	 * Stored under "laser_blocked"; a set bit means unlocked (see isLaserUnlocked). Bit i is
	 * laserBits[i].
	 */
	private int unlockedMask;
	/**
	 * Offsets of the four small buttons, stepping by smallButtonHeight + laserGap from topMargin.
	 */
	private int[] laserX = new int[4];
	
	/**
	 * Read by LaserGameActivity as an index into its colours; the big button stores 0 here.
	 */
	public static int selectedLaser = 0;
	public static int lastSelectedLaser = 0;
	/**
	 * Count from unlockByCoins at the moment a game starts; LaserGameActivity enables its flash at
	 * 4.
	 */
	public static int unlockedLevel = 0;
	
	/**
	 * Button index 0 to 4, used for the lock check and for the cost shown in the buy dialog.
	 */
	private int selectedIndex = 0;
	
	private static final int[] laserBits = new int[]{0x1, 0x2, 0x4, 0x8, 0x10};
	/**
	 * Coin thresholds per laser. Index 0 is free and skipped by both counting loops.
	 */
	private static final int[] laserCosts = new int[]{0, 20, 50, 100, 500};
	
	/**
	 * Current icon per index, kept so refreshLaserIcons can drop the old one from
	 * recyclableBitmaps.
	 */
	private BitmapDrawable[] laserDrawables = new BitmapDrawable[5];

	private ImageView[] laserButtons = new ImageView[4];
	
	private ImageView bigLaserButton;
	
    @Override
    protected int getLayoutType()
    {
        return 2;
    }
    
    /**
     * Compares the unlock counts of both totals. With oldScore 40 (count 1) and score 60 (count 2)
     * the dialog is posted to the UI thread and true is returned, so this can be called from any
     * thread.
     */
    public static boolean showUnlockDialogIfNeeded(final Activity activity, int oldScore, int score) {
    	boolean showUnlockedDiag = countUnlockedFor(oldScore) < countUnlockedFor(score);
    	if (showUnlockedDiag) { 
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createUnlockedDialog(activity).show();
				}
            });
    	}
    	return showUnlockedDiag;
    }
    
    /**
     * Built without showing; the OK button only dismisses it.
     */
    public static AlertDialog createUnlockedDialog(Activity activity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle(telvavan.util.zlibutil.R.string.app_name);
	    builder.setMessage(R.string.news_lasers_unlocked);
	    builder.setNegativeButton(freegames.simulator.prank.electricscreen.R.string.text_button_ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    });
	    return builder.create();
    }
    
    @Override

    protected void setupViews()
    {
        // sharedPrefs must be set before unlockByCoins, which writes through it.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // A missing key reads as 0, so every paid laser starts locked until unlockByCoins runs.
        unlockedMask = sharedPrefs.getInt("laser_blocked", 0);
        // Must run after unlockedMask is loaded, because unlockLaser ORs into it and writes it
        // back.
        unlockByCoins();
        layoutLasers();
        rotatorPeriod = 600;
        // Tells the first onResume, which follows setupViews, to skip a second refresh.
        returnedFromGame = true;
    }
    
    @Override
    protected void onResume() {
	    super.onResume();
	    // Later resumes, such as after the shop, recompute unlocks from the current coins.
	    // unlockByCoins commits its mask before the reread, so the reload sees the new bits.
	    if(!returnedFromGame){
	        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	        unlockByCoins();
	        unlockedMask = sharedPrefs.getInt("laser_blocked", 0);
	        refreshLaserIcons();
        }else returnedFromGame = false;
	    
	    // Runs on every resume, including the first.
	    AdManager2.showInterstitial(this, null);
        
	}

	@Override
    protected boolean shouldRunRotator()
    {
        return true;
    }

    @Override

	protected void onRotatorTick(float coins) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Each view flips between visible and gone. Index 1 starts gone and index 0
				// visible, so each pair alternates.
				birdViews[0].setVisibility(birdViews[0].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				birdViews[1].setVisibility(birdViews[1].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				shopViews[0].setVisibility(shopViews[0].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				shopViews[1].setVisibility(shopViews[1].getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
	}
    
    private void layoutLasers() {
    	computeLayout();
    	bindViews();
    }
    
    private void computeLayout() {
    	// Both button sizes must fit within 98 percent of the screen width.
    	int maxSize = (screenWidth * 98) / 100;
    	// grow the weights until both button sizes fit into the screen width
    	do {
	    	topWeight++;
	    	laserWeight++;
	    	gapWeight++;
	    	// Integer division truncates. On the first pass (100 - 17) / 6 * 4 = 13 * 4 = 52.
	    	bottomWeight = (100 - topWeight - laserWeight - gapWeight) / 6 * 4;
	    	
	    	topMargin = topWeight * screenHeight / 100;
	    	laserGap = laserWeight * screenHeight / 100;
	    	bottomMargin = gapWeight * screenHeight / 100;
	    	buttonMargin = bottomWeight * screenHeight / 100;

	    	// With screenHeight 1000 on the first pass: margins 110, 20, 40 and 520 give 1000 -
	    	// 110 - 80 - 40 - 520 = 250 and a height of 130. That yields 130 * 630 / 150 = 546 and
	    	// 250 * 630 / 300 = 525, which both fit a 720-wide screen (limit 705).
	    	smallButtonWidth = screenHeight - topMargin - laserGap * 4 - bottomMargin - buttonMargin;
	    	smallButtonHeight = buttonMargin / 4;

	    	bigButtonWidth = (smallButtonHeight * upperWidth) / upperHeight;
	    	bigButtonHeight = (smallButtonWidth * lowerWidth) / lowerHeight;
    		
    	} while (bigButtonHeight > maxSize || bigButtonWidth > maxSize);
    	
    	sIconSize = topMargin;
		// Squares the big button to the smaller side. In the example 525 gives small sizes of 525
		// * 150 / 630 = 125 and 525 * 300 / 630 = 250.
		bigButtonHeight = Math.min(bigButtonWidth, bigButtonHeight);
		bigButtonWidth = bigButtonHeight;
    	
		smallButtonHeight = (bigButtonWidth * upperHeight) / upperWidth;
		smallButtonWidth = (bigButtonHeight * lowerHeight) / lowerWidth;
		
    	// Centres the big button horizontally.
    	bigButtonX = (screenWidth - bigButtonWidth) / 2;

		for (int i = 0; i < 4; i++) {
			laserX[i] = topMargin + (smallButtonHeight + laserGap) * i;
		}
		// Places the big button below the four small-button slots.
		bigButtonY = topMargin + (smallButtonHeight + laserGap) * 4;
    }
    
    private void bindViews() {
    	mainLayout = (LinearLayout)findViewById(R.id.jl_ll_main);
    	upperLayout = (LinearLayout)findViewById(R.id.jl_ll_upper);
    	bottomBannerLayout = (LinearLayout)findViewById(R.id.jl_ll_miniads);
    	buttonsRow1 = (LinearLayout)findViewById(R.id.jl_ll_buttons_1);
    	buttonsRow2 = (LinearLayout)findViewById(R.id.jl_ll_buttons_2);
    	buttonsRow3 = (LinearLayout)findViewById(R.id.jl_ll_buttons_3);
    	topBannerLayout = (LinearLayout)findViewById(R.id.jl_ll_banner);
    	
    	Resources res = getResources();
    	
    	// Each loaded bitmap is added to recyclableBitmaps, which tracks them with the activity.
    	backDrawable = new BitmapDrawable(res, BitmapLoader.loadAsset(res, "laser/back_button.png", screenHeight/10, screenHeight/10));
    	recyclableBitmaps.add(backDrawable);
    	
    	backButton = (ImageView) findViewById(R.id.jl_iv_back);
    	backButton.getLayoutParams().width = screenHeight/10;
    	backButton.getLayoutParams().height = screenHeight/10;
    	backButton.setImageDrawable(backDrawable);
    	backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		scoreLabel = (TextView) findViewById(R.id.jl_tv_ncoins);
		// Unit 0 is pixels, so the text is screenHeight / 7 / 2 pixels high, for example 71 at
		// height 1000.
		scoreLabel.setTextSize(0, screenHeight/7/2);
        scoreLabel.setText("" + MainMenuActivity.getCoins());
		
    	gemDrawable = new BitmapDrawable(res, BitmapLoader.loadAsset(res, "laser/green_gem.png", screenHeight/10, screenHeight/10));
    	recyclableBitmaps.add(gemDrawable);
    	
    	gemView = (ImageView) findViewById(R.id.jl_iv_coin);
    	gemView.getLayoutParams().width = screenHeight/10;
    	gemView.getLayoutParams().height = screenHeight/10;
    	gemView.setImageDrawable(gemDrawable);
		
    	for (int i = 0; i < 2; i++) {
    		shopDrawables[i] = new BitmapDrawable(res, BitmapLoader.loadAsset(res, "laser/tienda_" + i + ".png", screenHeight/10, screenHeight/10));
    		recyclableBitmaps.add(shopDrawables[i]);
    		
    		if (i == 0)
    			shopViews[i] = (ImageView) findViewById(R.id.jl_iv_store1);
    		else
    			shopViews[i] = (ImageView) findViewById(R.id.jl_iv_store2);
    		shopViews[i].getLayoutParams().width = screenHeight/10;
    		shopViews[i].getLayoutParams().height = screenHeight/10;
    		shopViews[i].setImageDrawable(shopDrawables[i]);
    		shopViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	Intent intent = new Intent(getApplicationContext(), LaserShopActivity.class);
			    	startActivity(intent);
				}
    		});
    		// The second shop image starts hidden; the rotator ticks swap the two.
    		if (i == 1) shopViews[i].setVisibility(View.GONE);
    	}
    	
    	for (int i = 0; i < 2; i++) {
    		birdDrawables[i] = new BitmapDrawable(res, BitmapLoader.loadAsset(res, "laser/menu_bird_" + i + ".png", screenHeight/10, screenHeight/10));
    		recyclableBitmaps.add(birdDrawables[i]);
    		
    		if (i == 0)
    			birdViews[i] = (ImageView)findViewById(R.id.jl_iv_mgame1);
    		else
    			birdViews[i] = (ImageView)findViewById(R.id.jl_iv_mgame2);
    		birdViews[i].getLayoutParams().width = screenHeight/10;
    		birdViews[i].getLayoutParams().height = screenHeight/10;
    		birdViews[i].setImageDrawable(birdDrawables[i]);
    		birdViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	Intent intent = new Intent(getApplicationContext(), Splash.class);
			    	startActivity(intent);
				}
    		});
    		if (i == 1) birdViews[i].setVisibility(View.GONE);
    	}
   		ImageView imageView;
   		for (int i = 0; i < 4; i++) {
   			imageView = laserButtons[i] = addImageView(
				0,
				0,
				screenHeight/5,
				screenHeight/5,
				makeLaserIcon("" + i, screenHeight/5, screenHeight/5, i),
				null
			);
	    	// i / 2 picks the row: 0 and 1 go to the first row, 2 and 3 to the second. A spacer
	    	// goes before each button and another after the odd one, giving spacer, button,
	    	// spacer, button, spacer.
	    	if (i / 2 == 0) {
	    		ViewUtils.addSpacerOnUiThread(this, buttonsRow1);
	    		buttonsRow1.addView(imageView, screenHeight/5, screenHeight/5);
	    		if ((i & 1) == 1)
	    			ViewUtils.addSpacerOnUiThread(this, buttonsRow1);
	    	}else if (i / 2 == 1) {
	    		ViewUtils.addSpacerOnUiThread(this, buttonsRow2);
	    		buttonsRow2.addView(imageView, screenHeight/5, screenHeight/5);
	    		if ((i & 1) == 1)
	    			ViewUtils.addSpacerOnUiThread(this, buttonsRow2);
	    	}
            
            laserButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!busy) {
						// The button's position in laserButtons becomes the laser index.
						selectedIndex = indexOfView(v, laserButtons);
						selectedLaser = selectedIndex;
						lastSelectedLaser = selectedIndex;
						// Index 0 is never treated as locked; others need their bit in
						// unlockedMask.
						if (selectedIndex > 0 && (unlockedMask & laserBits[selectedIndex]) == 0) {
							buildBuyDialog().show();
						} else {
							// Unlocks are recomputed and their count stored for LaserGameActivity
							// before the game starts.
							unlockedLevel = unlockByCoins();
							startGame();
						}
					}
				}
            });
    	}
   		
   		bigLaserButton = addImageView(
   			bigButtonX,
   			bigButtonY,
   			screenHeight * 2 / 5,
   			screenHeight / 5,
   			makeLaserIcon("" + 4, screenHeight * 2 / 5, screenHeight / 5, 4),
   			null
   		);
		bigLaserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!busy) {
					// Locking and cost use index 4 (bit 0x10, cost 500), but the game receives 0
					// and so uses the first colour.
					selectedIndex = 4;
					selectedLaser = 0;
					lastSelectedLaser = 0;
					if (selectedIndex > 0 && (unlockedMask & laserBits[selectedIndex]) == 0) {
						buildBuyDialog().show();
					} else {
						unlockedLevel = unlockByCoins();
						startGame();
					}
				}
			}
		});
    	// The big button fills the third row.
    	buttonsRow3.addView(bigLaserButton, screenHeight * 2 / 5, screenHeight / 5);
    	
    }
    
    /**
     * Rebuilds every icon from the current mask. The sizes come from computeLayout rather than the
     * screenHeight / 5 used when the buttons were first built.
     */
    private void refreshLaserIcons() {
    	for (int i = 0; i < 4; i++) {
    		recyclableBitmaps.remove(laserDrawables[i]);
    		laserButtons[i].setImageDrawable(makeLaserIcon("" + i, bigButtonWidth, smallButtonHeight, i));
    	}
    	recyclableBitmaps.remove(laserDrawables[4]);
    	bigLaserButton.setImageDrawable(makeLaserIcon("4", bigButtonHeight, smallButtonWidth, 4));
    }
    
    /**
     * Loads the image, stores it in laserDrawables[index] and tracks it in recyclableBitmaps.
     */
    private BitmapDrawable makeLaserIcon(String suffix, int w, int h, int index) {
    	String drawableKey = null;
    	Resources res = getResources();
    	// Index 0 always uses the activated image. Others depend on their bit in unlockedMask.
    	if (index == 0 || isLaserUnlocked(index)) {
    		drawableKey = "laser/activado_" + suffix + ".png";
    	} else {
    		drawableKey = "laser/desactivado_" + suffix + ".png";
    	}
    	laserDrawables[index] = new BitmapDrawable(res, BitmapLoader.loadAsset(res, drawableKey, w, h));
    	recyclableBitmaps.add(laserDrawables[index]);
		return laserDrawables[index];
    }
    
    private boolean isLaserUnlocked(int index) {
    	return (unlockedMask & laserBits[index]) != 0;
    }
    
    private void startGame() {
    	Intent intent = new Intent(getApplicationContext(), LaserGameActivity.class);
    	startActivity(intent);
    	// Finishing here means the game's back handling must start a new menu.
    	finish();
    }
    
    private void unlockLaser(int index) {
    	// Bits are only ever set here, never cleared, so an unlocked laser stays unlocked if coins
    	// later drop.
    	unlockedMask |= laserBits[index];
    	sharedPrefs.edit().putInt("laser_blocked", unlockedMask).commit();
    }
    
    /**
     * Commits every laser the current coins afford and returns how many they afford now. With 60
     * coins lasers 1 and 2 are unlocked and 2 is returned, even if laser 3 was unlocked earlier.
     */
    private int unlockByCoins() {
    	int coins = MainMenuActivity.getCoins();
    	int count = 0;
    	for (int i = 1, len = laserCosts.length; i < len; i++) {
    		if (coins >= laserCosts[i]) {
    			count++;
    			unlockLaser(i);
    		}
    	}
		return count;
    }
    
    /**
     * Same thresholds as unlockByCoins, but without touching the mask or preferences.
     */
    public static int countUnlockedFor(int coins) {
    	int count = 0;
    	for (int i = 1, len = laserCosts.length; i < len; i++) {
    		if (coins >= laserCosts[i]) {
    			count++;
    		}
    	}
    	return count;
    }
    
    private AlertDialog buildBuyDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    String title = getString(R.string.unlock);
	    // Replaces the "gemas1" placeholder with the selected laser's cost, for example 100 for
	    // index 3.
	    String message = getString(freegames.simulator.prank.electricscreen.R.string.need_x_gems).replace("gemas1", "" + laserCosts[selectedIndex]);

	    builder.setTitle(title);
	    builder.setMessage(message);
	    // The positive button opens the birds game and the negative one opens the shop; neither
	    // unlocks anything directly.
	    builder.setPositiveButton(freegames.simulator.prank.electricscreen.R.string.text_button_birds_game, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	openBirdsGame();
	        }
	    });
	    builder.setNegativeButton(freegames.simulator.prank.electricscreen.R.string.text_button_virtual_shop, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	Intent intent = new Intent(getApplicationContext(), LaserShopActivity.class);
	        	startActivity(intent);
	        }
	    });
	    
	    return builder.create();
    }
    
    private void openBirdsGame() {
    	startActivity(new Intent(getApplicationContext(), jalnobex.bs.Splash.class));
    	
    }
    
    @Override
    public void onBackPressed() {
    	// Only when the ad manager's back handling returns false does the main menu start and this
    	// activity finish.
    	if (!AdManager2.onBackPressed(this)) {
    		startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
    		finish();
    	}
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Null before setupViews has bound the view. Refreshes the total after visits to the shop
		// or to other games.
		if (scoreLabel != null)
			scoreLabel.setText("" + MainMenuActivity.getCoins());
	}
    
    /**
     * Share results need no handling on this screen.
     */
    @Override
    public void onShareResult(int resCode, int callerCode) {
    }
    
}
