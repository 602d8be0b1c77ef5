/*
 * Gives an ImageView a minimum size that keeps the aspect ratio of the bitmap, drawable or
 * background set on it, at a width of the screen width less 80 dp, and records that size in two
 * fields. The three setters share one computation. Nearly square images, with sides within 10 px,
 * first go through BitmapUtils.cropBitmap with half their width as the height. The height is then
 * scaled to the target width, and the result becomes the minimum width and height. Only
 * setImageBitmap also swaps in a bitmap scaled to that size, and getWidth1 and getHeight1 report
 * the last recorded size.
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

/**
 * An ImageView whose minimum size follows the image's aspect ratio, with the width set to the
 * screen width minus 80dp.
 */
public class AdjustImageViewAppLock extends ImageView {
    public AdjustImageViewAppLock(Context context,
                                  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdjustImageViewAppLock(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageViewAppLock(Context context) {
        super(context);
    }

    /**
     * Last computed target size; both stay 0 until a setter receives an image whose bitmap is
     * non-null, and each such call overwrites them.
     */
    private int imageHeight;
    private int imageWidth;

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10)
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            int width = bm.getWidth();
            int height = bm.getHeight();
            // TypedValue.applyDimension turns 80 dp into pixels using the display density, so a
            // 1080 px screen at density 3 gives 1080 - 240 = 840.
            final int viewWidth = (int) (DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            // With that 840 px width, a 400 x 300 bitmap gets 300 * 840 / 400 = 630 px of height.
            int viewHeight = height * viewWidth / width;
            Logger.debug("debug", "viewWidth: " + viewWidth);
            Logger.debug("debug", "viewHeight: " + viewHeight);
            bm = BitmapUtils.scaleBitmap(bm, viewWidth, viewHeight);
            setMinimumWidth(viewWidth);
            setMinimumHeight(viewHeight);
            imageWidth = viewWidth;
            imageHeight = viewHeight;
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // Converted only to measure; the superclass still receives the unmodified drawable.
            Bitmap bm = BitmapUtils.drawableToBitmap(getContext(), drawable);
            if (bm != null) {
                if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10)
                    bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
                int width = bm.getWidth();
                int height = bm.getHeight();
                final int viewWidth = (int) (DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension
                        (TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                int viewHeight = height * viewWidth / width;
                setMinimumWidth(viewWidth);
                setMinimumHeight(viewHeight);
                imageWidth = viewWidth;
                imageHeight = viewHeight;
            }
        }
        super.setImageDrawable(drawable);
    }


    @Override
    public void setBackground(Drawable background) {
        if (background != null) {
            Bitmap bm = BitmapUtils.drawableToBitmap(getContext(), background);
            if (bm != null) {
                if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10)
                    bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
                int width = bm.getWidth();
                int height = bm.getHeight();
                final int viewWidth = (int) (DeviceInfo.screenWidth(getContext()) - TypedValue.applyDimension
                        (TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                int viewHeight = height * viewWidth / width;
                setMinimumWidth(viewWidth);
                setMinimumHeight(viewHeight);
                imageWidth = viewWidth;
                imageHeight = viewHeight;
            }
        }
        super.setBackground(background);
    }

    /**
     * Returns the height recorded by the last setter call, not the laid-out height that getHeight
     * reports.
     */
    public int getHeight1() {
        return imageHeight;
    }

    public int getWidth1() {
        return imageWidth;
    }
}
