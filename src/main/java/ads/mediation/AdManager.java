/*
 * Keeps one shared manager that holds a list of ad units and picks among them by weight for
 * interstitial, more-apps, banner and rewarded-video requests. Each add method builds a unit from
 * a weighting string and a back reference to this manager, then appends it to the list.
 * Interstitial requests pass a gate first: a counter bumped on every request must reach minCount,
 * and the configured interval must have passed since the last success; a success resets both.
 * Activity and lifecycle calls go to every unit in list order, and units report granted rewards
 * back through onRewardGranted, which adds to a stored coin total.
 */
package ads.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class AdManager {
    /**
     * Created on the first getInstance call; later calls return it unchanged and ignore their
     * arguments.
     */
    private static AdManager instance;
    private Activity currentActivity;
    private ArrayList<AdUnit> units;
    private Random random;
    /**
     * Minimum gap in milliseconds between shown interstitials; getInstance converts from seconds,
     * so 30 becomes 30000.
     */
    private long intervalMillis;
    /**
     * Time of the last shown interstitial; it starts at 0, so the interval check passes on the
     * first request.
     */
    private long lastShownTime;
    private int minCount;
    /**
     * Interstitial requests since the last one shown; showInterstitial increments it before
     * comparing it with minCount.
     */
    private int counter;
    private SharedPreferences prefs;

    private AdManager(Activity activity, int minCount, int intervalMs, int startCount, int limit) {
        this.minCount = 0;
        this.counter = 0;
        this.random = new Random();
        currentActivity = activity;
        this.minCount = minCount;
        intervalMillis = intervalMs;
        // A negative startCount leaves the counter at 0, so only zero or positive values preset
        // it.
        if (startCount >= 0) {
            counter = startCount;
        }
        units = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * The arguments matter only on the first call, when intervalSec is multiplied by 1000 in int
     * arithmetic, so 60 becomes 60000.
     */
    public static AdManager getInstance(Activity activity, int minCount, int intervalSec, int startCount) {
        if (instance == null) {
            instance = new AdManager(activity, minCount, intervalSec * 1000, startCount, -1);
        }
        return instance;
    }

    /**
     * The weighting is the six-integer string parsed by AdUnit; the order in which units are added
     * decides lifecycle dispatch order and where each unit's range falls in the weighted draws.
     */
    public void addAdMob(Activity activity, String weighting, String[] adUnitIds, String bannerAdUnitId, String targeting) {
        units.add(new AdMobUnit(activity, this, weighting, adUnitIds, bannerAdUnitId, targeting));
    }

    public void addTappx(Activity activity, String weighting, String appId) {
        units.add(new TappxAdapter(activity, this, weighting, appId));
    }

    public void addChartboost(Activity activity, String weighting, String placementId, String label) {
        units.add(new ChartboostAdapter(activity, this, weighting, placementId, label));
    }

    public void addCrossPromo(Activity activity, String weighting, String listUrl) {
        units.add(new CrossPromoAdapter(activity, this, weighting, listUrl));
    }

    public void addAdinCube(Activity activity, String weighting, String placementId) {
        units.add(new AdinCubeAdapter(activity, this, weighting, placementId));
    }

    public void addPlaceholder(Activity activity, String weighting, String placementId) {
    }

    public void addUnity(Activity activity, String weighting, String appId) {
        units.add(new UnityAdapter(activity, this, weighting, appId));
    }

    public boolean forceShowInterstitial(Activity activity, HashSet<Class> excluded) {
        // Push past the count and interval limits; a failed show puts them back
        int savedCounter = counter;
        long savedTime = lastShownTime;
        // A counter this large passes any minCount, and a lastShownTime of 0 makes the elapsed
        // time the whole current clock value, so any ordinary interval is passed.
        counter = 999999999;
        lastShownTime = 0L;
        boolean shown = showInterstitial(activity, excluded);
        if (!shown) {
            counter = savedCounter;
            lastShownTime = savedTime;
        }
        return shown;
    }

    /**
     * Returns true only when a unit actually displayed, and every call counts as a request even
     * when the gate holds it back. Example: with minCount 3 and the interval already passed, the
     * first two calls raise counter to 1 and 2 and return false; the third reaches 3 and tries to
     * show. If no unit is ready, counter stays at 3 and the next call tries again at 4.
     */
    public boolean showInterstitial(Activity activity, HashSet<Class> excluded) {
        boolean shown = false;
        try {
            counter++;
            if (System.currentTimeMillis() - lastShownTime >= intervalMillis) {
                if (counter >= minCount) {
                    shown = showWeightedInterstitial(activity, excluded);
                    if (shown) {
                        counter = 0;
                        lastShownTime = System.currentTimeMillis();
                    }
                }
            }
        } catch (Exception e) {
            // An exception from a unit is printed and the call reports false; counter has already
            // been incremented by then.
            e.printStackTrace();
        }
        return shown;
    }

    // Picks a ready unit at random by weight, up to five attempts
    private boolean showWeightedInterstitial(Activity activity, HashSet<Class> excluded) {
        boolean shown = false;
        if (units != null && units.size() != 0) {
            // indices holds the list positions of the eligible units, packed at the front, and
            // count is how many of them are filled.
            int[] indices = new int[units.size()];
            int totalWeight = 0;
            int count = 0;
            for (int i = 0; i < units.size(); i++) {
                // A unit is eligible when its class is not in the excluded set, its interstitial
                // weight is positive and it reports ready at this moment.
                if ((excluded == null || !excluded.contains(units.get(i).getClass())) && units.get(i).interstitialWeight > 0 && units.get(i).isInterstitialReady()) {
                    indices[count] = i;
                    totalWeight += units.get(i).interstitialWeight;
                    count++;
                }
            }
            if (count != 0) {
                for (int attempt = 0; attempt < 5; attempt++) {
                    // totalWeight is positive here, because each counted unit added a weight above
                    // 0.
                    int target = random.nextInt(totalWeight);
                    int cumulative = 0;
                    int idx = 0;
                    while (idx < count) {
                        int unitIndex = indices[idx];
                        // The loop walks cumulative ranges. With weights 3 and 1, targets 0 to 2
                        // land on the first unit and target 3 lands on the second, so each unit is
                        // picked in proportion to its weight.
                        if (units.get(unitIndex).interstitialWeight + cumulative <= target) {
                            cumulative += units.get(unitIndex).interstitialWeight;
                            idx++;
                        } else {
                            if (units.get(unitIndex).showInterstitial(activity, true)) {
                                return true;
                            }
                            // A unit that is picked but fails to show ends this attempt; the next
                            // attempt draws again from the same set, so it can pick that unit
                            // again.
                            break;
                        }
                    }
                }
            }
        }
        // Reached only when no unit showed, so the result is false.
        return shown;
    }

    public boolean showMoreApps(Activity activity) {
        return showWeightedMoreApps(activity);
    }

    /**
     * Uses the same weighted draw as interstitials, but with moreAppsWeight and isMoreAppsReady,
     * and without an exclusion set.
     */
    private boolean showWeightedMoreApps(Activity activity) {
        boolean shown = false;
        if (units != null && units.size() != 0) {
            int[] indices = new int[units.size()];
            int totalWeight = 0;
            int count = 0;
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).moreAppsWeight > 0 && units.get(i).isMoreAppsReady()) {
                    indices[count] = i;
                    totalWeight += units.get(i).moreAppsWeight;
                    count++;
                }
            }
            if (count != 0) {
                for (int attempt = 0; attempt < 5; attempt++) {
                    int target = random.nextInt(totalWeight);
                    int cumulative = 0;
                    int idx = 0;
                    while (idx < count) {
                        int unitIndex = indices[idx];
                        if (units.get(unitIndex).moreAppsWeight + cumulative <= target) {
                            cumulative += units.get(unitIndex).moreAppsWeight;
                            idx++;
                        } else {
                            if (units.get(unitIndex).showMoreApps(activity, true)) {
                                return true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return shown;
    }

    /**
     * Returns null when the list is empty or no unit has a positive banner weight and is ready.
     * target is always below totalWeight and the ranges cover it, so the first draw always lands
     * on a unit and that unit's view is returned, which may itself be null.
     */
    public View getBannerView(Activity activity) {
        if (units == null || units.size() == 0) {
            return null;
        }
        int[] indices = new int[units.size()];
        int totalWeight = 0;
        int count = 0;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).bannerWeight > 0 && units.get(i).isBannerReady()) {
                indices[count] = i;
                totalWeight += units.get(i).bannerWeight;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        for (int attempt = 0; attempt < 5; attempt++) {
            int target = random.nextInt(totalWeight);
            int cumulative = 0;
            for (int idx = 0; idx < count; idx++) {
                int unitIndex = indices[idx];
                if (units.get(unitIndex).bannerWeight + cumulative > target) {
                    return units.get(unitIndex).getBannerView();
                }
                cumulative += units.get(unitIndex).bannerWeight;
            }
        }
        return null;
    }

    public boolean showRewardedVideo(String id, HashSet<Class> excluded) {
        return showWeightedRewardedVideo(id, excluded);
    }

    public boolean showWeightedRewardedVideo(String id, HashSet<Class> excluded) {
        boolean shown = false;
        if (units != null && units.size() != 0) {
            int[] indices = new int[units.size()];
            int totalWeight = 0;
            int count = 0;
            for (int i = 0; i < units.size(); i++) {
                // Uses the same weighted draw as interstitials, with rewarded video weights; id is
                // passed on to the chosen unit.
                if ((excluded == null || !excluded.contains(units.get(i).getClass())) && units.get(i).rewardedVideoWeight > 0 && units.get(i).isRewardedVideoReady()) {
                    indices[count] = i;
                    totalWeight += units.get(i).rewardedVideoWeight;
                    count++;
                }
            }
            if (count != 0) {
                for (int attempt = 0; attempt < 5; attempt++) {
                    int target = random.nextInt(totalWeight);
                    int cumulative = 0;
                    int idx = 0;
                    while (idx < count) {
                        int unitIndex = indices[idx];
                        if (units.get(unitIndex).rewardedVideoWeight + cumulative <= target) {
                            cumulative += units.get(unitIndex).rewardedVideoWeight;
                            idx++;
                        } else {
                            // The filler flag comes first here and then the id, the reverse of the
                            // activity-first order used by the interstitial call.
                            if (units.get(unitIndex).showRewardedVideo(true, id)) {
                                return true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return shown;
    }

    /**
     * Only forwards the activity; the manager's own currentActivity is left as it was.
     */
    public void setActivity(Activity activity) {
        for (int i = 0; i < units.size(); i++) {
            units.get(i).setActivity(activity);
        }
    }

    public void attachActivity(Activity activity) {
        for (int i = 0; i < units.size(); i++) {
            units.get(i).attachActivity(activity);
        }
    }

    /**
     * Unlike setActivity and attachActivity, this also stores the activity here, but only when it
     * is not null; the units are still handed null.
     */
    public void updateActivity(Activity activity) {
        if (activity != null) {
            currentActivity = activity;
        }
        for (int i = 0; i < units.size(); i++) {
            units.get(i).updateActivity(activity);
        }
    }

    public void onPause(Activity activity) {
        for (int i = 0; i < units.size(); i++) {
            units.get(i).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (int i = 0; i < units.size(); i++) {
            units.get(i).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (int i = 0; i < units.size(); i++) {
            units.get(i).onDestroy(activity);
        }
    }

    /**
     * Stops at the first unit that claims the press, so later units are not asked.
     */
    public boolean handleBackPressed(Activity activity) {
        boolean handled = false;
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).handleBackPressed(activity)) {
                handled = true;
                break;
            }
        }
        return handled;
    }

    /**
     * Only type 0 is handled. It adds AdManager2.rewardAmount to the stored KEY_COINS_VIDEOS total
     * and then passes the same amount and the label on; any other type is ignored.
     */
    public void onRewardGranted(int type, String label) {
        if (type == 0) {
            if (prefs != null) {
                int total = prefs.getInt("KEY_COINS_VIDEOS", 0) + AdManager2.rewardAmount;
                // commit writes synchronously, so the new total is stored before the reward is
                // dispatched.
                prefs.edit().putInt("KEY_COINS_VIDEOS", total).commit();
            }
            AdManager2.dispatchReward(type, AdManager2.rewardAmount, label);
        }
    }
}
