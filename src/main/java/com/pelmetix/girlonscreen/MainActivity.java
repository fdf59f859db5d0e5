/*
 * Shows battery level, temperature, voltage, plug state, status, technology and health with a
 * rendered battery picture. Values come from a live receiver for the battery-changed broadcast,
 * registered in onResume and removed in onPause. When a widget click opened the activity, they
 * come instead from the snapshot the matching service stored. A preference counter bumped on each
 * resume drives a rating prompt, and the ad SDK receives lifecycle callbacks. The remaining click
 * handlers open store pages or other screens.
 */
package com.pelmetix.girlonscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class MainActivity extends Activity
{
	TextView levelText;
	TextView temperatureText;
	TextView voltageText;
	TextView pluggedText;
	TextView statusText;
	TextView technologyText;
	TextView healthText;
	ImageView batteryImage;
	Resources resources;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so live updates run
	 * only while the activity is resumed.
	 */
	BroadcastReceiver batteryReceiver = null;

	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Set by showBatteryFromIntent when a widget opened the activity; it decides what the main
	 * button does.
	 */
	boolean fromHome = false;

	@Override
	protected void onPause()
	{
		if(batteryReceiver != null)
			unregisterReceiver(batteryReceiver);
		super.onPause();

		startAppAd.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter batteryFilter =
				new IntentFilter( Intent.ACTION_BATTERY_CHANGED) ;
		// The battery broadcast is sticky, so the receiver fires right after registering and
		// overwrites any snapshot values with live ones.
		registerReceiver( batteryReceiver,batteryFilter );

		startAppAd.onResume();

		int rateCounter = getSharedPreferences("BATTERYINFO_COMMON", MODE_PRIVATE).getInt("RAT_COUNTER",0);
		// The counter is read before it is incremented, so resumes one to three read 0, 1 and 2.
		// The prompt first appears on the fourth resume, then on every third one after that, until
		// RATED is set.
		if(rateCounter > 1 && rateCounter % 3 == 0)
			if(getSharedPreferences("BATTERYINFO_COMMON", MODE_PRIVATE).getBoolean("RATED",false) == false)
				showDialog(0);

		// The count lives in private preferences and keeps rising even after rating.
		++rateCounter;
		SharedPreferences.Editor editor = getSharedPreferences("BATTERYINFO_COMMON", MODE_PRIVATE).edit();
		editor.putInt("RAT_COUNTER", rateCounter);
		editor.commit();
	}
	/**
	 * Builds the rating prompt for id 0. The activity caches managed dialogs, so this runs once
	 * per dialog id.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id)
		{
		case 0:
            // Not cancelable, so only the two buttons close it. The later button just dismisses,
            // so the counter brings the prompt back.
            builder.setMessage(R.string.rate)
					.setTitle(R.string.RateTitle)
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferences.Editor editor = getSharedPreferences("BATTERYINFO_COMMON", MODE_PRIVATE).edit();
							// RATED is saved before the store opens, so the prompt stops even if
							// the store cannot be opened.
							editor.putBoolean("RATED", true);
							editor.commit();
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName() ));
							intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
							// When no app handles the market scheme, startActivity throws and the
							// store's web page opens instead.
							try
							{
								startActivity(intent);
							}
							catch(Exception e)
							{
								Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
								urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(urlIntent);
							}
						}
					})
					.setNegativeButton(R.string.rate_later, null);
			break;
		}
		
		return builder.create();
	}
	
	@Override
	public void onBackPressed() {

		// Lets the ad SDK act on the back press before normal handling.
		startAppAd.onBackPressed();

		super.onBackPressed();
	}

	@Override
	public void onNewIntent( Intent intent )
	{
		// Shows the snapshot carried by a newly delivered intent without recreating the activity.
		showBatteryFromIntent(intent);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// The ad SDK is initialised and its splash requested before the layout is set.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
				new SplashConfig()
				.setTheme(SplashConfig.Theme.DEEP_BLUE)
				.setAppName(getResources().getString(R.string.app_name))
				.setLogo(R.drawable.startapp_logo)
		);
		

		setContentView( R.layout.activity_main );
		resources = this.getResources();

		levelText = (TextView) findViewById(R.id.battery_level );
		temperatureText = (TextView) findViewById(R.id.battery_temperature );
		voltageText = (TextView) findViewById(R.id.battery_voltage );
		pluggedText = (TextView) findViewById(R.id.battery_pluged );
		statusText = (TextView) findViewById(R.id.battery_status );
		technologyText = (TextView) findViewById(R.id.battery_technology );
		healthText = (TextView) findViewById(R.id.battery_health);
		batteryImage = (ImageView) findViewById(R.id.imageView_battery);

		// Must follow the findViewById calls, since it writes to the views found above.
		showBatteryFromIntent(getIntent());

		// Reads the same extras and defaults as the service's receiver but writes them straight to
		// the views; 0% is drawn as 1%, as on the widget.
		batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public  final void onReceive( Context context, Intent intent )
			{
				final int batteryLevel = intent.getIntExtra(
						BatteryManager.EXTRA_LEVEL,
						100);
				final int scale = intent.getIntExtra(
						BatteryManager.EXTRA_SCALE,
						100);
				final int percent = BatteryService.percentOf(
						batteryLevel,
						scale );
				levelText.setText( percent + "%" );

				final int temperature = intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE,
						35 );
				temperatureText.setText(
						BatteryService.formatTemperature(
								temperature,
								"C" ) + " / " + BatteryService.toFahrenheitText(temperature ) );

				voltageText.setText( intent.getIntExtra(
						BatteryManager.EXTRA_VOLTAGE,
						3865 ) + " mV" );
				// Any plugged value other than 0 counts as plugged in.
				pluggedText.setText( getResources().getString(
						intent.getIntExtra(
								BatteryManager.EXTRA_PLUGGED,
								BatteryManager.BATTERY_PLUGGED_AC ) == 0
								? R.string.bi_pluged_no: R.string.bi_pluged_yes) );

				final int status = intent.getIntExtra(
						BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_DISCHARGING );

				statusText.setText( BatteryService.statusText(
						resources,
						status ) );
				technologyText.setText( intent.getStringExtra( BatteryManager.EXTRA_TECHNOLOGY ) );
				healthText.setText( BatteryService.healthText(
						resources,
						intent.getIntExtra(
								BatteryManager.EXTRA_HEALTH,
								BatteryManager.BATTERY_HEALTH_GOOD ) ) );

				Bitmap bitObj = BatteryService.renderBattery(
						context,
						percent == 0 ? 1: percent );
				batteryImage.setImageBitmap( bitObj );
			}
		};
	}

	/**
	 * Fills the views from the stored snapshot for the widget size in the extras, but only when
	 * the intent marks a widget launch. With no extras or no such flag, the views wait for the
	 * live receiver.
	 */
	private void showBatteryFromIntent( Intent intent )
	{
		final Bundle extras = intent.getExtras();
		if( extras == null )
			return;

		fromHome = extras.getBoolean(
				"EXTRA_BATTERY_FROM_HOME",
				false );
		if( fromHome )
		{
			final BatteryInfo batteryInfo = BatteryStore.loadBatteryInfo(
					MainActivity.this,
					extras.getInt("EXTRA_BATTERY_TYPE") );
			final int percent = BatteryService.percentOf(
					batteryInfo.level,
					batteryInfo.scale );

			levelText.setText( percent + "%" );

			temperatureText.setText(
					BatteryService.formatTemperature(
							batteryInfo.temperature ,
							"C" ) + " / " + BatteryService.toFahrenheitText(batteryInfo.temperature ) );

			voltageText.setText( batteryInfo.voltage + " mV" );
			pluggedText.setText( getResources().getString(
					batteryInfo.plugged == 0
							? R.string.bi_pluged_no: R.string.bi_pluged_yes) );

			statusText.setText( BatteryService.statusText(
					resources,
					batteryInfo.status ) );
			technologyText.setText( batteryInfo.technology );
			healthText.setText( BatteryService.healthText(
					resources,
					batteryInfo.health ) );
			Bitmap bitObj = BatteryService.renderBattery(
					MainActivity.this,
					percent == 0 ? 1: percent );
			batteryImage.setImageBitmap( bitObj );
			((Button) findViewById(R.id.button_main)).setText(R.string.battery_use);
		}

	}

/**
 * After a widget launch, opens the system battery usage screen, or shows a toast when no activity
 * handles it; otherwise opens a fixed web address.
 */
public void onClick_BatteryUse(View v)
{
	if(fromHome)
	{
	Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		
	// resolveActivity guards startActivity, which would throw when nothing handles the action.
	if( getPackageManager().resolveActivity(intent, 0) != null )
	{
		intent.setFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
		startActivity( intent );
	}
	else
	{
		Toast.makeText(this,R.string.no_batt_usage,Toast.LENGTH_SHORT).show();
	}
	}
	else
	{
		Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=6AeMyhj-5Jc"));
		urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(urlIntent);
	}
}

	/**
	 * Opens another app's listing in the store app, falling back to its web page when the market
	 * scheme has no handler; the next three handlers do the same for other packages.
	 */
	public void onClick_Cigarette(View v)
	{

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.cigarettew"));
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }
        catch(Exception e)
        {
            Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.cigarettew"));
            urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(urlIntent);
        }
	}

    public void onClick_Joint(View v)
    {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.weedjointw"));
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }
        catch(Exception e)
        {
            Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.weedjointw"));
            urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(urlIntent);
        }
    }

	public void onClick_Battery(View v)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.bwidget"));
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivity(intent);
		}
		catch(Exception e)
		{
			Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.bwidget"));
			urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(urlIntent);
		}
	}

	public void onClick_Marihuana(View v)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.marihuanaw"));
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivity(intent);
		}
		catch(Exception e)
		{
			Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.marihuanaw"));
			urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(urlIntent);
		}
	}

	public void onClick_Beer(View v)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.beerw"));
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivity(intent);
		}
		catch(Exception e)
		{
			Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.beerw"));
			urlIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(urlIntent);
		}
	}

}
