/*
 * Shows a grid of level buttons and starts the game at the chosen level. The adapter builds one
 * LevelInfo for each level from 1 to LevelManager.LEVELS and marks as unlocked every level up to
 * one past the stored "Unlock_level". Tapping an unlocked cell stores the level zero-based under
 * "level" in the shared "frozenbubble" preferences, which GameView reads, then starts BSA and
 * finishes this screen; tapping a locked cell vibrates, plays a shake animation and shows a toast.
 */
package jalnobex.bs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import freegames.simulator.prank.electricscreen.R;
import jalnobex.ui.ViewInflater;

public class LevelSelectorActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private GridView levelGrid;
	private LevelAdapter levelAdapter;
	private SharedPreferences prefs;
	private Vibrator vibrator;

	public class LevelInfo {
		private int number;
		private boolean unlocked;

		public LevelInfo(int num, boolean unlock) {
			number = num;
			unlocked = unlock;
		}

		public int getNumber() {
			return number;
		}

		public boolean isUnlocked() {
			return unlocked;
		}

	}

	/**
	 * Keeps levels in a SparseArray keyed 1..LEVELS while the grid uses zero-based positions, so
	 * position p maps to level p + 1.
	 */
	class LevelAdapter extends ArrayAdapter {
		private final SparseArray<LevelInfo> levels;
		private Activity activity;

		@Override
		public Object getItem(int position) {

			return getLevel(position);
		}

		public LevelAdapter(Activity context, int resource, int textViewResId) {
			super(context, resource, textViewResId);
			this.activity = context;
			levels = new SparseArray<LevelInfo>();

			// onCreate builds this adapter before assigning prefs, so on that path the preferences
			// are loaded here into the outer field.
			if (prefs == null) {
				prefs = getSharedPreferences("frozenbubble",
						Context.MODE_PRIVATE);
			}

			int unlockedLevel = prefs.getInt("Unlock_level", 0);

			// Example: with "Unlock_level" at 3, levels 1 to 4 are unlocked and the rest are
			// locked.
			for (int i = 1; i <= LevelManager.LEVELS; i++) {
				// levels up to one past the last unlocked one are playable
				levels.put(i, new LevelInfo(i, i <= (unlockedLevel + 1)));
			}

		}

		/**
		 * Sets the cell's text and background from the LevelInfo; locked cells are disabled and
		 * have their number removed.
		 */
		private View bindView(View row, int position) {
			LevelInfo level = getLevel(position);
			TextView textView = (TextView) row
					.findViewById(R.id.tv_levelselector_level);
			textView.setBackgroundResource(R.drawable.ls_l);
			textView.setText(String.valueOf(level.getNumber()));
			if (level.isUnlocked()) {
				textView.setEnabled(true);
				textView.setBackgroundResource(R.drawable.unlocked);
			} else {
				textView.setEnabled(false);
				textView.setBackgroundResource(R.drawable.locked);
				textView.setText(""); // no level numbers visible
			}
			return (row);
		}

		@Override
		public int getCount() {
			// The count comes from the level map, not from ArrayAdapter's own list.
			return levels.size();
		}

		public LevelInfo getLevel(int position) {
			return (levels.get(position + 1));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ArrayAdapter inflates the row and fills the TextView from getItem; bindView then
			// replaces that text and background.
			return (bindView(super.getView(position, convertView, parent),
					position));
		}

		@Override
		public void notifyDataSetChanged() {
			levels.clear();
			super.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		levelGrid = (GridView) findViewById(R.id.grid_levelselector);
		levelGrid.setOnItemClickListener(this);
		levelGrid.setOnItemSelectedListener(this);

		levelAdapter = new LevelAdapter(this, R.layout.ls_l, R.id.tv_levelselector_level);
		levelGrid.setAdapter(levelAdapter);

		prefs = getSharedPreferences("frozenbubble", Context.MODE_PRIVATE);

	}
	
	@Override
	public void onStart() {
	      super.onStart();
	      // Google Analytics
	      EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	      super.onStop();
	      // Google Analytics
	      EasyTracker.getInstance(this).activityStop(this);
	}

	private void showLockedToast() {
		View layout = ViewInflater.inflate(this, R.layout.ls_t_l_l);
		
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		v.setSelected(true);
		LevelInfo selection = levelAdapter.getLevel(position);
		if (selection.isUnlocked()) {
			//Loads the animation
			final Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.ls_l_s);
			v.startAnimation(anim);

			// The level is written with commit, which writes synchronously, so the value is stored
			// before the game activity is started.
			Intent i = new Intent(this, BSA.class);
			// save the selected level
			prefs.edit().putInt("level", selection.getNumber() - 1).commit();
			startActivity(i);
			finish();
			v.startAnimation(anim);
		} else {
			vibrator.vibrate(100);	
			//Loads the animation
			final Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.ls_l_l);
			v.startAnimation(anim);
			showLockedToast();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
