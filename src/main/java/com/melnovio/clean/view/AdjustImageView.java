/*
 * Image view that fits any image set on it to the screen width less 60 dp, keeping the aspect
 * ratio, and raises its minimum size to match. Near-square images, whose width and height differ
 * by at most 10 px, are first passed to cropBitmap with the full width and half of it. Only
 * setImageBitmap hands the superclass the bitmap returned by scaleBitmap; the drawable and
 * background setters convert the drawable just to measure it and pass the original through.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.DeviceInfo;
import com.melnovio.clean.utils.Logger;

public class AdjustImageView extends ImageView {

	public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public AdjustImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public AdjustImageView(Context context){
		super(context);
	}


	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap skips all sizing and clears the image through the superclass.
		if(bm != null){
			if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
				bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth()/2);
			}
			int width = bm.getWidth();
			int height = bm.getHeight();
			// Example: if screenWidth gives 1080 px at density 3, 60 dp is 180 px and the width is
			// 900; a 600×400 image then gets height 900*400/600 = 600.
			int viewWidth = (int) ( DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
			int viewHeight = viewWidth*height/width;
			Logger.debug("debug","viewWidth: " + viewWidth);
			Logger.debug("debug","viewHeight: " + viewHeight);
			bm = BitmapUtils.scaleBitmap(bm, viewWidth, viewHeight);
			setMinimumWidth(viewWidth);
			setMinimumHeight(viewHeight);
		}
		super.setImageBitmap(bm);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setImageDrawable(Drawable drawable) {
		if(drawable != null){
			Bitmap bm = BitmapUtils.drawableToBitmap(getContext(), drawable);
			if(bm != null){
				if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
					bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth()/2);
				}
				int width = bm.getWidth();
				int height = bm.getHeight();
				// Same width and height rule as setImageBitmap, applied only to the minimum size.
				int viewWidth = (int) ( DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
				int viewHeight = viewWidth*height/width;
				setMinimumWidth(viewWidth);
				setMinimumHeight(viewHeight);
			}
		}
		super.setImageDrawable(drawable);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable background) {
		if(background != null){
			Bitmap bm = BitmapUtils.drawableToBitmap(getContext(), background);
			if(bm != null){
				if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
					bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth()/2);
				}
				int width = bm.getWidth();
				int height = bm.getHeight();
				int viewWidth = (int) ( DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
				int viewHeight = viewWidth*height/width;
				setMinimumWidth(viewWidth);
				setMinimumHeight(viewHeight);
			}
		}
		super.setBackground(background);
	}
}
