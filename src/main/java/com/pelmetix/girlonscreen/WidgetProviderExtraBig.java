/*
 * Binds the extra big widget, size 3, to BatteryServiceExtraBig, which onUpdate starts.
 */
package com.pelmetix.girlonscreen;

public class WidgetProviderExtraBig extends WidgetProvider
{
	@Override
	public final int getWidgetSize()
	{
		return 3;
	}
	
	@Override
	public final Class<? extends BatteryService> getServiceClass()
	{
		return BatteryServiceExtraBig.class;
	}
}
