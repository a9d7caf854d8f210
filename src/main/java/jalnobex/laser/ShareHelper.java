package jalnobex.laser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shares a text through the Facebook, Twitter or Google+ app with a send intent started for
 * result. The result comes back through handleShareResult and goes to the listener with the
 * request code of the network.
 */
public class ShareHelper {
	
	public static interface ShareListener {
		/** resCode is RESULT_SHARED or RESULT_CANCELLED, callerCode the network's request code */
		void onShareResult(int resCode, int callerCode);
		void onProgress(int progress, int max);
	}
	
	/**
	 * handleShareResult accepts any code from REQUEST_TWITTER to REQUEST_GOOGLE_PLUS, so these
	 * three must stay consecutive and no other request may use them.
	 */
	public static final int REQUEST_TWITTER = 88401;
	public static final int REQUEST_FACEBOOK = 88402;
	public static final int REQUEST_GOOGLE_PLUS = 88403;
	
	public static final int RESULT_CANCELLED = 1;
	public static final int RESULT_SHARED = 2;
	
	private Activity activity;
	/** Starts the share for result when set; the activity does otherwise. */
	private Fragment fragment;
	private ShareListener listener;
	
	public ShareHelper(Activity activity, Fragment fragment, ShareListener listener) {
		this.activity = activity;
		this.fragment = fragment;
		this.listener = listener;
	}
	
	public boolean isPackageInstalled(String packageName) {
		try {
			// A missing package throws NameNotFoundException and yields false.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void shareOnFacebook(String subject, String text) {
		share("com.facebook.katana", subject, text, REQUEST_FACEBOOK);
	}
	
	public void shareOnTwitter(String subject, String text) {
		share("com.twitter.android", subject, text, REQUEST_TWITTER);
	}
	
	/**
	 * The text goes out with a link to the app's store page. A plain send has no button for the
	 * call to action ("INSTALL_APP"), so the link stands for it.
	 */
	public void shareOnGooglePlus(String text, String callToAction, String packageName) {
		share("com.google.android.apps.plus", null,
				text + " https://play.google.com/store/apps/details?id=" + packageName, REQUEST_GOOGLE_PLUS);
	}
	
	/**
	 * Hands the result of a share to the listener; other request codes are left alone.
	 */
	public void handleShareResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts as shared. Any other result code is reported as cancelled, and
		// data is ignored.
		if (listener != null && requestCode >= REQUEST_TWITTER && requestCode <= REQUEST_GOOGLE_PLUS) {
			listener.onShareResult(resultCode == Activity.RESULT_OK ? RESULT_SHARED : RESULT_CANCELLED,
					requestCode);
		}
	}
	
	private void share(String packageName, String subject, String text, int requestCode) {
		startForResult(buildIntent(packageName, subject, text), requestCode);
	}
	
	private Intent buildIntent(String packageName, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The send goes only to this package. If the package is absent, startActivityForResult
		// throws ActivityNotFoundException, so callers check isPackageInstalled first.
		intent.setPackage(packageName);
		// The subject is optional. The Google+ share passes null.
		if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	private void startForResult(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
