/*
 * Battery service for the extra-big widget: size index 3, mapped to WidgetProviderExtraBig.
 */
package com.pelmetix.girlonscreen;

public class BatteryServiceExtraBig extends BatteryService
{
	@Override
	public final int getWidgetSize()
	{
		return 3;
	}
}
