package com.pelmetix.girlonscreen;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Each subclass is the provider of one widget size (0 small, 1 medium, 2 big, 3 extra big), like
 * the BatteryService subclasses.
 */
public abstract class WidgetProvider extends AppWidgetProvider
{
	public abstract int getWidgetSize();
	
	public abstract Class<? extends BatteryService> getServiceClass();
	
	@Override
	public void onUpdate(
			Context context,
			AppWidgetManager appWidgetManager,
			int[] appWidgetIds )
	{
		// Nothing else starts the service that keeps this size current; until its first
		// broadcast the widgets show the stored snapshot.
		context.startService( new Intent( context, getServiceClass() ) );
		BatteryService.updateWidgets(
				context,
				BatteryStore.loadBatteryInfo( context, getWidgetSize() ),
				getWidgetSize(),
				true );
	}
}
