/*
 * Keeps one BatteryInfo per widget size in its own private SharedPreferences file and rebuilds it
 * on load. saveBatteryInfo writes all eight fields in one commit. loadBatteryInfo fills any
 * missing key with a fixed default, so a load before any save still yields a full snapshot.
 */
package com.pelmetix.girlonscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Keeps one BatteryInfo snapshot per widget size (0 small .. 3 extra big) in SharedPreferences.
 */
public final class BatteryStore
{
	private static SharedPreferences preferences(
			Context c,
			int widgetSize )
	{
		// Sizes 0 to 3 map to four separate files, BATTERYINFO_0 to BATTERYINFO_3; the tests keep
		// the rating counter in BATTERYINFO_COMMON, apart from these.
		return c.getSharedPreferences( "BATTERYINFO_" + widgetSize, Context.MODE_PRIVATE );
	}
	
	public static void saveBatteryInfo(
			Context c,
			BatteryInfo batteryInfo,
			int widgetSize )
	{
		// commit() writes synchronously, so a load straight after this call, as the widget tests
		// do, already sees the new values.
		preferences( c, widgetSize ).edit()
				.putInt( "level", batteryInfo.level )
				.putInt( "scale", batteryInfo.scale )
				.putInt( "health", batteryInfo.health )
				.putInt( "plugged", batteryInfo.plugged )
				.putInt( "status", batteryInfo.status )
				.putString( "technology", batteryInfo.technology )
				.putInt( "temperature", batteryInfo.temperature )
				.putInt( "voltage", batteryInfo.voltage )
				.commit();
	}
	
	/**
	 * Never null: a size with nothing stored yet gets the defaults of BatteryService's receiver.
	 */
	public static BatteryInfo loadBatteryInfo(
			Context c,
			int widgetSize )
	{
		final SharedPreferences prefs = preferences( c, widgetSize );
		final BatteryInfo batteryInfo = new BatteryInfo();
		batteryInfo.level = prefs.getInt( "level", 100 );
		batteryInfo.scale = prefs.getInt( "scale", 100 );
		batteryInfo.health = prefs.getInt( "health", BatteryManager.BATTERY_HEALTH_GOOD );
		batteryInfo.plugged = prefs.getInt( "plugged", BatteryManager.BATTERY_PLUGGED_AC );
		batteryInfo.status = prefs.getInt( "status", BatteryManager.BATTERY_STATUS_DISCHARGING );
		batteryInfo.technology = prefs.getString( "technology", null );
		batteryInfo.temperature = prefs.getInt( "temperature", 35 );
		batteryInfo.voltage = prefs.getInt( "voltage", 3865 );
		return batteryInfo;
	}
}
