package promo.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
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
import example.ads.AdServer;
import jalnobex.bs.Splash;
import jalnobex.laser.AdConfigProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Real image decoding, so that bytes which are no image fail as they do on a device
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopServer() {
		AdServer.stop();
	}

	// Loads the list at the address of the app's cross promotion row, and its images
	private static void loadPromos(Activity activity) throws Exception {
		// Takes the third cell of the row whose first cell is "wCp" as the list address; without
		// such a row, init is not called.
		for (Object[] row : AdConfigProvider.buildAdConfigTable()) {
			if (row[0].equals("wCp")) CrossPromo.init(activity, (String) row[2]);
		}
		CrossPromo.load();
		// Results are read only after this returns.
		AdTestSupport.awaitPromos();
	}

	@Test
	public void promoListFillsTheStripAndOpensTheStore() throws Exception {
		AdTestSupport.reset();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				Robolectric.buildActivity(Activity.class).get());
		// Starts the "wCp" value at 1,0,0,0,0,0 so the check below can see the served adv.txt
		// replace it with 40,0,0,0,0,0.
		AdTestSupport.only(prefs, "wCp", "1,0,0,0,0,0");
		// A path relative to the working directory; its files/ holds the configuration, the list
		// and the images.
		AdServer.start(new File("stubs/example/ads"));
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		AdTestSupport.awaitAdapter();
		AdTestSupport.awaitPromos();
		// the stand-in's adv.txt applied
		assertEquals("40,0,0,0,0,0", prefs.getString("wCp", null));
		Splash splash = controller.get();
		controller.pause().resume();

		ArrayList<ImageView> images = PromoAds.getAdImages();
		assertEquals(2, images.size());
		ImageView red = images.get(0);
		// The strip is the image's grandparent, and it must sit at the bottom of its
		// RelativeLayout.
		View strip = (View) red.getParent().getParent();
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) strip.getLayoutParams())
				.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		// Icons are scaled to a tenth of the screen width, so a 480 px wide screen gives 48 px.
		assertEquals(splash.getResources().getDisplayMetrics().widthPixels / 10,
				((BitmapDrawable) red.getDrawable()).getBitmap().getWidth());
		// A click must open the store page for that promo's package id.
		red.performClick();
		assertEquals("market://details?id=com.example.promo.red",
				shadowOf(splash).getNextStartedActivity().getDataString());

		// The cross promotion network shows them full screen
		assertTrue(AdManager2.forceShowInterstitial(splash, null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(splash).getNextStartedActivity().getDataString()
				.startsWith("market://details?id=com.example.promo."));
	}

	@Test
	public void badImagesAndListsAreSkipped() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes root/files/pe1, so the /files/ paths AdServer serves resolve inside the temporary
		// root.
		File dir = folder.newFolder("files", "pe1");
		// blue is as large as the icons it is shown in
		int icon = host.getResources().getDisplayMetrics().widthPixels / 10;
		try (FileOutputStream blue = new FileOutputStream(new File(dir, "blue.png"))) {
			Bitmap.createBitmap(icon, icon, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, blue);
		}
		// With native graphics these bytes fail to decode, as they would on a device.
		Files.write(new File(dir, "bad.png").toPath(), "not an image".getBytes());
		File list = new File(dir, "promos.txt");
		// Each line gives the image file, the package id and a name; bad.png fails to decode and
		// missing.png gets a 404, so only blue remains.
		Files.write(list.toPath(), Arrays.asList("bad.png,com.example.bad,Bad",
				"missing.png,com.example.missing,Missing", "blue.png,com.example.blue,Blue"));

		AdServer.start(folder.getRoot());
		loadPromos(host);
		assertTrue(CrossPromo.isReady());
		assertEquals(1, PromoAds.getAdImages().size());
		// The kept bitmap must not have been recycled.
		assertFalse(((BitmapDrawable) PromoAds.getAdImages().get(0).getDrawable()).getBitmap().isRecycled());

		// With the list gone the server answers 404, and a reload must drop the earlier images and
		// leave nothing ready.
		list.delete();
		loadPromos(host);
		assertFalse(CrossPromo.isReady());
		assertTrue(PromoAds.getAdImages().isEmpty());
	}
}
