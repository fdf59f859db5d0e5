/*
 * Binds the small widget, size 0, to BatteryServiceSmall, which onUpdate starts.
 */
package com.pelmetix.girlonscreen;

public class WidgetProviderSmall extends WidgetProvider
{
	@Override
	public final int getWidgetSize()
	{
		return 0;
	}
	
	@Override
	public final Class<? extends BatteryService> getServiceClass()
	{
		return BatteryServiceSmall.class;
	}
}
