// Stand-in for the AdinCube SDK (not the real library): the rewarded-ad listener.
package com.adincube.sdk;

public interface d_2
{
	/** The user watched the ad and earned the reward. */
	void a();
}
