/*
 * Runs the main menu: a background sized to cover the screen, and three blinking buttons leading
 * to the level list, the Splash screen and the shop. It also keeps the coin total and the best
 * ball and arcade levels in static fields backed by the default shared preferences. Its static
 * helpers set those preferences up on demand, so other activities can award coins before this menu
 * has been created. Back presses go through AdManager2, then an optional interstitial, then the
 * rate dialog or an exit dialog.
 */
package jalnobex.laser;

import ads.mediation.AdManager2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import freegames.simulator.prank.electricscreen.R;
import jalnobex.bs.Splash;
import jalnobex.graphics.BitmapLoader;

public class MainMenuActivity extends BaseGameActivity 
{
	/**
	 * Static so the helpers below work from any activity; null until setupViews or a helper
	 * assigns it.
	 */
	private static SharedPreferences progressPrefs;
	private static int exitPrompted=0;
	
	private static String maxBallLevelKey="max_nivel_bolas";
	private static String maxArcadeLevelKey="max_nivel_arcade";
	public static String coinsKey="monedas";
	/**
	 * In-memory copy of the monedas preference; 0 until loadCoins runs, and written back by
	 * saveCoins after each change.
	 */
	private static int coins=0;
	
	//Layouts
	private LinearLayout mainLayout;
	private LinearLayout buttonsLayout1;
	private LinearLayout buttonsLayout2;
	
	//Screen
	private int menuButtonX;
	private int menuButtonY;
	private int birdButtonX;
	private int birdButtonY;
	private int buttonHeight;
	private int buttonWidth;

	private BitmapDrawable[] menuLaserImages=new BitmapDrawable[2];
	private BitmapDrawable[] birdImages=new BitmapDrawable[2];
	private BitmapDrawable[] storeImages=new BitmapDrawable[2];
	
	private ImageView[] menuButtons=new ImageView[2];
	private ImageView[] birdButtons=new ImageView[2];
	private ImageView[] storeButtons=new ImageView[2];
	
	private LinearLayout storeLayout;
	private int storeX;
	private int storeY;
	private int storeWidth;
	private int storeHeight;
	
	@Override
	protected int getLayoutType()
	{
		return 1;
	}
	
	@Override
	protected void setupViews()
	{
		mainLayout=(LinearLayout)findViewById(R.id.mp_ll_main);
		storeLayout=(LinearLayout)findViewById(R.id.mp_ll_store);
		bottomBannerLayout=(LinearLayout)findViewById(R.id.mp_ll_miniads);
		buttonsLayout1=(LinearLayout)findViewById(R.id.mp_ll_buttons_1);
		buttonsLayout2=(LinearLayout)findViewById(R.id.mp_ll_buttons_2);
		topBannerLayout=(LinearLayout)findViewById(R.id.mp_ll_banner);
		
		// Finds a size with the 1024:1980 shape that covers the screen: shrink in steps of 32
		// while both sides exceed it, then grow until neither falls short. For 720x1280 the first
		// loop stops at 704x1361 and the second ends at 736x1423, loaded at half size, 368x711.
		int baseWidth=1024;
		int baseHeight=1980;
		
		while(baseWidth>screenWidth && baseHeight>screenHeight)
		{
			baseWidth-=32;
			baseHeight=baseWidth*1980/1024;
		}
		while(baseWidth<screenWidth || baseHeight<screenHeight)
		{
			baseWidth+=32;
			baseHeight=baseWidth*1980/1024;
		}
		
		BitmapDrawable bgBitmap=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/fondo.png",baseWidth/2,baseHeight/2));
		recyclableBitmaps.add(bgBitmap);
		mainLayout.setBackgroundDrawable(bgBitmap);
		
		// Both store offsets derive from screenWidth, while its square size derives from
		// screenHeight.
		storeX=screenWidth*2/100;
		storeY=screenWidth*2/100;
		storeWidth=screenHeight/10;
		storeHeight=screenHeight/10;
		
		// Buttons are square since 443/443 cancels; a 1280-pixel-tall screen gives 384x384.
		buttonHeight=screenHeight*30/100;
		buttonWidth=443*buttonHeight/443;
	
		for(int i=0;i<2;i++)
		{
			menuLaserImages[i]=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/menu_laser_"+i+".png",buttonWidth,buttonHeight));
			recyclableBitmaps.add(menuLaserImages[i]);
			
			// Created with no parent and then added to buttonsLayout1 at the button size, so the
			// LinearLayout decides its position.
			menuButtons[i]=addImageView(menuButtonX,menuButtonY,buttonWidth,buttonHeight,menuLaserImages[i],null);
			// Each button exists in two image variants at the same spot; only index 1 starts
			// visible, and onRotatorTick swaps which one shows.
			menuButtons[i].setVisibility(i==0?View.GONE:View.VISIBLE);
			
			menuButtons[i].setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					openLevels();
				}
			});
			
			buttonsLayout1.addView(menuButtons[i],buttonWidth,buttonHeight);
			
			birdImages[i]=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/menu_bird_"+i+".png",buttonWidth,buttonHeight));
			recyclableBitmaps.add(birdImages[i]);
			
			birdButtons[i]=addImageView(birdButtonX,birdButtonY,buttonWidth,buttonHeight,birdImages[i],null);
			birdButtons[i].setVisibility(i==0?View.GONE:View.VISIBLE);
			
			birdButtons[i].setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					openSplash();
				}
			});
			
			buttonsLayout2.addView(birdButtons[i],buttonWidth,buttonHeight);
			
			storeImages[i]=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/tienda_"+i+".png",storeWidth,storeHeight));
			recyclableBitmaps.add(storeImages[i]);
			
			storeButtons[i]=addImageView(storeX,storeY,storeWidth,storeHeight,storeImages[i],null);
			storeButtons[i].setVisibility(i==0?View.GONE:View.VISIBLE);
			
			storeButtons[i].setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					openStore();
				}
			});
			
			storeLayout.addView(storeButtons[i],storeWidth,storeHeight);
		}
	
		rotatorPeriod=600;
	
		SoundPlayer.init(this);
	
		progressPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadCoins();
	}

	private void openStore() 
	{
		Intent i=new Intent(getApplicationContext(),LaserShopActivity.class);
		startActivity(i);
	}
	
	/**
	 * Unlike the store and Splash buttons, this finishes the menu instead of leaving it
	 * underneath.
	 */
	private void openLevels() 
	{
		Intent i=new Intent(getApplicationContext(),LaserMenuActivity.class);
		startActivity(i);
		
		finish();
	}
	
	private void openSplash()
	{
		Intent i=new Intent(getApplicationContext(),Splash.class);
		startActivity(i);
	}
	
	@Override
	protected boolean shouldRunRotator()
	{
		return true;
	}
	
	@Override
	public void onProgress(int progress, int max)
	{
		
	}

	@Override
	protected void onRotatorTick(float coinsTotal)
	{
		// Ticks arrive off the UI thread, so view changes are posted to it.
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
	    		for(int i=0;i<2;i++)
	    		{
	    			menuButtons[i].setVisibility(menuButtons[i].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	    			birdButtons[i].setVisibility(birdButtons[i].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	    			storeButtons[i].setVisibility(storeButtons[i].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	    		}
			}
		});
	}
	
	@Override
	public void onBackPressed() 
	{
		if(!AdManager2.onBackPressed(this))
		{
			// The first back press may show an interstitial. The next press resets the flag
			// and goes on to the rate or exit dialog. The flag is static, so it survives a new
			// instance of this activity.
			if(exitPrompted==0 && AdManager2.forceShowInterstitial(this,null))
			{
				exitPrompted=1;
			}
			else
			{
				exitPrompted=0;
				
				if(!showRateDialog(true,MainMenuActivity.this,analytics))
				{
					showExitDialog();
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only this request code with RESULT_OK reports the rating and closes the menu; other
	    // results go only to the superclass.
	    if(requestCode==89547774)
	    {
	      if (resultCode==Activity.RESULT_OK) 
	      {
	        AnalyticsTracker.onAppRated();
	        finish();
	      }
	    }
	}
	
	private void showExitDialog()
	{
		String text      = getResources().getString(R.string.sure_exit);
		String selectYes = getResources().getString(R.string.dialogYes);
		String selectNo  = getResources().getString(R.string.dialogNo);
		String selectRate= getResources().getString(R.string.rate_app); 
		String title     = getResources().getString(telvavan.util.zlibutil.R.string.app_name);
		
		AlertDialog alertDialog = createExitDialog(title, text, selectYes, selectNo, selectRate);
		alertDialog.show();
	}
	
	/**
	 * The positive button finishes the menu; the negative one only dismisses the dialog.
	 */
	private AlertDialog createExitDialog(String title, String text, String yes, String no, final String rate) 
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle(title);
		ad.setMessage(text);
		
		ad.setPositiveButton(yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				MainMenuActivity.this.finish();
			}
		});
		ad.setNegativeButton(no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		return ad.create();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Reassigned on every resume from this activity's context.
		progressPrefs=PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * Saves level only when it beats the stored best, awarding one coin per new record however
	 * many levels it skips: with a best of 3, level 5 saves 5 and adds a coin, and level 5 again
	 * does nothing.
	 */
	public static void updateMaxBallLevel(Activity baseActivity,int level)
	{
		if(progressPrefs==null)
		{
			progressPrefs=PreferenceManager.getDefaultSharedPreferences(baseActivity);
			loadCoins();
		}
		
		int maxBalls=progressPrefs.getInt(maxBallLevelKey, 0);
		
		if(level>maxBalls)
		{
			progressPrefs.edit().putInt(maxBallLevelKey, level).commit();
			addCoins(baseActivity,1);
		}
	}
	
	/**
	 * Same rule as updateMaxBallLevel, against the separate max_nivel_arcade key.
	 */
	public static void updateMaxArcadeLevel(Activity baseActivity,int level)
	{
		if(progressPrefs==null)
		{
			progressPrefs=PreferenceManager.getDefaultSharedPreferences(baseActivity);
			loadCoins();
		}
		
		int maxArcade=progressPrefs.getInt(maxArcadeLevelKey, 0);
		
		if(level>maxArcade)
		{
			progressPrefs.edit().putInt(maxArcadeLevelKey, level).commit();
			addCoins(baseActivity,1);
		}
	}
	
	/**
	 * Requires progressPrefs to be set; it is called right after that happens, in setupViews or in a
	 * static helper that sets it on demand.
	 */
	public static void loadCoins()
	{
		coins=progressPrefs.getInt(coinsKey, 0);
	}
	
	/**
	 * Does nothing while progressPrefs is null, leaving the change only in memory.
	 */
	public static void saveCoins()
	{
		if(progressPrefs!=null)
		{
			progressPrefs.edit().putInt(coinsKey, coins).commit();
		}
	}
	
	/**
	 * After setting up preferences on first use, passes the old and new totals to
	 * LaserMenuActivity.showUnlockDialogIfNeeded before updating: with 7 coins and add 1 it gets 7
	 * and 8, then 8 is saved and returned.
	 */
	public static int addCoins(Activity baseActivity,int add)
	{
		if(progressPrefs==null)
		{
			progressPrefs=PreferenceManager.getDefaultSharedPreferences(baseActivity);
			loadCoins();
		}
		LaserMenuActivity.showUnlockDialogIfNeeded(baseActivity,coins,coins+add);
		coins+=add;
		saveCoins();
		
		return coins;
	}
	
	/**
	 * Returns the in-memory total without reading preferences, so it is 0 before the first
	 * loadCoins call.
	 */
	public static int getCoins()
	{
		return coins;
	}
}
