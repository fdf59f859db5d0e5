// Stand-in for the StartApp ad SDK, which can't be had here: it shows no ads and does nothing.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK
{
	public static void init( Activity activity, String appId, boolean returnAds )
	{
	}
}
