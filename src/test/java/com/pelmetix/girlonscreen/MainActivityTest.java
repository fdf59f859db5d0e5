package com.pelmetix.girlonscreen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
	private static String text( MainActivity activity, int id )
	{
		return ( (TextView) activity.findViewById( id ) ).getText().toString();
	}

	@Test
	public void launcherShowsLiveBattery()
	{
		RuntimeEnvironment.getApplication().sendStickyBroadcast( new Intent( Intent.ACTION_BATTERY_CHANGED )
				.putExtra( BatteryManager.EXTRA_LEVEL, 57 )
				.putExtra( BatteryManager.EXTRA_SCALE, 60 )
				.putExtra( BatteryManager.EXTRA_TEMPERATURE, 365 ) );
		final MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		assertEquals( "95%", text( activity, R.id.battery_level ) );
		assertEquals( "36.5\u00B0C / 97.7\u00B0F", text( activity, R.id.battery_temperature ) );
	}
}
