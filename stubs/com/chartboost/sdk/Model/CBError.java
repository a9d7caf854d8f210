// Stand-in for the Chartboost SDK (not the real library): error kinds told to the delegate.
package com.chartboost.sdk.Model;

public final class CBError
{
	private CBError() {}

	/** Why content could not be cached or shown. */
	public enum CBImpressionError
	{
		/** Nothing is cached for the location. */
		NO_AD_FOUND
	}

	/** Why a click could not be recorded; no click happens here, so none is ever raised. */
	public enum CBClickError {}
}
