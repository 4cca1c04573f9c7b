/*
 * Paints a bitmap through a shader into an oval, which is a circle only when the bitmap is square.
 * Alpha and color-filter changes go to the one shared paint and invalidate the drawable so it
 * redraws.
 */
package com.pelsator.icecreamtracker;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle.
 */
public class RoundImage extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint;

	public RoundImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		// The oval spans the bitmap's own size from the origin rather than getBounds(), so a
		// 100x60 bitmap always draws a 100x60 ellipse.
		canvas.drawOval(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}
}
