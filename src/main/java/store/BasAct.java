/*
 * Base activity that reports each lifecycle step to EasyTracker analytics and to AdManager2,
 * calling them before the matching super method; subclasses overriding these hooks must call super
 * to keep that reporting.
 */
package store;

import ads.mediation.AdManager2;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

public class BasAct extends Activity {
	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		AdManager2.onStart(this);
		super.onStart();
	}
	@Override
	protected void onResume() {
		AdManager2.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		AdManager2.onPause(this);
		super.onPause();
	}
	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		AdManager2.onStop(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		AdManager2.onDestroy(this);
		super.onDestroy();
	}
}
