/*
 * Builds the top bar of the menu screens: a gem icon with the coin count, two stacked bird
 * buttons, a back button and two stacked shop buttons. Each image is loaded from an asset scaled
 * to icon size and added to rootLayout. Sizes come from sIconSize and positions from the screen
 * size. Later layouts read values computed by earlier ones, so layoutGem must run first, and in
 * landscape layoutBackButton and layoutBirds must run before layoutShop. Every loaded drawable is
 * registered in recyclableBitmaps for onDestroy, and the coin label is refreshed on resume and
 * through refreshScore.
 */
package jalnobex.laser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalnobex.bs.Splash;
import jalnobex.graphics.BitmapLoader;

/** Screen base with the gem counter and the bird, back and shop buttons */
public abstract class BaseMenuActivity extends BaseGameActivity 
			{
     	 
	/**
	 * Must be set before layoutGem, because at 0 every icon gets a size of 0.
	 */
	protected static int sIconSize;
	
    protected TextView scoreLabel = null;

	protected SharedPreferences sharedPrefs;
	
	protected BitmapDrawable[] birdDrawables = new BitmapDrawable[2];
	protected ImageView[] birdViews = new ImageView[2];
	
	protected BitmapDrawable backDrawable;
    protected ImageView backButton;
	
	protected BitmapDrawable gemDrawable;
	protected ImageView gemView;

	protected int birdX;
	protected int birdY;
	protected int birdWidth;
	protected int birdHeight;
	
	protected int backX;
	protected int backY;
	protected int backWidth;
	protected int backHeight;
	
	protected int shopX;
	protected int shopY;
	protected int shopWidth;
	protected int shopHeight;
	
	protected int gemX;
	protected int gemY;
	protected int gemHeight;
	
	protected int labelX;
	protected int labelY;
	
	protected int gemSize;	

	protected final int baseWidth = 100;
	protected final int baseHeight = 100;	
	
	protected BitmapDrawable[] shopDrawables = new BitmapDrawable[2];
	protected ImageView[] shopViews = new ImageView[2];
	
	protected void layoutGem() {	
		
		// With sIconSize 100 on a 720-wide screen, gemSize is 90, gemX is 705 - 90 = 615, gemY is
		// 10 and labelY is 10 + 30 = 40.
		gemSize = (sIconSize * 90)/100;
		gemHeight = gemSize;		
		gemX = (98 * screenWidth)/100 - gemSize;
		gemY = (10 * sIconSize)/100;
		labelX = (gemX - gemSize/2 - gemSize/4);
		labelY = gemY + gemHeight/3;
	    
		Resources resources = getResources();
	    gemDrawable = new BitmapDrawable(
	    		resources, 
				BitmapLoader.loadAsset(resources, 
						"laser/green_gem.png", gemSize, gemHeight));
	    
		recyclableBitmaps.add(gemDrawable);
		// The label's ALIGN_RIGHT rule refers to this id, so it is set on gemView before the label
		// is added.
		final int gemId = 949838;
	    gemView = addImageView(gemX, gemY, gemSize, gemHeight, gemDrawable, rootLayout);
	    gemView.setId(gemId);
	    
	    scoreLabel = new TextView(this);
	    
	    scoreLabel.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, gemHeight/2);
		scoreLabel.setText("" + MainMenuActivity.getCoins());
		// Text is half the gem height, 45 px for a 90 px gem. The right padding of 1.05 × gemSize,
		// 94 px here, pushes the right-aligned text to the left of the gem.
		scoreLabel.setPadding(0, 0, (int)(gemSize * 1.05f), 0);
	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_RIGHT, gemId);
		params.topMargin = labelY;
		
		// rootLayout must be non-null here, unlike addImageView, which accepts a null parent.
		rootLayout.addView(scoreLabel, params);
	}
	
	protected void layoutBirds(boolean isLandscape) {
		
		birdWidth = gemSize;
		birdHeight = gemHeight;
		birdY = gemY;
		
		if (isLandscape) {
			// In landscape the bird sits just right of the back button with a 1 % gap. The back
			// button starts at 2 % and is gemSize wide, so on a 1280-wide screen with a 90 px gem
			// birdX is 25 + 12 + 90 = 127. In portrait it is centred.
			birdX = (2 * screenWidth)/100 + (1 * screenWidth)/100 + gemSize; 			
		} else {
			birdX = screenWidth/2 - birdWidth/2;
		}
		
	    
	    Resources resources = getResources();
	    for(int i = 0; i < 2; ++i){
	    	birdDrawables[i] = new BitmapDrawable(
	    		resources, 
				BitmapLoader.loadAsset(resources, 
						"laser/menu_bird_" + i + ".png", birdWidth, birdHeight));
			recyclableBitmaps.add(birdDrawables[i]);
			birdViews[i] = addImageView(birdX, birdY, birdWidth, birdHeight, birdDrawables[i], rootLayout);
			birdViews[i].setOnClickListener(new OnClickListener() {
				
				//Boton bird (on menu)
				public void onClick(View v) {
			    	Intent intent = new Intent(getApplicationContext(), Splash.class);
			    	startActivity(intent);
			    }
			});
			
			// Both frames sit at the same spot, and at first only index 0 is shown.
			if(i == 1){
				birdViews[i].setVisibility(android.view.View.GONE);
			}
	    }
	}
	
	protected void layoutBackButton() {
    	
    	backWidth = gemSize;
    	backHeight = gemHeight;
    	backX = (2 * screenWidth)/100;
    	backY = gemY;
		
	    Resources resources = getResources();
		
	    backDrawable = new BitmapDrawable(
	    	resources, 
			BitmapLoader.loadAsset(resources, 
					"laser/back_button.png", backWidth, backHeight));
		recyclableBitmaps.add(backDrawable);
		backButton = addImageView(backX, backY, backWidth, backHeight, backDrawable, rootLayout);
		
		backButton.setOnClickListener(new OnClickListener() {
			
			// Android 'back' button behaviour
			public void onClick(View v) {
				onBackPressed();
		    }
		});
    }
	
	protected void layoutShop(boolean isLandscape) {
		
		shopWidth = gemSize;
		shopHeight = gemHeight;			
		if (isLandscape) {
			// Centred on the midpoint between the bird's left edge and the back button's right
			// edge, so birdX, backX and backWidth must already be set.
			shopX = ((birdX + (backX + backWidth))/2) - shopWidth/2;
			shopY = gemY;
		} else {
			shopX = gemX;
			// Below the gem column with a 6 % bottom margin: on a 1280-high screen with a 90 px
			// icon, 1280 - 90 - 76 = 1114.
			shopY = ((screenHeight) - shopHeight) - ((6 * screenHeight)/100);
		}
		
	    
	    Resources resources = getResources();
	    for(int i = 0; i < 2; ++i){
	    	shopDrawables[i] = new BitmapDrawable(
	    		resources, 
				BitmapLoader.loadAsset(resources, 
						"laser/tienda_" + i + ".png", shopWidth, shopHeight));
			recyclableBitmaps.add(shopDrawables[i]);
			shopViews[i] = addImageView(shopX, shopY, shopWidth, shopHeight, shopDrawables[i], rootLayout);			
			shopViews[i].setOnClickListener(new OnClickListener() {
				
				//shop on click (on menu)
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), LaserShopActivity.class);
		    	    startActivity(intent);
			    }
			});
			
			if(i == 1){
				shopViews[i].setVisibility(android.view.View.GONE);
			}
	    }
	}
	
    @Override
	protected void onResume() {
    	// Reloads the count so a change made while the screen was paused shows on return.
    	super.onResume();
    	if (scoreLabel != null)
    	scoreLabel.setText("" + MainMenuActivity.getCoins());
    }
   
    public void refreshScore() {
    	if (scoreLabel != null)
    	scoreLabel.setText("" + MainMenuActivity.getCoins());
    }
    
}
