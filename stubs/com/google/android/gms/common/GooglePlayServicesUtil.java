// Stand-in for Google Play services (not the real library): the error-resolution intent.
package com.google.android.gms.common;

import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil() {}

	/** The intent that resolves the given error code: the store page of Google Play services. */
	public static Intent zzfd(int errorCode)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
	}
}
