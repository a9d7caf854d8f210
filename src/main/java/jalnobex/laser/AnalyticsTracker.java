package jalnobex.laser;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen's events for Google Analytics: each goes to EasyTracker as one hit with the tracking id,
 * the app and the screen it came from.
 */
public class AnalyticsTracker {
	
	/** The tracker of the screen created last, which onAppRated reports through. */
	private static AnalyticsTracker current = null;
	
	private Context context;
	private String screen;
	private String trackingId;
	private String appId;
	
	private AnalyticsTracker(Context context, Activity activity, String trackingId, String appId) {
		this.context = context;
		// The screen is the activity's class name, fixed for the life of this tracker.
		this.screen = activity.getClass().getName();
		this.trackingId = trackingId;
		this.appId = appId;
	}
	
	public static AnalyticsTracker init(Context context, Activity activity, String trackingId, String packageName) {
		// Each call replaces current, which stays referenced after its screen is gone.
		current = new AnalyticsTracker(context, activity, trackingId, packageName);
		return current;
	}
	
	/** Starts a new session: the hits after it count as one use of the app. */
	public void reset() {
		send(hit("session_start"));
	}
	
	public void sendEvent(String category, String action, String label, Long value) {
		Map<String, String> hit = hit("event");
		hit.put("category", category);
		hit.put("action", action);
		// A null label or value is left out of the hit rather than sent empty.
		if (label != null) hit.put("label", label);
		if (value != null) hit.put("value", value.toString());
		send(hit);
	}
	
	/** The user rated the app from the store page that the rate dialog opened. */
	public static void onAppRated() {
		if (current != null) {
			// The app id goes in as the label as well as in the app field that every hit carries.
			current.sendEvent("rates", "app_rated", current.appId, null);
		}
	}
	
	private Map<String, String> hit(String type) {
		// Each hit gets a new map, so fields added by sendEvent never carry over into the next
		// hit.
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", type);
		hit.put("trackingId", trackingId);
		hit.put("app", appId);
		hit.put("screen", screen);
		return hit;
	}
	
	private void send(Map<String, String> hit) {
		EasyTracker.getInstance(context).send(hit);
	}
}
