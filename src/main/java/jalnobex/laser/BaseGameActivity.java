/*
 * Sets up what the game screens share. onCreate makes the window fullscreen and keeps the screen
 * on, reads the screen size, and picks an inflated layout or a bare RelativeLayout by
 * getLayoutType. It then lets the subclass build its views in setupViews, starts ads and an
 * optional FrameTimer, and lays out a hidden plus-one coin overlay. The lifecycle callbacks
 * forward to the ad manager and EasyTracker, attach the banner and promo views on resume, detach
 * them on pause, and recycle registered bitmaps on destroy. Static helpers show the rate and share
 * dialogs, which share one preference counter, and a coin reward toast.
 */
package jalnobex.laser;

import ads.mediation.AdManager2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import promo.ads.PromoAds;

import freegames.simulator.prank.electricscreen.R;

import java.util.ArrayList;

import telvavan.bitmap.BitmapUtils;
import telvavan.util.AppUtils;
import telvavan.util.ViewUtils;

import jalnobex.game.LaserGameView;
import jalnobex.graphics.BitmapLoader;
import jalnobex.graphics.XorStreamReader;

/**
 * Base activity with the shared layout, ads, analytics and coin handling
 */
public abstract class BaseGameActivity extends Activity
	implements ShareHelper.ShareListener {
	
    /**
     * Passed to FrameTimer in onCreate. A subclass whose shouldRunRotator returns true must set it
     * before the timer is created there, or the default -1 is passed.
     */
    protected long rotatorPeriod = -1;
    
    protected static boolean coinsEnabled = false;
    /**
     * This flag is static, so the analytics reset in onStart runs once per process rather than
     * once per activity instance.
     */
    protected static boolean analyticsStarted = false;
    
    protected SharedPreferences prefs;
    protected AnalyticsTracker analytics;
    protected int screenWidth;
    protected int screenHeight;
    protected LaserGameView gameView;
    protected RelativeLayout rootLayout;
    /**
     * recycleBitmaps recycles the bitmap of every drawable added here when the activity is
     * destroyed, and then empties the list.
     */
    protected ArrayList<BitmapDrawable> recyclableBitmaps = 
    		new ArrayList<BitmapDrawable>();
    protected ArrayList<View> trackedViews = new ArrayList<View>();
    protected Resources resources;
    /**
     * All instances share this static view. Each onResume fetches it again and adds it to
     * topBannerLayout, and each onPause removes it, so it is added and removed in pairs.
     */
    protected static View adView;
    protected boolean paused = false;
    protected boolean toggled = false;

    // banner layouts
    protected LinearLayout topBannerLayout = null;
    /**
     * Both banner layouts are null unless a subclass assigns them, for example in setupViews. When
     * a layout is null, the matching banner steps in onResume and onPause are skipped.
     */
    protected LinearLayout bottomBannerLayout = null;
    
    // promo images shown in the bottom banner
    ArrayList<ImageView> adImages;

	private FrameTimer frameTimer;

	/**
	 * layoutPlusOne fills in the plus-one geometry fields, and the animation thread resets width
	 * and height to plusOneSize.
	 */
	private int plusOneWidth;

	private int plusOneHeight;
	
	private int plusOneX;
	
	private int plusOneY;
	
	private int plusOneSize;
	
	private ImageView plusOneView;

	private BitmapDrawable plusOneDrawable;
	
	/**
	 * Built on the first showCoinReward call and shared by every activity afterwards. It is not in
	 * recyclableBitmaps, so recycleBitmaps never touches it.
	 */
	private static BitmapDrawable coinDrawable = null;
    
    /** ShareHelper created in onCreate */
    protected ShareHelper shareHelper;
    
    /**
     * The sprite is decoded once as a square half the display width on each side, for example 360
     * by 360 on a 720-wide screen. The stored coin count is truncated to int, so 2.7 adds 2, while
     * the toast receives the float value.
     */
    public static void showCoinReward(Activity ctxt, float coins) {
    	
    	if (coinDrawable == null) {
    		
    		DisplayMetrics metrics = new DisplayMetrics();
        	Display display = ctxt.getWindowManager().getDefaultDisplay();
        	display.getMetrics(metrics);
        	
        	int width = metrics.widthPixels;
        	int height = metrics.heightPixels;
        	
        	Bitmap sprite = BitmapUtils.decodeAsset(
                    ctxt.getResources(), 
                    "laser/green_gem.png", XorStreamReader.XOR_KEY, 
                    width/2, width/2);
            
            coinDrawable = new BitmapDrawable(
            		ctxt.getResources(), sprite);
    	}
    	
    	MainMenuActivity.addCoins(ctxt, (int) coins);
    	AppUtils.showToast(
    			ctxt, coins, true, "Coin", "Coins", -1, coinDrawable);
    }
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Window features have to be requested before any setContentView call, and both requests
        // come before the layout is set below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(
    			WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        DisplayMetrics metrics = new DisplayMetrics();
    	Display display = getWindowManager().getDefaultDisplay();
    	display.getMetrics(metrics);
    	
    	// Pixel sizes read here feed layoutPlusOne and the subclass layouts.
    	screenWidth = metrics.widthPixels;
    	screenHeight = metrics.heightPixels;
    	
        resources = getResources();
        analytics = AnalyticsTracker.init(this, this, 
        		getString(R.string.ga_trackingId), getPackageName());
        
        // Initialize ShareHelper
        shareHelper = new ShareHelper(this, null, this);
        
    	// getLayoutType may be called up to three times, so it should return the same value every
    	// time. Only the fallback branch assigns rootLayout here.
    	if (getLayoutType() == 1) {
    		setContentView(R.layout.aamp_layout);
    	}else if (getLayoutType() == 3) {
    		setContentView(R.layout.aat_layout);
    	}
    	else if (getLayoutType() == 2) {
    		setContentView(R.layout.aajl_layout);       	
       	} else {
        	rootLayout = new RelativeLayout(this);
        	setContentView(rootLayout);
        }
        
        // Runs after the content view is set, so a subclass can look up views in the inflated
        // layout. It also runs before the rotator check and the gameView check, so it can set
        // rotatorPeriod or gameView for them.
        setupViews();
	      
	    // The ad manager is started with its configuration table before its onCreate hook is
	    // forwarded.
	    AdManager2.start(this, "http://ads.example/files/pe1/adv.txt", 1, 3, 10, 
	    		1, AdConfigProvider.buildAdConfigTable());
	    AdManager2.onCreate(this);
        
        
	    // shouldRunRotator is asked only once. A timer created here is paused and resumed by
	    // onPause and onResume, and stopped in onDestroy.
	    if (shouldRunRotator()) {
	    	frameTimer = new FrameTimer(this, rotatorPeriod);
	    	frameTimer.start();
	    }
	    
	    // When gameView is set, a fresh transparent root replaces the layout built earlier, and
	    // that root becomes the content view after the plus-one overlay is added.
	    if (gameView != null) {
	    	rootLayout = new RelativeLayout(this);
	    	rootLayout.setBackgroundColor(Color.TRANSPARENT);
	    	rootLayout.addView(gameView);	    	
	    }
	    
	    // Needs rootLayout. With a layout type of 1 to 3 and no gameView, rootLayout stays null
	    // here unless setupViews assigns it, and the overlay view is then created unattached.
	    layoutPlusOne();
	    
	    if (gameView != null) {
	    	setContentView(rootLayout);
	    }
	}


	/**
	 * FIT_XY stretches the drawable to exactly w by h. x and y become the left and top margins, so
	 * the position is measured from the parent's top-left corner. With a null parent the view
	 * comes back unattached, and with a null drawable it is empty.
	 */
	protected ImageView addImageView(int x, int y, int w, int h, 
			BitmapDrawable d, RelativeLayout parent) {
    	
		ImageView img = new ImageView(this);
		img.setScaleType(ScaleType.FIT_XY);
    	RelativeLayout.LayoutParams params;
    	
    	params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		
		if (d != null) img.setImageDrawable(d);
		if (parent != null) parent.addView(img, params);
    	
		return img;
    }
	
    /**
     * Compares by reference. It returns 0 for a match at index 0 and also for no match or a null
     * or empty array, so a caller cannot tell these cases apart.
     */
    protected int indexOfView(View target, View[] sprites) {
		if (sprites == null || sprites.length == 0){
			return 0;
		}
		for(int i = 0, len = sprites.length; i < len; ++i){
			if (sprites[i] == target){
				return i;
			}
		}
		return 0;
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        // Track application start
    	if (analytics != null && !analyticsStarted) {
    		analytics.reset();
    		analyticsStarted = true;
    	}
    	// EasyTracker activityStart here pairs with activityStop in onStop.
    	EasyTracker.getInstance(this).activityStart(this);
    	AdManager2.onStart(this);
    }

	@Override
    protected void onStop() {	
    	super.onStop();    	    	    	
    	EasyTracker.getInstance(this).activityStop(this);
    	AdManager2.onStop(this);
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// A banner is fetched only when this screen has a top banner layout to hold it.
    	if (topBannerLayout != null) {
    		adView = AdManager2.getBannerView(this);
        	
    	}
	    if (adView != null && topBannerLayout != null) {    	
	    	topBannerLayout.addView(adView);
	    }
	    
	    if (bottomBannerLayout != null) {    	
	    	// Promo images are fetched on every resume and added on the UI thread. onPause clears
	    	// the layout again so they are not stacked twice.
	    	adImages = PromoAds.getAdImages();
	    	ViewUtils.addViewsOnUiThread(this, bottomBannerLayout, adImages, true);	    
	    }
	    
	    if (frameTimer != null)	{
	    	frameTimer.setPaused(false);
	    }
	    
	    AdManager2.onResume(this);
	}
	
    @Override
	protected void onPause() {
    	
    	// Detaches what onResume attached, so the next onResume can add the static adView and the
    	// promo images again. Adding a view that already has a parent throws.
    	if (adView != null && topBannerLayout != null) topBannerLayout.removeView(adView);
    	if (bottomBannerLayout != null) bottomBannerLayout.removeAllViews();
    	if (frameTimer != null) {
    		frameTimer.setPaused(true);
    	}
    	super.onPause();
    	AdManager2.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	// The timer is stopped before the registered bitmaps are recycled.
    	if (frameTimer != null) {
    		frameTimer.setRunning(false);
    	}
    	recycleBitmaps();
    	super.onDestroy();
    	AdManager2.onDestroy(this);
    }
    
	/**
	 * Each failure is logged and skipped, so the remaining bitmaps still get recycled. Null
	 * entries and drawables without a bitmap are passed over. Clearing the list makes a second
	 * call do nothing.
	 */
	protected void recycleBitmaps() {
    	int count = recyclableBitmaps.size();
    	for(int i = 0; i < count; ++i){
    		try{
    			if (recyclableBitmaps.get(i) != null && recyclableBitmaps.get(i).getBitmap() != null){
    				recyclableBitmaps.get(i).getBitmap().recycle();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	recyclableBitmaps.clear();
    }
	
	/**
	 * The dialog appears only while the rates_5_stars count is below 3, and only the positive
	 * button raises that count, so three positive clicks end the prompts. Declining leaves the
	 * count unchanged and finishes the activity only in splash mode. Returns true when the dialog
	 * was shown.
	 */
	public static boolean showRateDialog(final boolean isSplash, final Activity activity, final AnalyticsTracker analytics){
		
		boolean ret = false;
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		
		if (pref.getInt("rates_5_stars",0) < 3){
			ret = true;
			
			DialogUtil.buildTwoButtonDialog(activity, false,
					activity.getString(R.string.title_5_stars),
					activity.getString(R.string.text_5_stars),
					activity.getString(R.string.text_boton_5_stars_si),
					activity.getString(R.string.text_boton_5_stars_no),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtil.openInMarket(activity, activity.getPackageName());
							// The count is read again at click time and the increment is committed
							// synchronously, so a count of 2 becomes 3 and stops further prompts.
							// The event label carries the new count.
							int rates = pref.getInt("rates_5_stars", 0) + 1;
							pref.edit().putInt("rates_5_stars", rates).commit();
							if (analytics != null) {
								analytics.sendEvent("rates", "rate5stars", "" + rates, null);
							}
							Toast.makeText(activity, R.string.click_on_5_stars, Toast.LENGTH_LONG).show();
						}
					}, 
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isSplash) {
								activity.finish();
							}
						}
					}).show();
		}
		
		
		return ret;
	}
	
	/**
	 * Uses the same counter as showRateDialog, so after three accepted ratings this dialog stops
	 * as well. Returns true when at least one of the three checked packages is installed and false
	 * otherwise.
	 */
	public static boolean showShareDialog(final ShareHelper sHelper, boolean isSplash, final Activity activity, AnalyticsTracker analytics){
		
		boolean ret = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		
		if (pref.getInt("rates_5_stars",0) < 3){
			
			boolean fb = sHelper.isPackageInstalled("com.facebook.katana");
			boolean tw = sHelper.isPackageInstalled("com.twitter.android");
			boolean gp = sHelper.isPackageInstalled("com.google.android.apps.plus");
			
			if (fb || tw || gp) {
				
				ret = true;
				
				String sharing_title = activity.getString(R.string.share_dialog_title);
				String sharing_msg = activity.getString(R.string.share_dialog_text);
				String sharing_fb_text = activity.getString(R.string.share_dialog_fb);
				String sharing_tw_text = activity.getString(R.string.share_dialog_tw);
				String sharing_gp_text = activity.getString(R.string.share_dialog_gp);
				String sharing_close_text = activity.getString(R.string.share_dialog_close);
				
				OnClickListener fb_lis = null;
				OnClickListener tw_lis = null;
				OnClickListener gp_lis = null;
				OnClickListener close_lis = null;

				if (fb) {
					fb_lis = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sHelper.shareOnFacebook(activity.getString(R.string.subject_share_text),
									activity.getString(R.string.share_text));
						}
					}; 
				}
				if (tw) {
					tw_lis = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sHelper.shareOnTwitter(activity.getString(R.string.subject_share_text),
									activity.getString(R.string.share_text));
						}
					}; 
				}
				if (gp) {
					gp_lis = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sHelper.shareOnGooglePlus(activity.getString(R.string.share_text),
									"INSTALL_APP", activity.getPackageName());
						}
					}; 
					close_lis = new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
				}
		
				// Buttons fill the slots in a fixed order: fb first, then gp, then tw only while
				// fewer than two slots are taken, and the close button last. With all three apps
				// installed the slots are fb, gp and close, and tw is left out. With only tw
				// installed they are tw and close.
				int count = 0;
				String[] buttons = new String[3];
				OnClickListener[] listeners = new OnClickListener[3];
		
				if (fb) {
					buttons[count] = sharing_fb_text;
					listeners[count++] = fb_lis;
				}
				if (gp) {
					buttons[count] = sharing_gp_text;
					listeners[count++] = gp_lis;
				}
				if (count < 2 && tw) {
					buttons[count] = sharing_tw_text;
					listeners[count++] = tw_lis;
				}
				if (count == 0) {
					return false;
				}
		
				buttons[count] = sharing_close_text;
				listeners[count++] = close_lis;
		
				// count already includes the close button here, and it selects the builder with
				// the matching number of buttons.
				switch (count) {
				case 1:
					DialogUtil.buildSimpleDialog(activity, false, 
							sharing_title, sharing_msg, 
							buttons[0], listeners[0]).show();
					break;
				case 2:
					DialogUtil.buildTwoButtonDialog(activity, false, 
							sharing_title, sharing_msg, 
							buttons[0], buttons[1], listeners[0], listeners[1]).show();
					break;
				case 3:
					DialogUtil.buildDialog(activity, false, 
							sharing_title, sharing_msg, 
							buttons[0], buttons[1], buttons[2], 
							listeners[0], listeners[1], listeners[2]).show();
					break;
				default:
					return false;
				}

				DialogUtil.buildDialog(activity, false,
						sharing_title,
						sharing_msg,
						sharing_fb_text,
						sharing_tw_text,
						sharing_gp_text,
						fb_lis,
						tw_lis,
						gp_lis
						);
			}
				
		}
		
		
		return ret;
	}
	
	/**
	 * Replaces the 777 marker in the text resource with 1. Pressing OK plays the plus-one
	 * animation; nothing in this method adds coins.
	 */
	public void showShareRewardDialog() {
		DialogUtil.buildSimpleDialog(this, false,
				getString(R.string.coins),
				getString(R.string.text_shared).replace("777", "1"),
				getString(R.string.text_button_ok),
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						animatePlusOne();
					}
				}).show();
	}
	
	protected void layoutPlusOne() {
		
		// The overlay is a centred square 80 % of the screen width on each side. On a 720 by 1280
		// screen the size is 720 - 144 = 576, x is 360 - 288 = 72 and y is 640 - 288 = 352.
		plusOneSize = screenWidth - (20 * screenWidth)/100;
		plusOneWidth = plusOneSize;
		plusOneHeight = plusOneSize;
		plusOneX = screenWidth/2 - plusOneSize/2;
		plusOneY = screenHeight/2 - plusOneSize/2;
		
		// loadAsset returns null when the asset cannot be read or decoded.
		plusOneDrawable = new BitmapDrawable(getResources(), 
                BitmapLoader.loadAsset(getResources(),
                        "laser/coin_plusone.png", plusOneWidth, plusOneHeight));
		plusOneView = addImageView(plusOneX, plusOneY, plusOneWidth, plusOneHeight, plusOneDrawable, rootLayout);
		// setAlpha(int) takes 0 to 255, so 216 leaves the overlay about 85 % opaque. It stays GONE
		// until animatePlusOne runs.
		plusOneView.setAlpha(216);
		plusOneView.setVisibility(View.GONE);
		
	}
	
	/**
	 * Must be called on the UI thread after layoutPlusOne, because it changes plusOneView
	 * directly. A background thread waits about 1.5 s in 16 ms sleeps, then hides the view through
	 * runOnUiThread, since views may only be changed on the UI thread. Each call starts its own
	 * thread, so with overlapping calls the first thread to finish hides the view.
	 */
	public void animatePlusOne() {
		
		plusOneView.setVisibility(View.VISIBLE);
		SoundPlayer.playSound(2, 0);
		new Thread() {
            public void run() {
            	plusOneWidth = plusOneSize;
        		plusOneHeight = plusOneSize;
        		long finishTime = System.currentTimeMillis() + 1500;
        		while(System.currentTimeMillis() < finishTime) {
        			try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        		}
        		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						plusOneView.setVisibility(View.GONE);
					}
				});
            }
        }.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Share results go to shareHelper before the base class sees the activity result.
		shareHelper.handleShareResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Both ShareListener callbacks do nothing here unless a subclass overrides them.
	 */
	@Override
	public void onShareResult(int resCode, int callerCode) {
	}

	@Override
	public void onProgress(int progress, int max) {
	}

	/**
	 * Called once from onCreate after the content view is set. It may assign gameView, the banner
	 * layouts or rotatorPeriod, which onCreate and the lifecycle methods read afterwards.
	 */
	protected abstract void setupViews();
	
	protected abstract void onRotatorTick(float coins);
	
	/**
	 * Returning 1, 2 or 3 selects an inflated layout, and any other value gives the bare
	 * RelativeLayout.
	 */
	protected abstract int getLayoutType();
	
	/**
	 * Read once in onCreate after setupViews. Returning true starts a FrameTimer with
	 * rotatorPeriod.
	 */
	protected abstract boolean shouldRunRotator();
	
}
