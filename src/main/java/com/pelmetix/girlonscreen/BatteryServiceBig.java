/*
 * Battery service for the big widget: size index 2, which updateWidgets maps to WidgetProviderBig.
 */
package com.pelmetix.girlonscreen;

public class BatteryServiceBig extends BatteryService
{
	@Override
	public final int getWidgetSize()
	{
		return 2;
	}
}
