// Stand-in for the Google Mobile Ads SDK (not the real library): an ad request.
package com.google.android.gms.ads;

public final class AdRequest
{
	private AdRequest() {}

	public static final class Builder
	{
		/** Marks a test device; no real ads are served here, so it changes nothing. */
		public Builder b(String testDevice)
		{
			return this;
		}

		/** Builds the request. */
		public AdRequest a()
		{
			return new AdRequest();
		}
	}
}
