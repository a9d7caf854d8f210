// Stand-in for the AdinCube SDK (not the real library). A load makes the ad ready at once; a show
// uses it up, and a shown rewarded ad tells its listener the reward was earned.
package com.adincube.sdk;

import android.app.Activity;

public final class a_2
{
	private static String appKey;

	private a_2() {}

	/** Initialises the SDK with the app key. */
	public static void a(String key)
	{
		appKey = key;
	}

	public static final class a_3
	{
		private a_3() {}

		/** Banner sizes. */
		public enum a_4
		{
			BANNER_AUTO
		}
	}

	/** Full-screen ads. */
	public static final class b
	{
		private static boolean ready;

		private b() {}

		/** Loads an ad. */
		public static void a(Activity activity)
		{
			ready = true;
		}

		/** Shows the loaded ad. */
		public static void b(Activity activity)
		{
			ready = false;
		}

		/** Whether an ad is loaded. */
		public static boolean c(Activity activity)
		{
			return ready;
		}
	}

	/** Rewarded ads. */
	public static final class c
	{
		private static boolean ready;
		private static d_2 listener;

		private c() {}

		/** Loads an ad. */
		public static void a(Activity activity)
		{
			ready = true;
		}

		public static void a(d_2 rewardListener)
		{
			listener = rewardListener;
		}

		/** Whether an ad is loaded. */
		public static boolean b(Activity activity)
		{
			return ready;
		}

		/** Shows the loaded ad, watched to the end. */
		public static void c(Activity activity)
		{
			if (ready)
			{
				ready = false;
				if (listener != null)
					listener.a();
			}
		}
	}
}
