package com.pelmetix.girlonscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils
{
	public static int getScreenWidth( Context c )
	{
		return c.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getScreenHeight( Context c )
	{
		return c.getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Decodes the drawable scaled to width x height; a width of -1 keeps the image's aspect ratio
	 * at the given height.
	 */
	public static Bitmap decodeScaledBitmap(
			Resources resources,
			int resId,
			int width,
			int height )
	{
		final Bitmap bitmap = BitmapFactory.decodeResource( resources, resId );
		if( width == -1 )
			width = Math.max( 1, bitmap.getWidth() * height / bitmap.getHeight() );
		return Bitmap.createScaledBitmap( bitmap, width, height, true );
	}
}
