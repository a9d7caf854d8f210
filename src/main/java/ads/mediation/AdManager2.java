/*
 * Keeps one shared AdManager built from ad weight settings in the default SharedPreferences, and
 * forwards show requests and activity lifecycle events to it. start() must come first: it stores
 * prefs and rewardAmount, then a background thread seeds defaults, overlays key:value pairs
 * downloaded from a config URL, and posts manager creation to the UI thread. Every show and
 * lifecycle method checks manager for null, so calls made before creation finishes return false or
 * null, or do nothing. dispatchReward hands rewards to the single listener set by
 * setRewardListener.
 */
package ads.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;

public class AdManager2 
{
	// Static ad initializers
	public static int rewardAmount = 1;
	private static final HashMap<String, String> configCache = new HashMap<String, String>();
	
	// Static ad placements
	private static Activity hostActivity = null;
	/**
	 * Stays null when start was given null defaults, and until the UI task posted by start has
	 * run.
	 */
	public static AdManager manager = null;
	/**
	 * Assigned in start before the worker thread launches; seedDefaults, fetchRemoteConfig and
	 * createManager read it without a null check, so they depend on start having run.
	 */
	private static SharedPreferences prefs = null;
	
	/**
	 * Set once seeding and fetching have run, whether or not the download worked, so a failed
	 * fetch is not retried by later start calls.
	 */
	private static boolean configLoaded = false;
	private static boolean configLoading = false;
	private static Activity appActivity = null;
	
	// Static waterfall configuration
	private static final String[] adUnitKeys = new String[] {"wMc","wSa","wAp","wLb","wCb","wUa","wAl","wAm","wVu","wAc",
		"wMm","wMp","wSs","wTa","wAo","wIm","wCp","wHz"};
			
	// Reward listener
	public static interface RewardListener { void onReward(int type, float reward, String label); }	
	private static final HashSet<RewardListener> rewardListeners = new HashSet<RewardListener>();
	/**
	 * Only one listener is held; a second setRewardListener call replaces the first, and null
	 * clears it.
	 */
	private static RewardListener rewardListener = null;
	
	// **************************
	// Static ad functions
	// **************************
	
	public static void init(String configUrl, Object[][] defaults)
	{		
		if (!configLoaded)
		{
			configLoaded = false;
			
			// Seed what we may have not already loaded
			seedDefaults(defaults);
			
			// Download config from online storage
			fetchRemoteConfig(configUrl);
			
			// Finished
			configLoaded = true;
		}
	}
	
	/**
	 * Each row starts with {key, value} as Strings and may carry more columns for createManager. A
	 * key already present keeps its stored value, so a value downloaded in an earlier run stays
	 * ahead of the built-in default. Null defaults leaves prefs unchanged.
	 */
	private static void seedDefaults(Object[][] defaults)
	{
		SharedPreferences.Editor editor = prefs.edit();
        
        for (int i = 0; defaults != null && i < defaults.length; i++)
		{
			String key = (String)defaults[i][0];
	        String value = (String)defaults[i][1];
	        
	        // Only update if we don't have a current value
	        if (!prefs.contains(key))
	        {
	        	editor.putString(key, value);
	        	editor.commit();
	        }
		}
        
        // Commit
        editor.commit();
	}
	
	/**
	 * Stores every non-blank line not starting with # that splits on ':' into exactly two parts,
	 * trimming both sides. Example: 'wAm : 1,0,2,0,0,0' stores key wAm with value '1,0,2,0,0,0',
	 * while 'a:b:c' (three parts) and 'wAm:' (one part) are skipped. Remote values overwrite
	 * seeded ones, and a null URL does nothing.
	 */
	private static void fetchRemoteConfig(String configUrl)
	{
		if (configUrl != null)
		{
			String line = null;
	        SharedPreferences.Editor editor = prefs.edit();
	        BufferedReader config = null;
	        
	        try
	        {
	        	// Attempt reading and parsing file
	        	URLConnection connection = new URL(configUrl).openConnection();
	        	// Timeouts are in milliseconds; a timeout arrives as an IOException and is only
	        	// printed, like the other failures here.
	        	connection.setConnectTimeout(15000);
	        	connection.setReadTimeout(25000);
				
	        	config = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        	
	        	while ((line = config.readLine()) != null)
				{
	        		line = line.trim();
	        		
					if (line.length() != 0 && !line.startsWith("#"))
					{
						String[] keyValue = line.split(":");
						
				        if (keyValue.length == 2) 
				        {
				        	line = keyValue[1].trim();
				        	editor.putString(keyValue[0].trim(), line.trim());
				        	// Committing after each pair keeps the pairs read before a failure,
				        	// even though the rest of the file is then abandoned.
				        	editor.commit();
				        }
					}
				}
	        }
	        catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
	        catch (IOException ioe)
	        {
	            ioe.printStackTrace();
	        }
	        catch(Exception e)
	    	{
	    		// Because failures are printed and not rethrown, start's worker goes on to build
	    		// the manager from whatever prefs hold.
	    		e.printStackTrace();
	    	}
	        finally
	        {
	        	if (config != null)
	        	{
	        		try
	    			{
	    				config.close();
	    			}
	        		catch(IOException e)
	        		{
	        			e.printStackTrace();
	        		}
	        	}
	        }
	        
	        editor.commit();
		}
	}

	/**
	 * rewardAmount and prefs are set on the calling thread before the worker starts, so they are
	 * in place when init runs. minCount, intervalSec and startCount pass straight to
	 * AdManager.getInstance.
	 */
	public static void start(final Activity activity, final String configUrl, int rewardValue, final int minCount, final int intervalSec, final int startCount, final Object[][] defaults)
	{
		// Passing null defaults makes this method do nothing, and no manager is ever created.
		if (defaults != null)
		{
			// Set reward value
			rewardAmount = rewardValue;
			
			// Grab prefs
			prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			new Thread()
			{
				public void run()
				{
					if (!configLoaded)
					{
						init(configUrl, defaults);
					}
					
					// Read on the worker thread; createManager checks again on the UI thread,
					// where posted tasks run one at a time, so two start calls that both pass here
					// still build only one manager.
					if (manager == null)
					{
						// The manager is built on the UI thread because ad SDK views need it.
						activity.runOnUiThread(new Runnable() 
						{
					        @Override
					        public void run() 
					        {
					        	configLoading = false;
					        	createManager(activity, minCount, intervalSec, startCount, defaults);
					        	configLoading = true;
					        }
						});
					}
				}
			}.start();	
		}
	}
	
	/**
	 * A network is added only when its stored weight string is not exactly '0,0,0,0,0,0'. A
	 * missing key falls back to that text and is skipped, while '0, 0,0,0,0,0' with a space counts
	 * as weighted. Keys with no branch below are ignored whatever their weight.
	 */
	private static void createManager(Activity activity, int minCount, int intervalSec, int startCount, Object[][] defaults)
	{
		// Create our ad mediator
		if (manager == null)
		{
			hostActivity = activity;
			
			AdManager mediator = AdManager.getInstance(activity, minCount, intervalSec, startCount);
			
			for (int i = 0; i < defaults.length; i++)
			{
				String key = (String)defaults[i][0];
				String weights = prefs.getString(key, "0,0,0,0,0,0");
				
				if (!weights.equals("0,0,0,0,0,0"))
				{
					// Add networks
					if (key.equals("wAm"))
					{
						// Row layout for wAm: index 2 holds comma-separated interstitial ids
						// ('id1,id2' becomes two ids), index 3 holds the banner id, and optional
						// index 4 holds the test devices, which are null when the row has only
						// four columns.
						String[] interstitialIds = ((String)defaults[i][2]).split(",");
						String bannerId = (String)defaults[i][3];
						String testDevices = (defaults[i].length > 4 ? (String)defaults[i][4] : null);
						
						mediator.addAdMob(activity, weights, interstitialIds, bannerId, testDevices);
					}
					else if (key.equals("wTa"))
					{
						mediator.addTappx(activity, weights, (String)defaults[i][2]);
					}						
					else if (key.equals("wCb"))
					{
						mediator.addChartboost(activity, weights, (String)defaults[i][2], (String)defaults[i][3]);
					}			
					else if (key.equals("wCp"))
					{
						mediator.addCrossPromo(activity, weights, (String)defaults[i][2]);
					}
					else if (key.equals("wAd"))
					{
						mediator.addAdinCube(activity, weights, (String)defaults[i][2]);
					}
					else if (key.equals("wAg"))
					{
						mediator.addPlaceholder(activity, weights, (String)defaults[i][2]);
					}
					else if (key.equals("wUa"))
					{
						mediator.addUnity(activity, weights, (String)defaults[i][2]);
					}
				}
			}
			
			// Save the new mediator
			manager = mediator;
		}
	}
	
	// **************************
	// Public ad functions
	// **************************
	
	// Show interstitials
	public static boolean showInterstitial(Activity activity, HashSet<Class> adsDisabled)
	{
		boolean shown = false;
				
		if (manager != null)
		{
			shown = manager.showInterstitial(activity, adsDisabled);
		}
			
		return shown;
	}
	
	public static boolean forceShowInterstitial(Activity activity, HashSet<Class> adsDisabled)
	{
		boolean shown = false;
		
		if (manager != null)
		{
			shown = manager.forceShowInterstitial(activity, adsDisabled);
		}
		
		return shown;
	}
	
	// Show more apps and banners
	public static boolean showMoreApps(Activity activity)
	{
		boolean shown = false;
				
		if (manager != null)
		{
			shown = manager.showMoreApps(activity);
		}
			
		return shown;
	}
	
	public static View getBannerView(Activity activity)
	{
		View ad = null;
		
		if (manager != null)
		{
			ad = manager.getBannerView(activity);
		}
		
		return ad;
	}
	
	// Show rewarded videos
	public static boolean showRewardedVideo(Activity activity, String label, HashSet<Class> adsDisabled)
	{
		boolean shown = false;
				
		if (manager != null)
		{
			// Only the label and the disabled set reach the manager; the activity argument is not
			// passed on.
			shown = manager.showRewardedVideo(label, adsDisabled);
		}
			
		return shown;
	}

	// Reward listener
	public static void setRewardListener(RewardListener listener)
	{
		rewardListener = listener;
	}
	
	public static void dispatchReward(int type, float reward, String label)
	{
		// With no listener set the reward is dropped; it is not kept for a listener registered
		// later.
		if (rewardListener != null)
		{
			rewardListener.onReward(type, reward, label);
		}
	}
	
	// **************************
	// Public ad listeners
	// **************************
	
	// Lifecycle
	public static void onResume(Activity activity)
	{		
		if (manager != null)
	    {
			// onResume maps to updateActivity, onStart to attachActivity and onCreate to
			// setActivity on the manager.
			manager.updateActivity(activity);
	    }
	}
	
	public static void onPause(Activity activity)
	{
		if (manager != null)
		{
			manager.onPause(activity);
		}
	}
	
	public static void onStop(Activity activity)
	{		
		if (manager != null)
		{
			manager.onStop(activity);
		}
	}

	public static void onDestroy(Activity activity)
	{		
		if (manager != null)
	    {
			manager.onDestroy(activity);
	    }
	}
	
	public static void onStart(Activity activity)
	{		
		if (manager != null)
	    {
			manager.attachActivity(activity);
	    }
	}

	public static void onCreate(Activity activity)
	{		
		if (manager != null)
	    {
			// An onCreate that arrives before the manager exists is not replayed once the manager
			// is built.
			manager.setActivity(activity);
	    }
	}
	
	public static boolean onBackPressed(Activity activity)
	{
		boolean handled = false;
		
		if (manager != null)
	    {
			handled = manager.handleBackPressed(activity);
	    }
		
		return handled;
	}
}
