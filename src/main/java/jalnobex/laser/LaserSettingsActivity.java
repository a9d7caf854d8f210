/*
 * Shows the selected laser near the bottom centre, with an invisible touch area over it: pressing
 * shows the ray image, vibrates and starts the flash when those options are on, and releasing
 * undoes that. Side icons toggle sound, vibration and the bulb option. Each is an on/off pair of
 * views at one spot, saved to the default shared preferences. setupViews reads the saved options
 * and the laser choice from LaserMenuActivity, then setupLayout computes every size before loading
 * bitmaps at those sizes and creating the views the toggles need. Rotator ticks flip the bird and
 * shop views.
 */
package jalnobex.laser;

import ads.mediation.AdManager2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import freegames.simulator.prank.electricscreen.R;
import jalnobex.graphics.BitmapLoader;

public class LaserSettingsActivity extends BaseMenuActivity 
{
	/**
	 * Cached copies of the saved options; each setter updates the field and its preference key
	 * together, and the touch handler reads them on every press and release.
	 */
	private boolean soundOn=true;
	private boolean vibraOn=true;
	private boolean brightOn=true;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the toggles check it, so no option
	 * can change in the middle of a press.
	 */
	private boolean touching=false;
	/**
	 * When true, the touch area returns false and the toggle clicks are ignored; the grey bulb's
	 * dialog is not gated by it.
	 */
	private boolean locked=false;
	
	int soundIconX;
	int soundIconY;
	int soundIconWidth;
	int soundIconHeight;
	int vibraIconX;
	int vibraIconY;
	int vibraIconWidth;
	int vibraIconHeight;
	int bulbX;
	int bulbY;
	int bulbWidth;
	int bulbHeight;
	
	private BitmapDrawable soundOnDrawable;
	private BitmapDrawable soundOffDrawable;
	private BitmapDrawable vibraOnDrawable;
	private BitmapDrawable vibraOffDrawable;
	private BitmapDrawable bulbGreyDrawable;
	private BitmapDrawable bulbOnDrawable;
	private BitmapDrawable bulbOffDrawable;
	
	private ImageView soundOnView;
	private ImageView soundOffView;
	private ImageView vibraOnView;
	private ImageView vibraOffView;
	private ImageView bulbGreyView;
	private ImageView bulbOnView;
	private ImageView bulbOffView;

	/**
	 * Per-laser geometry indexed by laserType, with the 2-D tables also indexed by laserColor;
	 * every table has four entries, so both indices must be 0 to 3, and computeSizes divides by
	 * barWidths and barHeights.
	 */
	private static final int[] barWidths=	 {390,390,390,390};
	private static final int[] barHeights=	 {93,93,93,93};
	private static final int[][] rayWidthScales=	 {{223,223,223,223},{223,223,223,223},{223,223,223,223},{223,223,223,223}};
	private static final int[][] rayHeightScales=	 {{1007,1007,1007,1007},{1007,1007,1007,1007},{1007,1007,1007,1007},{1007,1007,1007,1007}};
	private static final int[] boltX=				 {130,130,130,130};
	private static final int[] boltY=				 {48,48,48,48};
	private static final boolean[] boltFullFlags=	 {false,false,false,false};
	private static final int[] boltRatios=	 	 	 {130,130,130,130};
	/**
	 * Colour names for ray asset paths, indexed by laserColor; type 0 with colour 1 loads
	 * laser/rayo_rojo0.png.
	 */
	private static final String[] rayColors=		 {"verde","rojo","lila","azul"};
	
	private BitmapDrawable laserBitmap;
	private BitmapDrawable rayDrawable;

	ImageView mainLaserView;
	ImageView rayView;
	ImageView fireTouchView;

	int laserX;
	int laserY;
	int laserWidth;
	int laserHeight;
	int rayX;
	int rayY;
	int rayWidth;
	int rayHeight;
	int touchWidth;
	int touchHeight;
	int touchX;
	int touchY;
	
	/**
	 * Copied from LaserMenuActivity in setupViews; they must be set before computeSizes indexes
	 * the tables with them.
	 */
	private int laserType;
	private int laserColor;
	int margin;
	private SuperFlash superFlash;
	
	@Override
	protected int getLayoutType() 
	{
		return 5;
	}
	
	@Override
	protected void setupViews()
	{
		SoundPlayer.init(getApplicationContext());
		
		sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		soundOn=sharedPrefs.getBoolean("sound_on", true);
		vibraOn=sharedPrefs.getBoolean("vibra_on", true);
		brightOn=sharedPrefs.getBoolean("brilla_on", true);
		
		laserType=LaserMenuActivity.selectedLaser;
		laserColor=LaserMenuActivity.lastSelectedLaser;
		
		// Must run before setSoundOn and setVibraOn, which change views created here; the bulb
		// state is applied inside setupLayout instead.
		setupLayout();
		
		setSoundOn(soundOn);
		setVibraOn(vibraOn);
		
		// If construction throws, only the stack trace is printed and superFlash stays null, which
		// onResume and onPause also check.
		try
		{
			superFlash=new SuperFlash();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		rotatorPeriod=600;
		
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void setupLayout()
	{
		// Sizes come first because both bitmaps are decoded at the computed sizes and every view
		// is placed with them.
		computeSizes();
		
		loadLaser(laserType);
		loadRay(laserType,laserColor);
		createLaserViews(false);
		createSoundButtons();
		createBulbButtons();
		layoutGem();
		layoutBirds(true);
		layoutBackButton();
		layoutShop(false);
		
		updateBulbVisibility();
	}
	
	/**
	 * Below unlockedLevel 4 only the grey bulb shows and brightOn is forced false in memory
	 * without changing the saved brilla_on value. Otherwise the grey view stays visible with one
	 * of the on/off pair.
	 */
	private void updateBulbVisibility()
	{
		if(LaserMenuActivity.unlockedLevel<4)
		{
			brightOn=false;
			bulbGreyView.setVisibility(View.VISIBLE);
			bulbOnView.setVisibility(View.GONE);
			bulbOffView.setVisibility(View.GONE);
		}
		else
		{
			bulbGreyView.setVisibility(View.VISIBLE);
			bulbOnView.setVisibility(brightOn?View.VISIBLE:View.GONE);
			bulbOffView.setVisibility(brightOn?View.GONE:View.VISIBLE);
		}
	}
	
	/**
	 * Worked example for a 600x1000 screen, laserType 0, laserColor 0: margin 10, laserHeight 450,
	 * laserY 1000-450-18=532, laserWidth 450*93/390=107, laserX 300-53=247. The ray is
	 * 107*223/93=256 wide, starts at y -1 and is 683 tall, so it runs from above the screen top
	 * into the laser at rayX 247+55-128=174. The 180x360 touch area sits at x 211, centred on the
	 * laser.
	 */
	void computeSizes()
	{
		margin=screenHeight*1/100;
		
		laserHeight=screenHeight*45/100;
		laserY=screenHeight-laserHeight-laserHeight*4/100;
		laserWidth=laserHeight*barHeights[laserType]/barWidths[laserType];
		laserX=screenWidth/2-laserWidth/2;
		
		// With boltFullFlags set, the ray reaches 10% into the laser image; otherwise boltRatios
		// sets the depth, 450*130/390=150 pixels in the example.
		if(boltFullFlags[laserType])
		{
			rayHeight=laserY+laserHeight*10/100+1;
		}
		else
		{
			rayHeight=laserY+laserHeight*boltRatios[laserType]/barWidths[laserType]+1;
		}
		
		rayWidth=laserWidth*rayWidthScales[laserType][laserColor]/barHeights[laserType];
		rayX=laserX+laserWidth*boltY[laserType]/barHeights[laserType]-rayWidth/2;
		rayY=-1;
		
		touchHeight=laserHeight*80/100;
		touchWidth=laserHeight*40/100;
		touchY=laserY;
		touchX=laserX-(touchWidth-laserWidth)/2;
		
		// Side icons scale with laserX, the free space left of the laser, and stack upward: with
		// laserX 247 the sound icon is 49x37 at (74,895), vibration 49x47 at y 811, the bulb 73x73
		// at (63,701).
		soundIconX=laserX*30/100;
		soundIconWidth=laserX*20/100;
		soundIconHeight=soundIconWidth*92/119;
		soundIconY=laserY-3*margin+laserHeight-soundIconHeight-2*margin;
		
		vibraIconX=soundIconX;
		vibraIconWidth=soundIconWidth;
		vibraIconHeight=vibraIconWidth*108/112;
		vibraIconY=soundIconY-soundIconHeight-vibraIconHeight;
		
		bulbWidth=soundIconWidth+soundIconWidth/2;
		bulbHeight=bulbWidth*100/100;
		bulbY=soundIconY-soundIconHeight-vibraIconHeight-soundIconHeight-bulbHeight;
		bulbX=soundIconX-bulbWidth*16/100;
	}
	
	int[] laserStartX=new int[4];
	int[] laserStartY=new int[4];
	int[] laserEndX=new int[4];
	int[] laserEndY=new int[4];
	int[] rayStartX=new int[4];
	int[] rayStartY=new int[4];
	int[] rayEndX=new int[4];
	int[] rayEndY=new int[4];
	int[] boltStartX=new int[5];
	int[] boltStartY=new int[5];
	int[] boltEndX=new int[5];
	int[] boltEndY=new int[5];
	/**
	 * Static, so shared by every instance; set on press and cleared on release, both only while
	 * brightOn is true.
	 */
	static boolean lightningOn=false;
	
	/**
	 * The ray flag only changes whether the ray or the laser is added to rootLayout first;
	 * setupLayout passes false. The touch view is always added last, with no drawable, as a
	 * transparent hit area.
	 */
	void createLaserViews(boolean ray)
	{
		mainLaserView=null;
		rayView=null;
		fireTouchView=null;
		
		if(ray)
		{
			
			rayView=addImageView(rayX,rayY,rayWidth,rayHeight,rayDrawable,rootLayout);
			rayView.setVisibility(View.GONE);
			
			mainLaserView=addImageView(laserX,laserY,laserWidth,laserHeight,laserBitmap,rootLayout);
		}
		else
		{
			mainLaserView=addImageView(laserX,laserY,laserWidth,laserHeight,laserBitmap,rootLayout);
			
			rayView=addImageView(rayX,rayY,rayWidth,rayHeight,rayDrawable,rootLayout);
			rayView.setVisibility(View.GONE);
		}
		
		fireTouchView=addImageView(touchX,touchY,touchWidth,touchHeight,null,rootLayout);
		fireTouchView.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(locked)
				{
					//Bloqueado
					return false;
				}
				
				// Releasing or cancelling the touch hides the ray, stops the vibration and clears
				// the touching flag. While touching is set, the settings buttons ignore clicks.
				if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					// brightOn cannot change between press and release because the toggles ignore
					// clicks while touching, so this clears exactly what the press set.
					if(brightOn)
					{
						lightningOn=false;
					}
					
	            	rayView.setVisibility(View.GONE);
    				
					if(vibraOn)
	    			{
	    				VibrationHelper.cancelVibration(getApplicationContext());
	    			}
					
	            	touching=false;
					
					return true;
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					
	            	rayView.setVisibility(View.VISIBLE);
	    			
					// The flash starts only when the bulb option is on. A null superFlash means
					// its construction failed in setupViews, and it is then skipped.
					if(brightOn)
	    			{
						lightningOn=true;
						if(superFlash!=null)
						{
							superFlash.start(10);
						}
	    			}
					if(soundOn)
					{
						//MEDIA
					}
					if(vibraOn)
	    			{
						VibrationHelper.vibrate(getApplicationContext());
	    			}
	    			
	    			touching=true;
	    			
	    			// Returning true on ACTION_DOWN makes Android deliver the rest of the gesture,
	    			// including ACTION_UP, to this listener.
	    			return true;
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Recycles the previous bitmap, then decodes laser/laser<type>.png at laserWidth by
	 * laserHeight, so computeSizes must already have run for the same type.
	 */
	void loadLaser(int type)
	{
		if(laserBitmap!=null)
		{
			laserBitmap.getBitmap().recycle();
			laserBitmap=null;
		}
		
		Resources resources=getResources();
		String bitmapPath="laser/laser"+type+".png";
		laserBitmap=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,bitmapPath,laserWidth,laserHeight));
	}
	
	/**
	 * Each option gets two views on the same rectangle, both added visible; setSoundOn and
	 * setVibraOn later hide one of each pair. Clicking the on image turns the option off, the off
	 * image turns it on.
	 */
	private void createSoundButtons()
	{
		Resources resources=getResources();
		soundOnDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/sound_on.png",soundIconWidth,soundIconHeight));
		soundOnView=addImageView(soundIconX,soundIconY,soundIconWidth,soundIconHeight,soundOnDrawable,rootLayout);
		soundOnView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(locked || touching)
				{
					//Disabled
				}
				else
				{
					setSoundOn(false);
				}
			}
		});
		
		soundOffDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/sound_off.png",soundIconWidth,soundIconHeight));
		soundOffView=addImageView(soundIconX,soundIconY,soundIconWidth,soundIconHeight,soundOffDrawable,rootLayout);
		soundOffView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(locked || touching)
				{
					//Disabled
				}
				else
				{
					setSoundOn(true);
				}
			}
		});
		
		vibraOnDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/vibra_on.png",vibraIconWidth,vibraIconHeight));
		vibraOnView=addImageView(vibraIconX,vibraIconY,vibraIconWidth,vibraIconHeight,vibraOnDrawable,rootLayout);
		vibraOnView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(locked || touching)
				{
					//Disabled
				}
				else
				{
					setVibraOn(false);
				}
			}
		});
		
		vibraOffDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/vibra_off.png",vibraIconWidth,vibraIconHeight));
		vibraOffView=addImageView(vibraIconX,vibraIconY,vibraIconWidth,vibraIconHeight,vibraOffDrawable,rootLayout);
		vibraOffView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(locked || touching)
				{
					//Disabled
				}
				else
				{
					setVibraOn(true);
				}
			}
		});
	}
	
	/**
	 * Three views share the bulb rectangle: the grey one opens the super-flash message on every
	 * click, with no locked or touching check, and the on/off pair toggles brightOn.
	 */
	private void createBulbButtons()
	{
		Resources resources=getResources();
		bulbGreyDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/bombilla_gris.png",bulbWidth,bulbHeight));
		bulbGreyView=addImageView(bulbX,bulbY,bulbWidth,bulbHeight,bulbGreyDrawable,rootLayout);
		bulbGreyView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				createSuperFlashDialog().show();
			}
		});
		
		bulbOnDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/bombilla_on.png",bulbWidth,bulbHeight));
		bulbOnView=addImageView(bulbX,bulbY,bulbWidth,bulbHeight,bulbOnDrawable,rootLayout);
		bulbOnView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(locked || touching)
				{
					//Disabled
				}
				else
				{
					setBrightOn(false);
				}
			}
		});
		
		bulbOffDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,"laser/bombilla_off.png",bulbWidth,bulbHeight));
		bulbOffView=addImageView(bulbX,bulbY,bulbWidth,bulbHeight,bulbOffDrawable,rootLayout);
		bulbOffView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(locked || touching)
				{
					//Disabled
				}
				else
				{
					setBrightOn(true);
				}
			}
		});
	}
	
	private AlertDialog createSuperFlashDialog()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle(telvavan.util.zlibutil.R.string.app_name);
		ad.setMessage(R.string.super_flash_msg);
		
		ad.setNegativeButton(R.string.text_button_ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});

		return ad.create();
	}
	
	/**
	 * Like setSoundOn and setVibraOn, keeps the view pair, field and saved key in step; commit()
	 * writes synchronously before returning.
	 */
	private void setBrightOn(boolean on)
	{
		bulbOnView.setVisibility(on?View.VISIBLE:View.GONE);
		bulbOffView.setVisibility(on?View.GONE:View.VISIBLE);
		
		brightOn=on;
		
		sharedPrefs.edit().putBoolean("brilla_on",on).commit();
	}
	
	private void setSoundOn(boolean on)
	{
		soundOnView.setVisibility(on?View.VISIBLE:View.GONE);
		soundOffView.setVisibility(on?View.GONE:View.VISIBLE);
		
		soundOn=on;
		
		sharedPrefs.edit().putBoolean("sound_on",on).commit();
	}
	
	private void setVibraOn(boolean on)
	{
		vibraOnView.setVisibility(on?View.VISIBLE:View.GONE);
		vibraOffView.setVisibility(on?View.GONE:View.VISIBLE);
		
		vibraOn=on;
		
		sharedPrefs.edit().putBoolean("vibra_on",on).commit();
	}
	
	/**
	 * Recycles the previous ray bitmap, then decodes the path built from the rayColors name and
	 * type at rayWidth by rayHeight.
	 */
	private void loadRay(int type,int color)
	{
		if(rayDrawable!=null)
		{
			rayDrawable.getBitmap().recycle();
			rayDrawable=null;
		}
		
		Resources resources=getResources();
		String bitmapPath="laser/rayo_"+rayColors[color]+type+".png";
		rayDrawable=new BitmapDrawable(resources,BitmapLoader.loadAsset(resources,bitmapPath,rayWidth,rayHeight));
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
		// Posted with runOnUiThread because view visibility must change on the UI thread; each
		// view flips on its own, so a pair starting in opposite states alternates.
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
	    		birdViews[0].setVisibility(birdViews[0].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	    		birdViews[1].setVisibility(birdViews[1].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	    		shopViews[0].setVisibility(shopViews[0].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	    		shopViews[1].setVisibility(shopViews[1].getVisibility()==View.GONE?View.VISIBLE:View.GONE);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(superFlash!=null)
		{
			superFlash.resume();
		}
		
		AdManager2.showInterstitial(this,null);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(superFlash!=null)
		{
			superFlash.pause();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// finish() removes this screen so it is not left under the new LaserMenuActivity.
		if(!AdManager2.onBackPressed(this))
		{
			Intent i=new Intent(getApplicationContext(),LaserMenuActivity.class);
			startActivity(i);
			
			finish();
		}
	}
}
