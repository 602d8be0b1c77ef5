/*
 * Sizes an ImageView from the aspect ratio of the image, drawable or background set on it. The
 * width is fixed at 300 dp, converted by DensityUtils.dpToPx, and the height is scaled from the
 * image's height-to-width ratio. Both values become the view's minimum size. The three setters
 * repeat the same steps before handing off to ImageView, and only setImageBitmap passes on a
 * bitmap scaled to that size instead of the one it received.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.DensityUtils;
import com.melnovio.clean.utils.Logger;

public class AdjustImageView7 extends ImageView {

    public AdjustImageView7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdjustImageView7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView7(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            // A nearly square bitmap, whose sides differ by at most 10 px, goes through cropBitmap
            // with its full width and half that width as the height; a 200 x 205 bitmap gives
            // cropBitmap(bm, 200, 100).
            if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10)
                bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
            int width = bm.getWidth();
            int height = bm.getHeight();
            final int viewWidth = DensityUtils.dpToPx(getContext(), 300.0F);
            // Integer arithmetic that multiplies before dividing, so the ratio is not truncated to
            // zero: a 200 x 100 bitmap with viewWidth 900 gives 100 * 900 / 200 = 450.
            int viewHeight = height * viewWidth / width;
            Logger.debug("debug", "viewWidth: " + viewWidth);
            Logger.debug("debug", "viewHeight: " + viewHeight);
            bm = BitmapUtils.scaleBitmap(bm, viewWidth, viewHeight);
            setMinimumWidth(viewWidth);
            setMinimumHeight(viewHeight);
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // The drawable is converted only to read its size; ImageView receives the original
            // drawable, not this bitmap.
            Bitmap bm = BitmapUtils.drawableToBitmap(getContext(), drawable);
            if (bm != null) {
                if (Math.abs(bm.getWidth() - bm.getHeight()) <= 10)
                    bm = BitmapUtils.cropBitmap(bm, bm.getWidth(), bm.getWidth() / 2);
                int width = bm.getWidth();
                int height = bm.getHeight();
                final int viewWidth = DensityUtils.dpToPx(getContext(), 300.0F);
                int viewHeight = height * viewWidth / width;
                setMinimumWidth(viewWidth);
                setMinimumHeight(viewHeight);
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
                final int viewWidth = DensityUtils.dpToPx(getContext(), 300.0F);
                int viewHeight = height * viewWidth / width;
                setMinimumWidth(viewWidth);
                setMinimumHeight(viewHeight);
            }
        }
        super.setBackground(background);
    }
}
