import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ads.mediation.AdTestSupport;
import example.ads.AdServer;
import jalnobex.laser.AdConfigProvider;
import promo.ads.PromoAds;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity, or the one
 * named by -Dactivity=CLASS, with the ad server's stand-in (stubs/example/ads) serving the app's
 * http:// addresses. It lets the screen settle, writes a PNG of it to target/ and prints the views
 * that show, the ad networks' weights and the promos loaded. Asserts nothing; the test command
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			// getLaunchIntentForPackage gives the manifest's launcher activity.
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
		}
		// The class is read back from the intent, so both ways of naming the activity build it the
		// same way.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>)
				Class.forName(intent.getComponent().getClassName());
		// The app's http:// addresses reach the ad server's stand-in
		AdServer.start(new File("stubs/example/ads"));
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			// The ad configuration and the promos arrive on threads of their own; the screen shows
			// what came after its first resume once it is resumed again, as on a return to it
			AdTestSupport.waitForAdapter();
			AdTestSupport.awaitPromos();
			controller.pause().resume();
			// Two seconds of main-looper time let delayed posts run before the shot is taken.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			show(controller.get(), type);
		} finally {
			// The server is stopped even when the start fails, so a later run can start it again.
			AdServer.stop();
		}
	}

	private static void show(Activity activity, Class<? extends Activity> type) throws Exception {

		View root = activity.getWindow().getDecorView();
		// The root's size comes from the qualifiers: 360dp and 640dp at xhdpi (2x) give 720x1280
		// pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// -Dpng=PATH writes the picture elsewhere.
		File file = new File(System.getProperty("png",
				"target/start-" + type.getSimpleName() + ".png"));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + type.getName() + ", screen written to " + file);
		print(root, "");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		for (Object[] row : AdConfigProvider.buildAdConfigTable()) {
			// "not set" marks a network key with no stored value.
			System.out.println("Ad network " + row[0] + ": " + prefs.getString((String) row[0], "not set"));
		}
		System.out.println("Promos loaded: " + PromoAds.getAdImages().size());
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped along with its children.
		if (view.getVisibility() != View.VISIBLE) return;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A view without an id has View.NO_ID, which is -1, so it prints no name.
		String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " at "
				+ at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}

	private static String idName(View view) {
		try {
			return " #" + view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
