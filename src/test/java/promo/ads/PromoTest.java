package promo.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ads.mediation.AdManager2;
import ads.mediation.AdTestSupport;
import jalnobex.bs.Splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Real image decoding, so that bytes which are no image fail as they do on a device
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Waits for the list and the images that GameTimer fetches on its thread
	private static void loadPromos(Activity activity, String listUrl) throws Exception {
		GameTimer.init(activity, listUrl);
		GameTimer.load();
		Field worker = GameTimer.class.getDeclaredField("worker");
		worker.setAccessible(true);
		((ExecutorService) worker.get(null)).submit(new Runnable() {
			@Override
			public void run() {}
		}).get();
	}

	@Test
	public void promoListFillsTheStripAndOpensTheStore() throws Exception {
		AdTestSupport.reset();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				Robolectric.buildActivity(Activity.class).get());
		AdTestSupport.only(prefs, "wCp", "1,0,0,0,0,0");
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		AdTestSupport.awaitAdapter();
		Splash splash = controller.get();
		// The promo server's stand-in in place of the unreachable one
		loadPromos(splash, new File("stubs/promo-server/promos.txt").toURI().toString());
		controller.pause().resume();

		ArrayList<ImageView> images = PromoAds.getAdImages();
		assertEquals(2, images.size());
		ImageView red = images.get(0);
		View strip = (View) red.getParent().getParent();
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) strip.getLayoutParams())
				.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(splash.getResources().getDisplayMetrics().widthPixels / 10,
				((BitmapDrawable) red.getDrawable()).getBitmap().getWidth());
		red.performClick();
		assertEquals("market://details?id=com.example.promo.red",
				shadowOf(splash).getNextStartedActivity().getDataString());

		// The cross promotion network shows them full screen
		assertTrue(AdManager2.showMoreApps(splash, null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(splash).getNextStartedActivity().getDataString()
				.startsWith("market://details?id=com.example.promo."));
	}

	@Test
	public void badImagesAndListsAreSkipped() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = folder.getRoot();
		Files.copy(new File("stubs/promo-server/promo_blue.png").toPath(), new File(dir, "blue.png").toPath());
		Files.write(new File(dir, "bad.png").toPath(), "not an image".getBytes());
		File list = new File(dir, "promos.txt");
		Files.write(list.toPath(), Arrays.asList("bad.png,com.example.bad,Bad",
				"missing.png,com.example.missing,Missing", "blue.png,com.example.blue,Blue"));

		loadPromos(host, list.toURI().toString());
		assertTrue(GameTimer.isReady());
		assertEquals(1, PromoAds.getAdImages().size());

		loadPromos(host, new File(dir, "none.txt").toURI().toString());
		assertFalse(GameTimer.isReady());
		assertTrue(PromoAds.getAdImages().isEmpty());
	}
}
