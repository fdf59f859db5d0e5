/*
 * Exercises MainActivity under Robolectric from both entry points. From the launcher it reads the
 * live sticky battery broadcast; from a widget tap, the intent's size selects a BatteryStore
 * snapshot. sendBattery and setRatingCounter prepare state before setup, and installActivityFor
 * makes an intent resolvable. assertShows and assertGlyphs read back the seven text fields and
 * sample the battery picture by colour, nextStartedUri pops started activities, and WidgetTest
 * reuses the static helpers.
 */
package com.pelmetix.girlonscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
	// Colours of the placeholder pictures in res/drawable-nodpi.
	static final int BATTERY_10 = Color.rgb( 255, 140, 140 );
	/**
	 * Sampled colours are compared exactly, so any change to those pictures breaks these
	 * constants.
	 */
	static final int BATTERY_100 = Color.rgb( 147, 248, 140 );
	/**
	 * DIGITS[d] is the colour of the glyph for digit d, so DIGITS[9] marks a drawn 9.
	 */
	static final int[] DIGITS = { Color.rgb( 0, 0, 0 ), Color.rgb( 0x80, 0, 0 ), Color.rgb( 0, 0x60, 0 ),
			Color.rgb( 0, 0, 0x80 ), Color.rgb( 0x60, 0x40, 0 ), Color.rgb( 0x50, 0, 0x60 ),
			Color.rgb( 0, 0x50, 0x50 ), Color.rgb( 0x40, 0x40, 0x40 ), Color.rgb( 0x30, 0x20, 0x10 ),
			Color.rgb( 0x10, 0x20, 0x30 ) };
	static final int PERCENT = Color.rgb( 0x20, 0x20, 0x20 );
	/**
	 * STORE_IDS[i] is the package suffix opened by STORE_BUTTONS[i], so both arrays must keep the
	 * same length and order.
	 */
	static final String[] STORE_IDS = { "cigarettew", "weedjointw", "bwidget", "marihuanaw", "beerw" };
	static final int[] STORE_BUTTONS = { R.id.button_cigarette, R.id.button_joint, R.id.button_battery,
			R.id.button_marihuana, R.id.button_beer };

	final Application app = RuntimeEnvironment.getApplication();

	static String text( MainActivity activity, int id )
	{
		return ( (TextView) activity.findViewById( id ) ).getText().toString();
	}

	/**
	 * Checks the seven values in the order level, temperature, voltage, plugged, status,
	 * technology, health.
	 */
	static void assertShows( MainActivity activity, String... values )
	{
		final int[] ids = { R.id.battery_level, R.id.battery_temperature, R.id.battery_voltage,
				R.id.battery_pluged, R.id.battery_status, R.id.battery_technology, R.id.battery_health };
		// Only values.length fields are checked, so fewer arguments check a leading subset in this
		// order.
		for( int i = 0; i < values.length; i++ )
			assertEquals( values[i], text( activity, ids[i] ) );
	}

	static Bitmap picture( ImageView view )
	{
		// The cast fails if the view holds another drawable type, and a null drawable gives a
		// NullPointerException.
		return ( (BitmapDrawable) view.getDrawable() ).getBitmap();
	}

	/**
	 * Checks the picture's colour at each x on the middle line of the glyph row (y 6..30 at the
	 * 100x160 size renderBattery loads the 200x320 placeholders at).
	 */
	static void assertGlyphs( Bitmap bitmap, int[] xs, int[] colours )
	{
		assertEquals( 100, bitmap.getWidth() );
		assertEquals( 160, bitmap.getHeight() );
		// Row 18 is the middle of 6..30, since (6 + 30) / 2 = 18.
		for( int i = 0; i < xs.length; i++ )
			assertEquals( "x=" + xs[i], colours[i], bitmap.getPixel( xs[i], 18 ) );
	}

	/**
	 * Sends a full sticky battery state; plugged 0 makes the plugged field read No, and overheat
	 * health reads Overheated.
	 */
	void sendBattery( int level, int scale, int temperature )
	{
		app.sendStickyBroadcast( new Intent( Intent.ACTION_BATTERY_CHANGED )
				.putExtra( BatteryManager.EXTRA_LEVEL, level )
				.putExtra( BatteryManager.EXTRA_SCALE, scale )
				.putExtra( BatteryManager.EXTRA_TEMPERATURE, temperature )
				.putExtra( BatteryManager.EXTRA_VOLTAGE, 4012 )
				.putExtra( BatteryManager.EXTRA_PLUGGED, 0 )
				.putExtra( BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING )
				.putExtra( BatteryManager.EXTRA_TECHNOLOGY, "Li-ion" )
				.putExtra( BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT ) );
	}

	static Intent fromWidget( int widgetSize )
	{
		// Carries the same two extras a widget tap does; WidgetTest checks that a real tap sets
		// EXTRA_BATTERY_TYPE to the size and EXTRA_BATTERY_FROM_HOME to true.
		return new Intent( RuntimeEnvironment.getApplication(), MainActivity.class )
				.putExtra( "EXTRA_BATTERY_TYPE", widgetSize )
				.putExtra( "EXTRA_BATTERY_FROM_HOME", true );
	}

	void setRatingCounter( int count, boolean rated )
	{
		// The counter and the flag live in BATTERYINFO_COMMON, apart from the per-size snapshots,
		// and commit() makes them visible before the activity is set up.
		app.getSharedPreferences( "BATTERYINFO_COMMON", 0 ).edit().putInt( "RAT_COUNTER", count )
				.putBoolean( "RATED", rated ).commit();
	}

	void installActivityFor( Intent intent )
	{
		final ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = "com.example.other";
		resolveInfo.activityInfo.name = "OtherActivity";
		// Registering a ResolveInfo makes the package manager resolve the intent, so code that
		// checks for a handler finds one.
		shadowOf( app.getPackageManager() ).addResolveInfoForIntent( intent, resolveInfo );
	}

	Uri nextStartedUri()
	{
		// Takes the next recorded started activity off the queue and throws a NullPointerException
		// if none was started.
		return shadowOf( app ).getNextStartedActivity().getData();
	}

	@Test
	public void launcherShowsLiveBattery()
	{
		sendBattery( 57, 60, 365 );
		final MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		// 57 of 60 is 95%; 365 tenths gives 36.5°C, and 36.5 × 9 / 5 + 32 = 97.7°F.
		assertShows( activity, "95%", "36.5\u00B0C / 97.7\u00B0F", "4012 mV", "No", "Charging", "Li-ion", "Overheated" );
		// 95 rounds up to the battery_100 picture, with 9, 5 and % centred in the percent box.
		assertGlyphs( picture( (ImageView) activity.findViewById( R.id.imageView_battery ) ),
				new int[] { 32, 40, 50, 62, 80 },
				new int[] { BATTERY_100, DIGITS[9], DIGITS[5], PERCENT, BATTERY_100 } );
	}

	@Test
	public void widgetTapShowsStoredSnapshotOnCreateAndOnNewIntent()
	{
		final BatteryInfo batteryInfo = new BatteryInfo();
		batteryInfo.level = 30;
		batteryInfo.scale = 100;
		batteryInfo.temperature = 250;
		batteryInfo.voltage = 3700;
		batteryInfo.plugged = BatteryManager.BATTERY_PLUGGED_AC;
		batteryInfo.status = BatteryManager.BATTERY_STATUS_FULL;
		batteryInfo.technology = "NiMH";
		batteryInfo.health = BatteryManager.BATTERY_HEALTH_DEAD;
		// No broadcast is sent in this test, so the values below come from this size 2 snapshot:
		// 250 tenths is 25°C, and 25 × 9 / 5 + 32 = 77°F.
		BatteryStore.saveBatteryInfo( app, batteryInfo, 2 );
		MainActivity activity = Robolectric.buildActivity( MainActivity.class, fromWidget( 2 ) ).setup().get();
		assertShows( activity, "30%", "25\u00B0C / 77\u00B0F", "3700 mV", "Yes", "Full", "NiMH", "Dead" );
		assertEquals( "Battery use", text( activity, R.id.button_main ) );

		batteryInfo.level = 7;
		BatteryStore.saveBatteryInfo( app, batteryInfo, 1 );
		// Built without a widget intent, the activity takes the launcher path, whose main button
		// reads Watch video.
		final ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
		assertEquals( "Watch video", text( controller.get(), R.id.button_main ) );
		// newIntent with size 1 swaps in that size's snapshot, level 7, and the widget button text
		// on the same activity instance.
		controller.newIntent( fromWidget( 1 ) );
		assertEquals( "7%", text( controller.get(), R.id.battery_level ) );
		assertEquals( "Battery use", text( controller.get(), R.id.button_main ) );
	}

	@Test
	public void mainButtonOpensBatteryUsageFromWidgetAndVideoFromLauncher()
	{
		// With a handler registered for the power usage summary action, the click starts it;
		// batteryUsageToastWhenNoUsageScreen covers the case without one.
		installActivityFor( new Intent( "android.intent.action.POWER_USAGE_SUMMARY" ) );
		Robolectric.buildActivity( MainActivity.class, fromWidget( 0 ) ).setup().get()
				.findViewById( R.id.button_main ).performClick();
		assertEquals( "android.intent.action.POWER_USAGE_SUMMARY",
				shadowOf( app ).getNextStartedActivity().getAction() );

		Robolectric.setupActivity( MainActivity.class ).findViewById( R.id.button_main ).performClick();
		assertEquals( "http://www.youtube.com/watch?v=6AeMyhj-5Jc", nextStartedUri().toString() );
	}

	@Test
	public void rateNowStoresRatedAndOpensStorePage()
	{
		// A counter of 3 with RATED false is enough for the prompt on the first resume.
		setRatingCounter( 3, false );
		Robolectric.setupActivity( MainActivity.class );
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// Runs any work the click queued on the main looper before the stored flag and the started
		// activity are checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( app.getSharedPreferences( "BATTERYINFO_COMMON", 0 ).getBoolean( "RATED", false ) );
		assertEquals( "market://details?id=com.pelmetix.girlonscreen", nextStartedUri().toString() );
	}

	@Test
	public void promotionButtonsOpenTheirStorePages()
	{
		final MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		for( int i = 0; i < STORE_BUTTONS.length; i++ )
		{
			activity.findViewById( STORE_BUTTONS[i] ).performClick();
			assertEquals( "market://details?id=com.example." + STORE_IDS[i], nextStartedUri().toString() );
		}
	}

	@Test
	public void storeLinksFallBackToWebPageWithoutMarketApp()
	{
		// With checkActivities on, starting an intent that nothing resolves fails. Only the web
		// URLs get handlers below, so every market link has to fall back to its web page.
		shadowOf( app ).checkActivities( true );
		installActivityFor( new Intent( Intent.ACTION_VIEW,
				Uri.parse( "http://play.google.com/store/apps/details?id=com.pelmetix.girlonscreen" ) ) );
		for( String id : STORE_IDS )
			installActivityFor( new Intent( Intent.ACTION_VIEW,
					Uri.parse( "http://play.google.com/store/apps/details?id=com.example." + id ) ) );
		// A counter of 6 also brings up the prompt, whose positive button then exercises the
		// rating link.
		setRatingCounter( 6, false );
		final MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "http://play.google.com/store/apps/details?id=com.pelmetix.girlonscreen",
				nextStartedUri().toString() );
		for( int i = 0; i < STORE_BUTTONS.length; i++ )
		{
			activity.findViewById( STORE_BUTTONS[i] ).performClick();
			assertEquals( "http://play.google.com/store/apps/details?id=com.example." + STORE_IDS[i],
					nextStartedUri().toString() );
		}
	}

	@Test
	public void batteryUsageToastWhenNoUsageScreen()
	{
		Robolectric.buildActivity( MainActivity.class, fromWidget( 0 ) ).setup().get()
				.findViewById( R.id.button_main ).performClick();
		// checkActivities is off here, so Robolectric would record any start; the null shows the
		// activity started nothing when no usage screen resolves.
		assertNull( shadowOf( app ).getNextStartedActivity() );
		assertEquals( app.getString( R.string.no_batt_usage ), ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void ratingPromptCountsResumesAndStopsOnceRated()
	{
		// Starting at 2, the first resume shows no prompt and the one after pause does. After the
		// negative button the counter reads 4, RATED is still false and nothing is started.
		setRatingCounter( 2, false );
		final ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );
		controller.pause().resume();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( dialog.isShowing() );
		dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( dialog.isShowing() );
		assertNull( shadowOf( app ).getNextStartedActivity() );
		assertFalse( app.getSharedPreferences( "BATTERYINFO_COMMON", 0 ).getBoolean( "RATED", false ) );
		assertEquals( 4, app.getSharedPreferences( "BATTERYINFO_COMMON", 0 ).getInt( "RAT_COUNTER", 0 ) );

		// reset clears the remembered dialog, so the null check below sees only what the next
		// activity shows.
		ShadowAlertDialog.reset();
		// Once RATED is true, even a counter of 9 brings no prompt.
		setRatingCounter( 9, true );
		Robolectric.setupActivity( MainActivity.class );
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );
	}

	@Test
	public void percentGlyphsForOneDigitZeroAndHundred()
	{
		sendBattery( 0, 100, 350 );
		final MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		final ImageView image = (ImageView) activity.findViewById( R.id.imageView_battery );
		// Level 0 shows 0% but draws 1% on battery_10.
		assertEquals( "0%", text( activity, R.id.battery_level ) );
		// One digit and the percent sign sit around x 45 and 57, with the battery picture on both
		// sides.
		assertGlyphs( picture( image ), new int[] { 35, 45, 57, 70 },
				new int[] { BATTERY_10, DIGITS[1], PERCENT, BATTERY_10 } );
		sendBattery( 100, 100, 350 );
		// The activity stays live, so idling delivers the new sticky broadcast to it and the same
		// ImageView is redrawn.
		shadowOf( Looper.getMainLooper() ).idle();
		// 100 needs three digits, so the glyphs start further left at x 35, and the battery_100
		// picture shows at the right.
		assertGlyphs( picture( image ), new int[] { 35, 45, 55, 67, 80 },
				new int[] { DIGITS[1], DIGITS[0], DIGITS[0], PERCENT, BATTERY_100 } );
	}

	@Test
	public void statusHealthAndTemperatureTexts()
	{
		final Resources resources = app.getResources();
		assertEquals( "Charging", BatteryService.statusText( resources, BatteryManager.BATTERY_STATUS_CHARGING ) );
		// DISCHARGING, NOT_CHARGING and UNKNOWN all map to the same Not charging text.
		assertEquals( "Not charging", BatteryService.statusText( resources, BatteryManager.BATTERY_STATUS_DISCHARGING ) );
		assertEquals( "Not charging", BatteryService.statusText( resources, BatteryManager.BATTERY_STATUS_NOT_CHARGING ) );
		assertEquals( "Full", BatteryService.statusText( resources, BatteryManager.BATTERY_STATUS_FULL ) );
		assertEquals( "Not charging", BatteryService.statusText( resources, BatteryManager.BATTERY_STATUS_UNKNOWN ) );
		assertEquals( "Good", BatteryService.healthText( resources, BatteryManager.BATTERY_HEALTH_GOOD ) );
		assertEquals( "Dead", BatteryService.healthText( resources, BatteryManager.BATTERY_HEALTH_DEAD ) );
		assertEquals( "Overheated", BatteryService.healthText( resources, BatteryManager.BATTERY_HEALTH_OVERHEAT ) );
		assertEquals( "Over voltage", BatteryService.healthText( resources, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ) );
		// A health value with no text of its own, such as COLD, falls back to Unknown.
		assertEquals( "Unknown", BatteryService.healthText( resources, BatteryManager.BATTERY_HEALTH_COLD ) );
		assertEquals( "36.5\u00B0C", BatteryService.formatTemperature( 365, "C" ) );
		// Whole degrees print without a decimal: 350 tenths gives 35°C, while 365 gives 36.5°C.
		assertEquals( "35\u00B0C", BatteryService.formatTemperature( 350, "C" ) );
	}
}
