/*
 * Image view that fits images to the full screen width at their aspect ratio and sets its minimum
 * size to match, with no side margin. Images whose sides differ by at most 10 px first go through
 * cropBitmap with the full width and half of it. setImageBitmap passes on the bitmap returned by
 * scaleBitmap, while the drawable and background setters only measure a converted copy and leave
 * the drawable given to the superclass unchanged.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.DeviceInfo;
import com.melnovio.clean.utils.Logger;

public class AdjustImageView6 extends ImageView {

	public AdjustImageView6(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public AdjustImageView6(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public AdjustImageView6(Context context){
		super(context);
	}


	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			// A 500×505 bitmap counts as near-square (difference 5), so the ratio used below comes
			// from what cropBitmap returns.
			if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
				bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth()/2);
			}
			int width = bm.getWidth();
			int height = bm.getHeight();
			int viewWidth = DeviceInfo.screenWidth(getContext());
			// Example: with a screen width of 1080 px, an 800×600 image gets height 1080*600/800 =
			// 810.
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
				// Only the minimum size is set here; no scaled size is stored.
				int viewWidth = DeviceInfo.screenWidth(getContext());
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
				int viewWidth = DeviceInfo.screenWidth(getContext());
				int viewHeight = viewWidth*height/width;
				setMinimumWidth(viewWidth);
				setMinimumHeight(viewHeight);
			}
		}
		super.setBackground(background);
	}
}
