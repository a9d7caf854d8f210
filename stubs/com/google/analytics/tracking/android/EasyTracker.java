// Stand-in for the Google Analytics SDK's EasyTracker (not the real library). Nothing is sent
// anywhere: every hit it is told is kept in memory, in order, and can be read back.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker
{
	private static EasyTracker instance;
	private final Context context;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private EasyTracker(Context context)
	{
		this.context = context;
	}

	/** One tracker per application. */
	public static EasyTracker getInstance(Context context)
	{
		Context application = context.getApplicationContext();
		if ((instance == null) || (instance.context != application))
			instance = new EasyTracker(application);
		return instance;
	}

	/** A screen starts: keeps a hit of type "screen_start" naming the activity's class. */
	public void activityStart(Activity activity)
	{
		send(screenHit("screen_start", activity));
	}

	/** A screen stops: keeps a hit of type "screen_stop" naming the activity's class. */
	public void activityStop(Activity activity)
	{
		send(screenHit("screen_stop", activity));
	}

	/** Keeps a copy of the hit's fields. */
	public void send(Map<String, String> hit)
	{
		hits.add(Collections.unmodifiableMap(new HashMap<String, String>(hit)));
	}

	/** Every hit kept so far, oldest first. */
	public List<Map<String, String>> getHits()
	{
		return Collections.unmodifiableList(hits);
	}

	private static Map<String, String> screenHit(String type, Activity activity)
	{
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", type);
		hit.put("screen", activity.getClass().getName());
		return hit;
	}
}
