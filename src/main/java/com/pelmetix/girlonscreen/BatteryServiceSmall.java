/*
 * Battery service for the small widget: size index 0, mapped to WidgetProviderSmall by
 * updateWidgets.
 */
package com.pelmetix.girlonscreen;

public class BatteryServiceSmall extends BatteryService
{
	@Override
	public final int getWidgetSize()
	{
		return 0;
	}
}
