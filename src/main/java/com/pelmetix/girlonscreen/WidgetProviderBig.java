/*
 * Binds the big widget, size 2, to BatteryServiceBig, which onUpdate starts.
 */
package com.pelmetix.girlonscreen;

public class WidgetProviderBig extends WidgetProvider
{
	@Override
	public final int getWidgetSize()
	{
		return 2;
	}
	
	@Override
	public final Class<? extends BatteryService> getServiceClass()
	{
		return BatteryServiceBig.class;
	}
}
