package com.evlavio.applock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {
	/**
	 * Returns null for null input. Otherwise it draws the source onto a new ARGB_8888 bitmap of
	 * the same size and blurs that copy with radius 17. The source is only drawn from.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}


			// Let's create an empty bitmap with the same size of the bitmap we
			// want to blur
			Bitmap outBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() / 1), 
					(int) (bitmap.getHeight() / 1),
					Bitmap.Config.ARGB_8888);

			// Instantiate a new Canvas instance passing the newly created
			// bitmap
			Canvas canvas = new Canvas(outBitmap);

			canvas.translate(0f, 0f);
			canvas.scale(1 / 1f, 1 / 1f);

			// Let's draw the bitmap with a Paint to obtain a filter effect
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, 0, 0, paint);

			outBitmap = BlurUtils.blur(outBitmap, (int) 17, true);
			
	
			return outBitmap;
		
	}

}
