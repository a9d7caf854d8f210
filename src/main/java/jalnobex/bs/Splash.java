/*
 * Builds the main menu screen in code from the display size: a background scaled to cover the
 * screen, a logo, and five stacked buttons, plus a container for promotional images. Each button
 * gets a normal and pressed image through a StateListDrawable. The buttons start the game, the
 * level selector or arcade mode, play a rewarded video, or open a more-apps page. The activity
 * forwards its start, resume, pause, stop, destroy and back-press events to AdManager2, and start
 * and stop also go to the analytics tracker. It registers itself as the reward listener on resume
 * and keeps every BitmapDrawable it loads in a list so onDestroy can recycle them. It also raises
 * the stored unlocked level to the last saved level.
 */
package jalnobex.bs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import ads.mediation.AdManager2;
import promo.ads.PromoAds;
import telvavan.util.AppUtils;
import telvavan.util.LayoutParamsUtils;
import telvavan.util.ViewUtils;
import jalnobex.graphics.BitmapLoader;
import jalnobex.laser.BaseGameActivity;
import jalnobex.laser.LayoutFactory;

public class Splash extends Activity implements AdManager2.RewardListener {

    public boolean ready = false;
    private SharedPreferences prefs;
    private int unlockedLevel;

    private int screenWidth;
    private int screenHeight;
    private RelativeLayout rootLayout;

    /**
     * Each BitmapDrawable decoded in onCreate is added here so that recycleBitmaps can free its
     * pixels.
     */
    protected ArrayList<BitmapDrawable> bitmaps = new ArrayList<BitmapDrawable>();
    private LinearLayout adContainer;
    /**
     * Promotional images fetched on each resume; they are placed in adContainer and removed again
     * on pause.
     */
    private ArrayList<ImageView> adViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdManager2.onCreate(this);
        int width;
        int height;

        {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            width = dm.widthPixels;
            height = dm.heightPixels;

        }

        rootLayout = new RelativeLayout(this);

        // All sizes come from the screen size. For a 480x800 screen, yOffset is 16 and
        // heightToLeave (reserved below the buttons) is 96. xOffset is 4 and the logo is 472x256,
        // a 460:250 aspect. That leaves buttonsTotalHeight = 800-16-256-16-96 = 416 for the
        // buttons.
        int yOffset = 2 * height / 100;
        int heightToLeave = 12 * height / 100;
        int xOffset = 1 * width / 100;
        int logoWidth = width - xOffset * 2;
        int logoHeight = logoWidth * 250 / 460;
        int buttonsTotalHeight = height - yOffset - logoHeight - (int) (2.0f * height
                / 100.0f) - heightToLeave;
        // Buttons start 30% of the logo width narrower than the logo and keep a 204:48 aspect,
        // with a gap of 20% of their height. On 480x800 that gives 331x77 buttons with 15 px gaps,
        // needing 445 px for five.
        int startButtonWidth = width - xOffset * 2 - (int) (logoWidth * 0.3f);
        int startButtonHeight = startButtonWidth * 48 / 204;
        int separationHeight = startButtonHeight * 20 / 100;

        // shrink the buttons until all five fit below the logo
        while (startButtonHeight * 5 + separationHeight * 4 > buttonsTotalHeight) {
            // Each step narrows the button by 8 px and recomputes height and gap from the width.
            // In the example, widths 331, 323, 315 and 307 give 307x72 buttons with 14 px gaps,
            // exactly 416 px, so the loop stops.
            startButtonWidth -= 8;
            startButtonHeight = startButtonWidth * 48 / 204;
            separationHeight = startButtonHeight * 20 / 100;
        }

        // Centers the buttons horizontally; 307 px buttons on a 480 px screen get a margin of 86.
        int startButtonXMargin = (width - startButtonWidth) / 2;

        // resize
        int minWidth = 480;
        int minHeight = 720;
        // The background keeps a 480:720 ratio and moves in 32 px width steps. The first loop
        // shrinks it while it is larger than the screen in both directions. The second grows it
        // until it covers both, so it always fills the screen and may overflow one side. For
        // 480x800 the first loop does nothing and the second reaches 544x816.
        while (minWidth > width && minHeight > height) {
            minWidth -= 32;
            minHeight = minWidth * 720 / 480;
        }
        while (minWidth < width || minHeight < height) {
            minWidth += 32;
            minHeight = minWidth * 720 / 480;
        }

        // Print background
        Resources r = getResources();
        // Decoded at half the target size, then stretched to the full size by the FIT_XY scale
        // type set in addImageView.
        BitmapDrawable bgBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/bg.png", minWidth / 2, minHeight / 2));
        bitmaps.add(bgBitmap);

        // Negative margins center the oversized background; in the example they are (480-544)/2 =
        // -32 and (800-816)/2 = -8.
        addImageView((width - minWidth) / 2, (height - minHeight) / 2,
                minWidth, minHeight, bgBitmap, rootLayout);


        // Print logo
        BitmapDrawable logoBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/logo.png", logoWidth, logoHeight));
        bitmaps.add(logoBitmap);

        addImageView(xOffset, yOffset, logoWidth, logoHeight, logoBitmap, rootLayout);


        // Print Button Start Game
        BitmapDrawable startBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/start_02.png", startButtonWidth, startButtonHeight));
        BitmapDrawable startBitmapD = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/start_01.png", startButtonWidth, startButtonHeight));
        bitmaps.add(startBitmap);
        bitmaps.add(startBitmapD);

        // Button k (0 for Start through 4 for More games) has its top at yOffset + logoHeight + 2%
        // of the height + k*(buttonHeight + gap). In the example Start's top is 16+256+16 = 288,
        // and each following button is 86 px lower.
        ImageView startIv = addImageView(startButtonXMargin, yOffset + logoHeight +
                (int) (2.0f * height / 100.0f), startButtonWidth, startButtonHeight,
                startBitmap, rootLayout);

        // Replaces the single image set by addImageView with a state list. The second loaded image
        // shows while pressed and the first otherwise, with the normal image also used when
        // disabled.
        setButtonStates(startIv, startBitmap, startBitmapD, startBitmap);

        startIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Splash.this, BSA.class);
                startActivity(intent);
            }
        });


        // Level Picker
        BitmapDrawable levelPickerBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/choose_level_02.png", startButtonWidth, startButtonHeight));
        BitmapDrawable levelPickerBitmapD = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/choose_level_01.png", startButtonWidth, startButtonHeight));
        bitmaps.add(levelPickerBitmap);
        bitmaps.add(levelPickerBitmapD);

        ImageView levelPickerIv = addImageView(startButtonXMargin, yOffset + logoHeight +
                (int) (2.0f * height / 100.0f) + startButtonHeight + separationHeight,
                startButtonWidth, startButtonHeight, levelPickerBitmap, rootLayout);

        setButtonStates(levelPickerIv, levelPickerBitmap, levelPickerBitmapD,
                levelPickerBitmap);

        levelPickerIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Splash.this, LevelSelectorActivity.class);
                startActivity(intent);
            }
        });


        // Arcade
        BitmapDrawable arcadeBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/arcade02.png", startButtonWidth, startButtonHeight));
        BitmapDrawable arcadeBitmapD = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/arcade01.png", startButtonWidth, startButtonHeight));
        bitmaps.add(arcadeBitmap);
        bitmaps.add(arcadeBitmapD);

        ImageView arcadeIv = addImageView(startButtonXMargin, yOffset + logoHeight +
                (int) (2.0f * height / 100.0f) + (startButtonHeight + separationHeight) * 2,
                startButtonWidth, startButtonHeight, arcadeBitmap, rootLayout);

        setButtonStates(arcadeIv, arcadeBitmap, arcadeBitmapD, arcadeBitmap);

        arcadeIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Splash.this, BAA.class);
                startActivity(intent);
            }
        });


        // Watch
        BitmapDrawable watchBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/boton_video_0.png", startButtonWidth, startButtonHeight));
        BitmapDrawable watchBitmapD = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/boton_video_1.png", startButtonWidth, startButtonHeight));
        bitmaps.add(watchBitmap);
        bitmaps.add(watchBitmapD);

        ImageView watchIv = addImageView(startButtonXMargin, yOffset + logoHeight +
                (int) (2.0f * height / 100.0f) + (startButtonHeight + separationHeight) * 3,
                startButtonWidth, startButtonHeight, watchBitmap, rootLayout);

        setButtonStates(watchIv, watchBitmap, watchBitmapD, watchBitmap);

        watchIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Any reward from the video arrives through onReward, because onResume registers
                // this activity as the reward listener.
                AdManager2.showRewardedVideo(Splash.this, "MenuBurbujas", null);
            }
        });


        // Moregames
        BitmapDrawable moregamesBitmap = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/moregame_02.png", startButtonWidth, startButtonHeight));
        BitmapDrawable moregamesBitmapD = new BitmapDrawable(r, BitmapLoader.loadAsset(r,
                "bolas/moregame_01.png", startButtonWidth, startButtonHeight));

        bitmaps.add(moregamesBitmap);
        bitmaps.add(moregamesBitmapD);

        ImageView moregamesIv = addImageView(startButtonXMargin, yOffset + logoHeight +
                (int) (2.0f * height / 100.0f) + (startButtonHeight + separationHeight) * 4,
                startButtonWidth, startButtonHeight, moregamesBitmap, rootLayout);

        setButtonStates(moregamesIv, moregamesBitmap, moregamesBitmapD, moregamesBitmap);

        moregamesIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The developer page opens only when AdManager2.showMoreApps returns false.
                if (!AdManager2.showMoreApps(Splash.this)) {
                    AppUtils.openDeveloperPage(Splash.this, "SampleStudioGames");
                }
            }
        });


        setContentView(rootLayout);

        /* Get the highest unlocked level */
        prefs = getSharedPreferences("frozenbubble", Activity.MODE_PRIVATE);
        unlockedLevel = prefs.getInt("Unlock_level", 0);

        int level = prefs.getInt("level", 0);
        if (level > unlockedLevel) {
            unlockedLevel = level;
            prefs.edit().putInt("Unlock_level", unlockedLevel).commit();
        }


        // The strip is added to rootLayout last, so RelativeLayout draws it above the background,
        // logo and buttons. Its LinearLayout is filled on resume and emptied on pause.
        RelativeLayout adRl = new RelativeLayout(this);
        adRl.setLayoutParams(LayoutFactory.createBottomLayoutParams());
        adContainer = new LinearLayout(this);
        adContainer.setLayoutParams(LayoutParamsUtils.createMatchWidthParams());
        adRl.addView(adContainer);

        rootLayout.addView(adRl);

        jalnobex.laser.SoundPlayer.init(this);
        jalnobex.bsa.AppInitializer.getInstance().init(this);

    }

    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired in onStart and onStop so the tracker sees each
        // visible period.
        EasyTracker.getInstance(this).activityStart(this);
        AdManager2.onStart(this);
    }

    public void onResume() {
        super.onResume();

        if (rootLayout != null) {
            // Images are added again on every resume because onPause removes all views from
            // adContainer. The rootLayout check skips this when onCreate has not built the layout.
            adViews = PromoAds.getAdImages();
            ViewUtils.addViewsOnUiThread(this, adContainer, adViews, true);

        }

        // Set again on every resume so rewards from the video button reach onReward.
        AdManager2.setRewardListener(this);
        AdManager2.onResume(this);
    }

    public void onPause() {
        super.onPause();
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        AdManager2.onPause(this);
    }

    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        AdManager2.onStop(this);
    }

    /**
     * Places a view at absolute position x, y inside a RelativeLayout using left and top margins,
     * with a fixed w by h size. FIT_XY stretches the drawable to that size regardless of its own
     * aspect. A null bitmap or layout is skipped, and the view is still returned so callers can
     * attach listeners.
     */
    protected ImageView addImageView(int x, int y, int w, int h, BitmapDrawable bmp, RelativeLayout layout) {

        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        if (bmp != null)
            iv.setImageDrawable(bmp);
        if (layout != null)
            layout.addView(iv, lp);

        return iv;
    }

    /**
     * StateListDrawable uses the first state set that matches the view's state. Pressed is
     * therefore tested before disabled, and the empty set, which matches any state, must come last
     * as the fallback.
     */
    protected void setButtonStates(ImageView iv, Drawable normal, Drawable pressed, Drawable disabled) {

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        states.addState(new int[]{}, normal);

        iv.setImageDrawable(states);
    }


    /**
     * Frees the pixel memory of every tracked bitmap and catches each failure separately, so one
     * bad entry does not stop the rest. It then empties the list, so a second call recycles
     * nothing. A recycled Bitmap cannot be drawn, so the views using these drawables must not be
     * shown afterwards.
     */
    protected void recycleBitmaps() {
        for (int i = 0, size = bitmaps.size(); i < size; i++) {
            try {
                if (bitmaps.get(i) != null && bitmaps.get(i).getBitmap() != null)
                    bitmaps.get(i).getBitmap().recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        bitmaps.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Recycling happens here, as the activity and the views showing these drawables are being
        // destroyed.
        recycleBitmaps();
        super.onDestroy();
        AdManager2.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // AdManager2 gets the back press first; the activity finishes only when that call returns
        // false.
        if (!AdManager2.onBackPressed(this)) {
            finish();
        }
    }

    @Override
    public void onReward(int type, float reward, String label) {
        // Called through the reward listener registered in onResume; only the reward amount is
        // passed on to the coin reward display.
        BaseGameActivity.showCoinReward(this, reward);
    }
}
