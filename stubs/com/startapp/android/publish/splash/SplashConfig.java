// Stand-in for the StartApp ad SDK, which can't be had here: it shows no splash and does nothing.
package com.startapp.android.publish.splash;

public class SplashConfig
{
	public enum Theme
	{
		DEEP_BLUE
	}

	public SplashConfig setTheme( Theme theme )
	{
		return this;
	}

	public SplashConfig setAppName( String appName )
	{
		return this;
	}

	public SplashConfig setLogo( int logo )
	{
		return this;
	}
}
