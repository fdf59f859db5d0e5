/*
 * Binds the medium widget, size 1, to BatteryServiceMedium, which onUpdate starts.
 */
package com.pelmetix.girlonscreen;

public class WidgetProviderMedium extends WidgetProvider
{
	@Override
	public final int getWidgetSize()
	{
		return 1;
	}
	
	@Override
	public final Class<? extends BatteryService> getServiceClass()
	{
		return BatteryServiceMedium.class;
	}
}
