/*
 * Draws a single still wallpaper image, decoded from a drawable to fit the surface size. The
 * engine decodes the bitmap when the surface first reports its size, draws it whenever the
 * wallpaper becomes visible, and drops it when the surface is destroyed. drawLock keeps decoding
 * and drawing from touching the bitmap at the same time.
 */
package com.pelmetix.girlonscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class GirlWallpaperService extends WallpaperService
{
	@Override
	public WallpaperService.Engine onCreateEngine()
	{
		return (new WallpaperEngine());
	}

	private final class WallpaperEngine extends WallpaperService.Engine
	{
		private int surfaceWidth, surfaceHeight;
		private Bitmap wallpaperBitmap;
		private Paint paint = new Paint();
		private Object drawLock = new Object();

		public WallpaperEngine()
		{
			super();

			this.paint.setAntiAlias(true);
			this.paint.setColor(Color.WHITE);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeJoin(Paint.Join.ROUND);
			this.paint.setStrokeWidth(10f);
		}

		@Override
		public final void onVisibilityChanged(boolean visible)
		{
			if (visible)
			{
				this.drawFrame();
			}
		}

		@Override
		public final void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			// release the bitmap
			this.wallpaperBitmap = null;
			// Drops the bitmap and requests a collection, so the image memory can be reclaimed
			// while no surface exists.
			System.gc();
		}

		@Override
		public final void onSurfaceChanged(
				SurfaceHolder holder,
				int format,
				int width,
				int height)
		{
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			// Decodes only while no bitmap is held, so later size changes keep the first decoded
			// bitmap.
			if (this.wallpaperBitmap == null)
			{
				synchronized (this.drawLock)
				{
					this.wallpaperBitmap = BitmapUtils.decodeScaledBitmap(
							GirlWallpaperService.this.getResources(),
							R.drawable.wallpaper,
							this.surfaceWidth,
							this.surfaceHeight);
				}

				this.drawFrame();
			}
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void drawFrame()
		{
			final SurfaceHolder surfaceHolder = this
					.getSurfaceHolder();
			Canvas canvas = null;

			try
			{
				// lockCanvas can return null when the surface is not ready. The finally block
				// posts only a canvas that was actually locked, even if drawing throws.
				canvas = surfaceHolder.lockCanvas();
				synchronized (this.drawLock)
				{
					if (canvas != null)
					{
						if (this.wallpaperBitmap != null)
						{
							canvas.drawBitmap(this.wallpaperBitmap, 0, 0, this.paint);
						}
					}
				}
			}
			finally
			{
				if (canvas != null)
				{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
