package promo.ads;

import android.widget.ImageView;

import java.util.ArrayList;

public class PromoAds {

	/**
	 * The image views of the promos whose pictures have loaded, for a bottom strip. Each promo has
	 * one view, so a strip must let go of it before another takes it.
	 */
	public static ArrayList<ImageView> getAdImages() {
		ArrayList<ImageView> views = new ArrayList<ImageView>();
		// Reads the list as it stands now; before the list arrives this gives an empty result.
		for (AdImage promo : CrossPromo.promos) {
			if (promo.isLoaded()) views.add(promo.getImageView());
		}
		return views;
	}
}
