/*
 * Drives the whole app once under Robolectric and records what it shows as printed text and PNG
 * files. The battery broadcast is sticky and goes out first, so that MainActivity and the widget
 * services can pick it up when they start. Level 57 of scale 60 shows as 95%.
 */
package com.pelmetix.girlonscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: Robolectric hosts the app, and this class does the system's part. It sends a battery
 * state, launches MainActivity as the launcher does, places one widget of each size, and prints
 * what they show. Run it with the README's start command.
 */
@RunWith( RobolectricTestRunner.class )
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast( new Intent( Intent.ACTION_BATTERY_CHANGED )
				.putExtra( BatteryManager.EXTRA_LEVEL, 57 )
				.putExtra( BatteryManager.EXTRA_SCALE, 60 )
				.putExtra( BatteryManager.EXTRA_TEMPERATURE, 365 )
				.putExtra( BatteryManager.EXTRA_VOLTAGE, 4012 )
				.putExtra( BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB )
				.putExtra( BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING )
				.putExtra( BatteryManager.EXTRA_TECHNOLOGY, "Li-ion" )
				.putExtra( BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD ) );

		// setup() runs the activity through create, start and resume, so its views are filled
		// before they are read below.
		final MainActivity activity = Robolectric.buildActivity( MainActivity.class,
				new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ) ).setup().get();
		// The path is relative to the working directory, and mkdirs creates it if needed.
		final File out = new File( "target/start" );
		out.mkdirs();
		System.out.println( "MainActivity shows:" );
		for( int id : new int[] { R.id.battery_level, R.id.battery_temperature, R.id.battery_voltage,
				R.id.battery_pluged, R.id.battery_status, R.id.battery_technology, R.id.battery_health } )
			System.out.println( "  " + app.getResources().getResourceEntryName( id ) + ": "
					+ ( (TextView) activity.findViewById( id ) ).getText() );
		print( "  battery picture", (ImageView) activity.findViewById( R.id.imageView_battery ), new File( out, "main.png" ) );

		// The home screen places one widget of each size; the system creates the services that
		// the providers start.
		final ShadowAppWidgetManager widgets = shadowOf( AppWidgetManager.getInstance( app ) );
		for( Class<? extends WidgetProvider> provider : List.of( WidgetProviderSmall.class,
				WidgetProviderMedium.class, WidgetProviderBig.class, WidgetProviderExtraBig.class ) )
		{
			// createWidget calls the provider's onUpdate, which starts the service for its size;
			// getNextStartedService then takes that recorded intent off the queue.
			final int widgetId = widgets.createWidget( provider, R.layout.widget_layout );
			final Intent started = shadowOf( app ).getNextStartedService();
			// Robolectric only records started services, so the class named in the intent is
			// built, created and given one start command here, with flags 0 and start id 1.
			Robolectric.buildService( Class.forName( started.getComponent().getClassName() )
					.asSubclass( BatteryService.class ), started ).create().startCommand( 0, 1 );
			// Idling the main looper runs queued work, such as broadcast delivery, before the
			// widget's picture is read.
			shadowOf( Looper.getMainLooper() ).idle();
			print( "  " + provider.getSimpleName(),
					(ImageView) widgets.getViewFor( widgetId ).findViewById( R.id.imageView_battery ),
					new File( out, provider.getSimpleName() + ".png" ) );
		}
	}

	/**
	 * Fails with a ClassCastException if the view holds a drawable other than a BitmapDrawable;
	 * PNG is lossless, so the quality of 100 has no effect.
	 */
	private static void print( String name, ImageView view, File file ) throws Exception
	{
		final Bitmap bitmap = ( (BitmapDrawable) view.getDrawable() ).getBitmap();
		try( FileOutputStream stream = new FileOutputStream( file ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );
		}
		System.out.println( name + ": " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + file );
	}
}
