/*
 * Image view that fits images to the screen width less 60 dp at their aspect ratio, sets its
 * minimum size to that, and remembers the computed size for callers. Near-square images, sides
 * within 10 px, go through cropBitmap with the full width and half of it before sizing.
 * setImageBitmap also passes on the bitmap returned by scaleBitmap, while the drawable and
 * background setters only measure a converted copy and hand the original drawable to the
 * superclass.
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

public class AdjustImageView2 extends ImageView {

	/**
	 * Last width and height computed by any of the three setters; both stay 0 until a non-null
	 * image is set, and a null image keeps the previous values.
	 */
	private int scaledWidth;
	private int scaledHeight;

	public AdjustImageView2(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	public AdjustImageView2(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public AdjustImageView2(Context context){
		super(context);
	}


	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10) {
				bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth()/2);
			}
			int width = bm.getWidth();
			int height = bm.getHeight();
			int viewWidth = (int) ( DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
			// Height follows the bitmap ratio with integer division, e.g. width 900 and a 640×480
			// image give 900*480/640 = 675.
			int viewHeight = viewWidth*height/width;
			Logger.debug("debug","viewWidth: " + viewWidth);
			Logger.debug("debug","viewHeight: " + viewHeight);
			bm = BitmapUtils.scaleBitmap(bm, viewWidth, viewHeight);
			setMinimumWidth(viewWidth);
			setMinimumHeight(viewHeight);

			scaledWidth = viewWidth;
			scaledHeight = viewHeight;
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
				int viewWidth = (int) ( DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
				int viewHeight = viewWidth*height/width;
				setMinimumWidth(viewWidth);
				setMinimumHeight(viewHeight);

				scaledWidth = viewWidth;
				scaledHeight = viewHeight;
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
				// The background path stores the same computed size, so whichever setter ran last
				// decides what getWidth1 and getHeight1 return.
				int viewWidth = (int) ( DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
				int viewHeight = viewWidth*height/width;
				setMinimumWidth(viewWidth);
				setMinimumHeight(viewHeight);

				scaledWidth = viewWidth;
				scaledHeight = viewHeight;
			}
		}
		super.setBackground(background);
	}

	/** viewHeight */
	public int getHeight1(){
		// Reports the stored height, not the view's laid-out height from getHeight.
		return scaledHeight;
	}
	/** viewWidth */
	public int getWidth1(){
		return scaledWidth;
	}

}
