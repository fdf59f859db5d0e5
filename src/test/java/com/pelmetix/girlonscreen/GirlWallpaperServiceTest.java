/*
 * Checks that GirlWallpaperService's engine paints its picture over the whole surface it is given.
 * It hands the engine a TestSurface whose canvas draws into a bitmap and whose posts are counted.
 * giveSurface sets the holder's fields directly and then calls onSurfaceCreated followed by
 * onSurfaceChanged.
 */
package com.pelmetix.girlonscreen;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class GirlWallpaperServiceTest
{
	static final int WALLPAPER = Color.rgb( 0xe9, 0x1e, 0x63 );

	/**
	 * The system's part: a surface of a size whose canvas draws into a bitmap.
	 */
	static class TestSurface extends Surface
	{
		Bitmap bitmap;
		/**
		 * Counts unlockCanvasAndPost calls; it is never reset, so within one test the count covers
		 * every surface given.
		 */
		int posts;

		@Override
		public boolean isValid()
		{
			return true;
		}

		@Override
		public Canvas lockCanvas( Rect dirty )
		{
			return new Canvas( bitmap );
		}

		@Override
		public void unlockCanvasAndPost( Canvas canvas )
		{
			posts++;
		}
	}

	final WallpaperService.Engine engine = Robolectric.setupService( GirlWallpaperService.class ).onCreateEngine();
	final BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
	final TestSurface surface = new TestSurface();

	void giveSurface( int width, int height )
	{
		surface.bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		holder.mSurface = surface;
		ReflectionHelpers.setField( holder, "mSurfaceFrame", new Rect( 0, 0, width, height ) );
		ReflectionHelpers.setField( engine, "mDrawingAllowed", true );
		engine.onSurfaceCreated( holder );
		engine.onSurfaceChanged( holder, PixelFormat.RGBA_8888, width, height );
	}

	@Test
	public void drawsWallpaperScaledToSurface()
	{
		giveSurface( 320, 480 );
		engine.onVisibilityChanged( true );
		assertEquals( 2, surface.posts );
		assertEquals( WALLPAPER, surface.bitmap.getPixel( 0, 0 ) );
		// (319, 479) is the last pixel of a 320x480 bitmap, so matching colour at both corners
		// means the picture was scaled to cover it.
		assertEquals( WALLPAPER, surface.bitmap.getPixel( 319, 479 ) );
	}

	@Test
	public void reloadsWallpaperOnNextSurfaceAfterDestroy()
	{
		giveSurface( 320, 480 );
		engine.onSurfaceDestroyed( holder );
		giveSurface( 480, 800 );
		assertEquals( 2, surface.posts );
		// Checking the far corner of the larger 480x800 bitmap shows the picture covers the new
		// size as well.
		assertEquals( WALLPAPER, surface.bitmap.getPixel( 479, 799 ) );
	}
}
