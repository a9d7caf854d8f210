/*
 * Builds Android AlertDialogs with a title, message and up to three buttons, and opens an app's
 * store listing. The one- and two-button helpers delegate to buildDialog and pass null for the
 * unused labels, so those buttons are left out. Dialogs are returned created but not shown, so the
 * caller must call show().
 */
package jalnobex.laser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class DialogUtil {
	/**
	 * One stateless instance is shared by every dialog built here and used for any button given a
	 * label but no listener; it only closes the dialog that was clicked.
	 */
	private static final DialogInterface.OnClickListener dismissListener = 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
	};

	
	/** 
	 * generic method for dialog building
	 * if listener is null, a dismiss listener will be assigned to the button
	 * */
	public static AlertDialog buildDialog(Activity act, boolean cancelable, String title,
			String message,
			String positive, String negative, String neutral, 
			DialogInterface.OnClickListener positiveListener, 
			DialogInterface.OnClickListener negativeListener, 
			DialogInterface.OnClickListener neutralListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setMessage(message);
		
		builder.setCancelable(cancelable);
		// A null label omits the button, while a null listener alone still adds it:
		// buildSimpleDialog(act, true, "T", "M", "OK", null) gives one OK button that closes the
		// dialog.
		if (positive!=null) {
			builder.setPositiveButton(positive, positiveListener==null? dismissListener : positiveListener);
		}
		if (negative!=null) {
			builder.setNegativeButton(negative, negativeListener==null? dismissListener : negativeListener);
		}
		if (neutral!=null) {
			builder.setNeutralButton(neutral, neutralListener==null? dismissListener : neutralListener);
		}
		
		 
		return builder.create();
	}
	/** Build a dialog that has only one button */
	public static AlertDialog buildSimpleDialog(Activity act, boolean cancelable, String title, String message,
			String positive, DialogInterface.OnClickListener positiveListener) {
		return buildDialog(act, cancelable, title, message, positive, null, null, positiveListener, null, null);
	}
	/** Build a dialog that has two buttons */
	public static AlertDialog buildTwoButtonDialog(Activity act, boolean cancelable, String title, String message,
			String positive, String negative,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		return buildDialog(act, cancelable, title, message, positive, negative, null, positiveListener, negativeListener, null);
	}

	
	public static void openInMarket(Activity act, String pacname) {
		Uri uri = Uri.parse("market://details?id=" + pacname);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// If no app handles the market: scheme, the web store page opens instead; that fallback
		// uses startActivity, so no result comes back on that path.
		try {
			// MainMenuActivity counts an OK result to this request as the app rated.
			act.startActivityForResult(goToMarket, 89547774);

		} catch (ActivityNotFoundException e) {
			act.startActivity(new Intent(
					Intent.ACTION_VIEW, 
					Uri.parse("http://play.google.com/store/apps/details?id=" + pacname)));
		}
	}
}
