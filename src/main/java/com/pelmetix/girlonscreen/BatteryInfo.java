/*
 * Holds one battery reading taken from the battery-changed broadcast extras, so services and the
 * activity can store, compare and show it; toString lists every field except scale.
 */
package com.pelmetix.girlonscreen;

public final class BatteryInfo
{
	public int level;
	public int scale;
	public int health;
	public int plugged;
	public int status;
	public String technology;
	public int temperature;
	public int voltage;
	
	@Override
	public final String toString()
	{
		return "level=" + level + ",health=" + health + ",plugged=" + plugged + ",status=" + status
				+ ",technology=" + technology + ",temperature=" + temperature + ", voltage=" + voltage;
	}
}
