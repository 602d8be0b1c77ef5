/*
 * ImageView sized so that height equals width times the ratio, which is 1.9 unless the style
 * attribute or setRatio changes it. Each constructor reads the ratio through ResourceHelper's
 * named styleable lookup. onMeasure then derives the dimension that is not exact from the one that
 * is.
 */
package com.sollania.msdk.api.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sollania.msdk.api.base.common.ResourceHelper;

/**
 * @name MRatioImageView
 * @describe <pre>width and height ratio of imageView;
 * default ratio 1.9f</pre>
 */

public class MRatioImageView extends ImageView {

    /**
     * Height divided by width; a value of 0 turns off the adjustment in every branch of onMeasure.
     */
    private float ratio = 1.9f;

    public MRatioImageView(Context context) {
        super(context);
        applyStyle(context, null, 0);

    }

    public MRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyStyle(context, attrs, 0);

    }

    public MRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context, attrs, defStyleAttr);
    }

    private void applyStyle(Context context, AttributeSet attributeSet, int defStyleAttr) {
        try {
            int[] resources = ResourceHelper.getStyleableArray(context, "MRatioImageViewStyle");
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, resources, defStyleAttr, 0);
            // Any exception is printed and leaves the ratio at its current value, which is 1.9
            // during construction.
            if (resources != null) {
                ratio = typedArray.getFloat(ResourceHelper.getStyleableIndex(context, "MRatioImageViewStyle_ratio"), 1.9f);
            } else {
                ratio = 1.9f;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public float getRatio() {
        return this.ratio;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        boolean widthKnown = widthMode == MeasureSpec.EXACTLY;
        boolean heightKnown = heightMode == MeasureSpec.EXACTLY;

        if (widthKnown && !heightKnown && ratio != 0) {
            // For example, an exact width of 300 and a ratio of 1.9 give a height of (int)(570 +
            // 0.5) = 570; adding 0.5 before truncation rounds to the nearest pixel.
            int height = (int) (widthSize * ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (!widthKnown && heightKnown & ratio != 0) {
            // For example, an exact height of 570 and a ratio of 1.9 give a width of (int)(300 +
            // 0.5) = 300.
            int width = (int) (heightSize / ratio + 0.5f);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else if (!widthKnown && ratio != 0) {
            // Neither is exact: width follows the height's bound. An exact width is kept.
            int width = (int) (heightSize / ratio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        // A new ratio needs a fresh measure pass, which requestLayout schedules, as well as a
        // redraw.
        this.ratio = ratio;
        requestLayout();
        invalidate();
    }
}
