/*
 * Keeps the home-screen widgets of one size in step with the battery and draws the battery picture
 * with its percent digits. Each subclass supplies a size index from 0 to 3. The service registers
 * for battery-changed broadcasts, redraws through updateWidgets when level or status differs from
 * the stored snapshot, then stores the new reading. renderBattery picks a battery drawable rounded
 * up to a tens step, decodes it with options computed once into static fields shared by all
 * callers, and overlays digit drawables centred in a fixed box. The text helpers are also used by
 * MainActivity.
 */
package com.pelmetix.girlonscreen;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

public abstract class BatteryService extends Service
{
	/**
	 * Pixel size of the first battery drawable measured. Later renders divide the decoded size by
	 * these to get the ratios applied to the offsets and the digit height.
	 */
	static int sourceWidth;
	static int sourceHeight;
	static BitmapFactory.Options decodeOptions;
	
	// pierwsza wartosc dla obrazkow o szerokosci < 400, druga dla wiekszych
	private static final int[] percentYOffsets = {13, 27};
	private static final int[] percentXOffsets ={60, 98};
	private static final int[] percentWidths = {93, 159};
	/**
	 * Values are in source-image pixels; renderBattery multiplies them by the width or height
	 * ratio of the decoded bitmap.
	 */
	private static final int[] digitHeights = {50, 80};
	
	private static Paint bitmapPaint = new Paint();
	/**
	 * Static, so the measuring in renderBattery runs once per process for all services and the
	 * activity together.
	 */
	static boolean initialized = false;
	private static int[] levelSteps = { 10, 20, 30, 40, 50, 60, 70, 80, 90,100 };
	
	BroadcastReceiver batteryReceiver = null;
	
	/**
	 * Size index 0 to 3; it picks the provider class, the stored-snapshot slot and the click
	 * request code.
	 */
	public abstract int getWidgetSize();
	
	@Override
	public void onCreate()
	{
		batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public final void onReceive(
					final Context context,
					final Intent intent)
			{
				final BatteryInfo batteryInfo = new BatteryInfo();
				
				batteryInfo.level = intent.getIntExtra(
						BatteryManager.EXTRA_LEVEL,
						100);
				batteryInfo.scale = intent.getIntExtra(
						BatteryManager.EXTRA_SCALE,
						100);
				batteryInfo.health = intent.getIntExtra(
						BatteryManager.EXTRA_HEALTH,
						BatteryManager.BATTERY_HEALTH_GOOD);
				batteryInfo.plugged = intent.getIntExtra(
						BatteryManager.EXTRA_PLUGGED,
						BatteryManager.BATTERY_PLUGGED_AC);
				batteryInfo.status = intent.getIntExtra(
						BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_DISCHARGING);
				batteryInfo.technology = intent.getStringExtra(
						BatteryManager.EXTRA_TECHNOLOGY );
				batteryInfo.temperature = intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE,
						35);
				batteryInfo.voltage = intent.getIntExtra(
						BatteryManager.EXTRA_VOLTAGE,
						3865);
				
				// Must run before saveBatteryInfo. updateWidgets compares against the stored
				// snapshot, so saving first would make level and status always match and skip
				// every redraw.
				BatteryService.updateWidgets(context, batteryInfo,
						getWidgetSize(),false);
				
				BatteryStore.saveBatteryInfo(
						context,
						batteryInfo,
						getWidgetSize());
			}
		};
		
		final IntentFilter batteryFilter =
				new IntentFilter( Intent.ACTION_BATTERY_CHANGED) ;
		// The battery broadcast is sticky, so registering delivers the current state at once and
		// the widgets are drawn right after the service starts.
		registerReceiver( batteryReceiver,batteryFilter );
	}
	
	@Override
	public void onDestroy()
	{
		unregisterReceiver( batteryReceiver );
		
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed, so battery
		// updates resume without a new start call.
		return START_STICKY;
	}
	
	/**
	 * forceUpdate redraws even when level and status match the stored snapshot.
	 */
	public static void updateWidgets(
			Context c,
			BatteryInfo batteryInfoNew,
			int widgetSize,
			boolean forceUpdate)
	{
		final BatteryInfo batteryInfoOld =
				BatteryStore.loadBatteryInfo(
						c,
						widgetSize );
		
		// zmienil sie level baterii lub ladowanie
		if( batteryInfoOld.level == batteryInfoNew.level &&
				batteryInfoOld.status == batteryInfoNew.status &&
				! forceUpdate )
			return;
		
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( c );
		
		Class<?> widgetProviderClass =null;
		// Sizes 0 to 3 map to the four provider classes; any other value leaves the class and the
		// component name null.
		switch(widgetSize)
		{
			case 0:
				widgetProviderClass = WidgetProviderSmall.class;
				break;
			case 1:
				widgetProviderClass = WidgetProviderMedium.class;
				break;
			case 2:
				widgetProviderClass = WidgetProviderBig.class;
				break;
			case 3:
				widgetProviderClass = WidgetProviderExtraBig.class;
				break;
		}
		
		ComponentName componentName = widgetProviderClass == null ? null : new ComponentName(
				c,
				widgetProviderClass );
		
		// po kliknieciu w widget wlacz activity
		final Intent mainActivityIntentObj = new Intent(
				c,
				MainActivity.class );
		mainActivityIntentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// These extras tell MainActivity to show the stored snapshot for this size instead of
		// waiting for live data; see showBatteryFromIntent.
		mainActivityIntentObj.putExtra(
				"EXTRA_BATTERY_TYPE",
				widgetSize );
		mainActivityIntentObj.putExtra(
				"EXTRA_BATTERY_FROM_HOME",
				true);
		// The request code is the size index, so each size gets its own PendingIntent. With a
		// shared code and flags 0, the system would hand back the first one with its old extras.
		final PendingIntent pendingIntentObj = PendingIntent.getActivity(c, widgetSize, mainActivityIntentObj, 0);
		
		// percentOf truncates, e.g. level 45 of scale 100 gives 45. Below, 0% is drawn as 1%.
		int percent = percentOf( batteryInfoNew.level,
				batteryInfoNew.scale );
		
		// nie ma co rysowac na 0%
		if(percent == 0)
			percent = 1;
		
		final Bitmap nextBitmap = renderBattery(c,
				percent );
		
		// pobierz listę komponentów
		for (int appWidgetId : appWidgetManager.getAppWidgetIds(componentName))
		{
			final RemoteViews views = new RemoteViews(
					c.getPackageName(),
					R.layout.widget_layout);
			views.setOnClickPendingIntent(R.id.widgetMainView,pendingIntentObj);
			views.setImageViewBitmap(R.id.imageView_battery, nextBitmap);
			appWidgetManager.updateAppWidget(
					appWidgetId,
					views);
		}
		
		
	}
	
	/**
	 * Returns a mutable ARGB_8888 copy of the battery drawable for the rounded-up level, with the
	 * percent drawn over it as digit images; the copy is needed because Canvas only draws into a
	 * mutable bitmap. The first call in the process also fixes the source size and decode options
	 * for all later calls.
	 */
	public static Bitmap renderBattery(
			final Context c,
			final int percent)
	{
		final Resources resources = c.getResources();
		
		// wczytaj domyslna baterie
		if( ! initialized )
		{
			initialized = true;
			
			// pobierz wymiar ekranu
			final int deviceW = BitmapUtils.getScreenWidth( c );
			final int deviceH = BitmapUtils.getScreenHeight( c );
			
			// Measures the drawable for the first percent rendered. Later levels reuse this size,
			// so all battery drawables are taken to share one size.
			final int bmpRes = resources.getIdentifier(
					"battery_"
							+ roundToLevel(percent),
							"drawable",
							c.getPackageName() );
			
			// pobierz wymiary rysunku
			BitmapFactory.Options bmpOptionsJustMeasure = new BitmapFactory.Options();
			bmpOptionsJustMeasure.inJustDecodeBounds = true;
			BitmapFactory.decodeResource( resources,bmpRes,bmpOptionsJustMeasure );
			sourceWidth = bmpOptionsJustMeasure.outWidth;
			sourceHeight = bmpOptionsJustMeasure.outHeight;
			
			decodeOptions = new BitmapFactory.Options();
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				decodeOptions.inSampleSize = 1;
			else
				decodeOptions.inSampleSize = 2;
			
			// Compares against the integer half of the shorter screen side. Example: a shorter
			// side of 720 gives 360. A 1200-pixel-wide source gives round(3.33) = 3, while an
			// 800-pixel source gives round(2.22) = 2; the max keeps the factor at 2 or more in
			// this branch. Smaller sources keep the default chosen above.
			if( deviceW < deviceH )
			{
				// nie moze nigdy byc skalowane z powiekszeniem
				if(sourceWidth > (deviceW / 2))
				{
					// oblicz rozmiar zdjecia do zaladowania
					decodeOptions.inSampleSize =
							Math.max(
									Math.round(
											((float)sourceWidth) / (deviceW/2) ),
											2 );
				}
			}
			else
			{
				// nie moze nigdy byc skalowane z powiekszeniem
				if(sourceWidth > (deviceH / 2) )
				{
					// oblicz rozmiar zdjecia do zaladowania
					decodeOptions.inSampleSize =
							Math.max(
									Math.round(
											((float)sourceWidth) / (deviceH/2) ),
											2 );
				}
			}
			
			// Turns off density scaling, so the decoded size is exactly the source size over
			// inSampleSize.
			decodeOptions.inScaled = false;
		}
		
		int bmpRes = resources.getIdentifier(
				"battery_" + roundToLevel(percent),
				"drawable",
				c.getPackageName() );
		
		// wczytaj scaled
		final Bitmap resizedBitmap = BitmapFactory.decodeResource(resources,bmpRes,decodeOptions);
		
		// na skalowanej rysuje procenty
		final Bitmap nextBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888,true);
		
		/*--------------- rysuje cyferki */
		
		// szacowana wysokosc cyferek
		final float hRatio = ((float)nextBitmap.getHeight()) / sourceHeight;
		// Digit height in source pixels times the height ratio. Example: a source 400 or more
		// pixels wide, sampled by 2, gives a ratio of about 0.5 and 80 * 0.5 = 40.
		final int digitH = (int) (digitHeights[sourceWidth < 400 ? 0 : 1]* hRatio);
		
		/*-----------------rysuje procent--------------------*/
		// bitmapy do przerysowania
		final Bitmap[] digitBitmaps = new Bitmap[4];
		// Slots fill in order with one to three digits, then the percent sign, so 100% uses all
		// four.
		int nextDigit = 0;
		
		// pobierz 10^ kolejnych cyfr
		if(percent < 10)
		{
			final int drR = resources.getIdentifier(
					"digits_"
							+ percent ,
							"drawable",
							c.getPackageName() );
			
			// rescale na wysokosc tekstu
			digitBitmaps[nextDigit] = 
					BitmapUtils.decodeScaledBitmap(
							resources,
							drR,
							-1,
							digitH );
			nextDigit = 1;
		}
		else
			if(percent < 100)
			{
				final int tensRes = resources.getIdentifier(
						"digits_"
								+ (percent / 10) ,
								"drawable",
								c.getPackageName() );
				
				// rescale na wysokosc tekstu
				digitBitmaps[nextDigit] = 
						BitmapUtils.decodeScaledBitmap(
								resources,
								tensRes,
								-1,
								digitH );
				nextDigit = 1;
				
				final int unitsRes = resources.getIdentifier(
						"digits_"
								+ (percent % 10) ,
								"drawable",
								c.getPackageName() );
				
				// rescale na wysokosc tekstu
				digitBitmaps[nextDigit] = 
						BitmapUtils.decodeScaledBitmap(
								resources,
								unitsRes,
								-1,
								digitH );
				nextDigit = 2;
			}
			else
			{
				// Any percent of 100 or more is drawn as 100: digits_1, then digits_0 twice.
				int drR = resources.getIdentifier(
						"digits_1" ,
						"drawable",
						c.getPackageName() );
				
				// rescale
				digitBitmaps[nextDigit] = 
						BitmapUtils.decodeScaledBitmap(
								resources,
								drR,
								-1,
								digitH );
				nextDigit = 1;
				
				drR = resources.getIdentifier(
						"digits_0" ,
						"drawable",
						c.getPackageName() );
				
				// rescale
				digitBitmaps[nextDigit] = 
						BitmapUtils.decodeScaledBitmap(
								resources,
								drR,
								-1,
								digitH );
				nextDigit = 2;
				
				digitBitmaps[nextDigit] = 
						BitmapUtils.decodeScaledBitmap(
								resources,
								drR,
								-1,
								digitH );
				nextDigit = 3;
			}
		
		// znak procentu
		final int drR = resources.getIdentifier(
				"percent" ,
				"drawable",
				c.getPackageName() );
		
		// rescale na wysokosc tekstu
		digitBitmaps[nextDigit] = 
				BitmapUtils.decodeScaledBitmap(
						resources,
						drR,
						-1,
						digitH );
		
		// oblicz szerokosc procentu
		int pWidth = 0;
		for(int i=0;i<digitBitmaps.length;i++)
			if(digitBitmaps[i] != null)
				pWidth += digitBitmaps[i].getWidth();
		
		final float wRatio = ((float)nextBitmap.getWidth()) / sourceWidth;
		
		final int percentX = (int) (percentXOffsets[sourceWidth < 400 ? 0 : 1] * wRatio);
		final int percentW = (int) (percentWidths[sourceWidth < 400 ? 0 : 1]* wRatio);
		final int percentY = (int) (percentYOffsets[sourceWidth < 400 ? 0 : 1]* hRatio);
		
		int drawOn = percentX;
		
		// wysrodkumj procent w obreble
		int widthDiff = percentW - pWidth;
		// Centres the digits in the box. Example with ratio 1 and a small source: x 60, box 93,
		// digits 70 wide gives 60 + 23/2 = 71. Digits wider than the box give a negative shift to
		// the left.
		drawOn += ( widthDiff / 2);
		
		final Canvas newCanvas = new Canvas( nextBitmap );
		// rysuj
		for(int i=0;i<digitBitmaps.length;i++)
			if(digitBitmaps[i] != null)
			{
				newCanvas.drawBitmap(
						digitBitmaps[i],
						drawOn,
						percentY,
						bitmapPaint);
				drawOn += digitBitmaps[i].getWidth();
			}
		
		return nextBitmap;
	}
	
	/**
	 * Returns the first step at or above the percent: 1 gives 10, 45 gives 50, 100 gives 100, and
	 * anything above 100 also gives 100.
	 */
	private static int roundToLevel(int percent)
	{
		for(int i=0;i<levelSteps.length;i++)
		{
			if(percent <= levelSteps[i] )
			{
				return levelSteps[i];
			}
		}
		
		return levelSteps[levelSteps.length-1];
	}
	
	public final static int percentOf(
			int level,
			int max )
	{
		return (int) ( ( (float) level / max ) * 100 );
	}
	
	// temperatura podana w dziesiatych czesciach stopnia
	public final static String formatTemperature(
			int temperature,
			String postfix )
	{
		// Splits off the tenths: 365 gives 36.5 and 350 gives 35, then the degree sign and postfix
		// are appended.
		final int degrees = temperature / 10;
		final int tenths = temperature % 10;
		return ( tenths == 0 ? String.valueOf( degrees ) : degrees + "." + tenths )
				+ "\u00B0" + postfix;
	}
	
	public final static String toFahrenheitText( int temperature )
	{
		// Converts tenths Celsius to tenths Fahrenheit (C * 1.8 + 320), e.g. 350 gives 630 + 320 =
		// 950, shown as 95°F.
		return formatTemperature(
				(int) ( temperature * 1.8f + 32.0f * 10 ),
				"F" );
	}
	
	public final static String statusText(
			Resources resources,
			int status )
	{
		// Discharging, not charging and any unknown status share the not-charging text.
		switch( status )
		{
		case BatteryManager.BATTERY_STATUS_CHARGING:
			return (resources.getString(R.string.batstatus_charging) );
			
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			return (resources.getString(R.string.batstatus_notcharging) );
			
		case BatteryManager.BATTERY_STATUS_FULL:
			return (resources.getString(R.string.batstatus_full) );
			
		default:
			return(resources.getString(R.string.batstatus_notcharging) );
		}
	}
	
	public final static String healthText(
			Resources resources,
			int health )
	{
		switch( health )
		{
		case BatteryManager.BATTERY_HEALTH_GOOD:
			return(resources.getString(R.string.bathealth_good) );

		case BatteryManager.BATTERY_HEALTH_DEAD:
			return(resources.getString(R.string.bathealth_dead) );

		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			return(resources.getString(R.string.bathealth_overvheated) );

		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			return(resources.getString(R.string.bathealth_overvoltage) );

		default:
			return(resources.getString(R.string.bathealth_overvunknown) );
		}
	}
}
