/*
 * Battery service for the medium widget: size index 1, mapped to WidgetProviderMedium by
 * updateWidgets.
 */
package com.pelmetix.girlonscreen;

public class BatteryServiceMedium extends BatteryService
{
	@Override
	public final int getWidgetSize()
	{
		return 1;
	}
}
