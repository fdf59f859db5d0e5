/*
 * Checks the home-screen widgets end to end. Placing one runs its provider's onUpdate, which
 * starts the size's service and draws the stored snapshot. A running service redraws its own size
 * and stores state when the battery changes, and a tap opens MainActivity for that size. Widgets
 * are created through Robolectric's widget manager, and their bitmaps are read back with
 * MainActivityTest's helpers.
 */
package com.pelmetix.girlonscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith( RobolectricTestRunner.class )
public class WidgetTest
{
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAppWidgetManager widgets = shadowOf( AppWidgetManager.getInstance( app ) );

	ImageView picture( int widgetId )
	{
		return (ImageView) widgets.getViewFor( widgetId ).findViewById( R.id.imageView_battery );
	}

	/**
	 * Only level, status and temperature are sent; idling afterwards lets receivers react before
	 * the test looks.
	 */
	void sendBattery( int level, int status, int temperature )
	{
		app.sendStickyBroadcast( new Intent( Intent.ACTION_BATTERY_CHANGED )
				.putExtra( BatteryManager.EXTRA_LEVEL, level )
				.putExtra( BatteryManager.EXTRA_STATUS, status )
				.putExtra( BatteryManager.EXTRA_TEMPERATURE, temperature ) );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void placingWidgetStartsItsServiceAndDrawsStoredSnapshot()
	{
		// Loading first keeps the other defaults, so only the level changes; 5 is drawn as one
		// digit on the battery_10 picture.
		final BatteryInfo batteryInfo = BatteryStore.loadBatteryInfo( app, 2 );
		batteryInfo.level = 5;
		BatteryStore.saveBatteryInfo( app, batteryInfo, 2 );
		// createWidget triggers onUpdate, which both starts BatteryServiceBig and draws the
		// snapshot without waiting for the service.
		final int widgetId = widgets.createWidget( WidgetProviderBig.class, R.layout.widget_layout );
		assertEquals( new ComponentName( app, BatteryServiceBig.class ),
				shadowOf( app ).getNextStartedService().getComponent() );
		MainActivityTest.assertGlyphs( MainActivityTest.picture( picture( widgetId ) ), new int[] { 35, 45, 57 },
				new int[] { MainActivityTest.BATTERY_10, MainActivityTest.DIGITS[5], MainActivityTest.PERCENT } );
	}

	@Test
	public void batteryChangeRedrawsWidgetsOfServiceSizeAndStoresState()
	{
		final int small = widgets.createWidget( WidgetProviderSmall.class, R.layout.widget_layout );
		final int big = widgets.createWidget( WidgetProviderBig.class, R.layout.widget_layout );
		// Only the small size's service runs; clearing both pictures makes any later redraw
		// visible as a non-null drawable.
		Robolectric.buildService( BatteryServiceSmall.class ).create().startCommand( 0, 1 );
		picture( small ).setImageDrawable( null );
		picture( big ).setImageDrawable( null );
		sendBattery( 57, BatteryManager.BATTERY_STATUS_CHARGING, 300 );
		MainActivityTest.assertGlyphs( MainActivityTest.picture( picture( small ) ), new int[] { 40, 50, 62 },
				new int[] { MainActivityTest.DIGITS[5], MainActivityTest.DIGITS[7], MainActivityTest.PERCENT } );
		// The big widget stays blank and its store keeps the default level 100, since the size 0
		// service touched only size 0.
		assertNull( picture( big ).getDrawable() );
		assertEquals( 57, BatteryStore.loadBatteryInfo( app, 0 ).level );
		assertEquals( 100, BatteryStore.loadBatteryInfo( app, 2 ).level );
	}

	@Test
	public void tapOpensMainActivityWithWidgetSize()
	{
		final BatteryInfo batteryInfo = BatteryStore.loadBatteryInfo( app, 1 );
		batteryInfo.level = 42;
		BatteryStore.saveBatteryInfo( app, batteryInfo, 1 );
		// A small widget placed first shows that the medium one's tap carries its own size, 1.
		widgets.createWidget( WidgetProviderSmall.class, R.layout.widget_layout );
		final int medium = widgets.createWidget( WidgetProviderMedium.class, R.layout.widget_layout );
		widgets.getViewFor( medium ).findViewById( R.id.widgetMainView ).performClick();
		final Intent intent = shadowOf( app ).getNextStartedActivity();
		assertEquals( new ComponentName( app, MainActivity.class ), intent.getComponent() );
		assertEquals( 1, intent.getIntExtra( "EXTRA_BATTERY_TYPE", -1 ) );
		assertTrue( intent.getBooleanExtra( "EXTRA_BATTERY_FROM_HOME", false ) );
		final MainActivity activity = Robolectric.buildActivity( MainActivity.class, intent ).setup().get();
		// The activity built from the tap's intent reads the size 1 snapshot saved above.
		assertEquals( "42%", MainActivityTest.text( activity, R.id.battery_level ) );
	}

	@Test
	public void onlyLevelOrStatusChangeRedraws()
	{
		final int small = widgets.createWidget( WidgetProviderSmall.class, R.layout.widget_layout );
		Robolectric.buildService( BatteryServiceSmall.class ).create().startCommand( 0, 1 );
		sendBattery( 80, BatteryManager.BATTERY_STATUS_DISCHARGING, 300 );
		picture( small ).setImageDrawable( null );
		// A temperature-only change, from 300 to 420, is stored but leaves the picture cleared;
		// the status change after it redraws.
		sendBattery( 80, BatteryManager.BATTERY_STATUS_DISCHARGING, 420 );
		assertNull( picture( small ).getDrawable() );
		assertEquals( 420, BatteryStore.loadBatteryInfo( app, 0 ).temperature );
		sendBattery( 80, BatteryManager.BATTERY_STATUS_CHARGING, 420 );
		assertNotNull( picture( small ).getDrawable() );
	}
}
