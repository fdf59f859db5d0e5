// Stand-in for the StartApp ad SDK, which can't be had here: it shows no ads and does nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd
{
	public StartAppAd( Context context )
	{
	}

	public static void showSplash( Activity activity, Bundle savedInstanceState, SplashConfig splashConfig )
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onBackPressed()
	{
	}
}
