package com.sollania.msdk.api.base.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sollania.msdk.api.base.common.ResourceHelper;

/**
 * @name MStarView
 * @describe Star UI view
 */

public class MStarView extends View {

    /**
     * The defaults are shared. Colors, size and count belong to each view, set by its style
     * attributes and setters.
     */
    private static int DEFAULT_COUNT = 5;
    private static float DEFAULT_SIZE = 50;
    private static float DEFAULT_SPACING = 15;
    private int foregroundColor = Color.YELLOW;
    private int backgroundColor = Color.LTGRAY;
    private int strokeColor = Color.LTGRAY;
    private float starSize = DEFAULT_SIZE;
    private float starSpacing = DEFAULT_SPACING;
    private int starCount = DEFAULT_COUNT;

    private Paint paint;
    private float thickness = StarShape.INNER_RATIO;
    private float score = 0;

    public MStarView(Context context) {
        super(context);
        initStyle(context, null, 0);
    }

    public MStarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initStyle(context, attributeSet, 0);
    }

    public MStarView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initStyle(context, attributeSet, defStyleAttr);
    }

    /**
     * 初始化配置参数
     */
    private void initStyle(Context context, AttributeSet attributeSet, int defStyle) {
        paint = new Paint();
        paint.setAntiAlias(true);
        try {
            // If the styleable array cannot be found or reading fails, the default values are
            // kept.
            int[] resources = ResourceHelper.getStyleableArray(context, "MStarViewStyle");
            if (resources != null) {
                TypedArray typedArray = context.obtainStyledAttributes(attributeSet, resources, defStyle, 0);
                foregroundColor = typedArray.getColor(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mForegroundColor"), Color.YELLOW);
                backgroundColor = typedArray.getColor(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mBackgroundColor"), Color.LTGRAY);
                strokeColor = typedArray.getColor(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mStrokeColor"), Color.LTGRAY);
                starCount = typedArray.getInt(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mCount"), DEFAULT_COUNT);
                score = typedArray.getFloat(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mScore"), 0);
                thickness = typedArray.getFloat(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mThickness"), StarShape.INNER_RATIO);
                starSize = typedArray.getFloat(ResourceHelper.getStyleableIndex(context, "MStarViewStyle_mSize"), DEFAULT_SIZE);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 画一颗星星的路径
     */
    private void drawStarPath(Canvas c, Path tmp, StarShape star) {
        // The vertices form a ring of ten. Five steps of two edges each walk it once and end back
        // at vertex 0, closing the outline.
        StarShape.Vertex v = star.getVertex(0);
        tmp.rewind();
        tmp.moveTo(v.x, v.y);
        for (int i = 0; i < 5; i++) {
            StarShape.Vertex n = v.next;
            tmp.lineTo(n.x, n.y);
            tmp.lineTo(n.next.x, n.next.y);
            v = n.next;
        }
        c.drawPath(tmp, paint);
    }


    /**
     * 画一颗星星
     */
    private void drawStar(Canvas c, StarShape star, float posX, float posY, float size, float state) {
        // The order is outline, background, partial foreground, then outline again, so the final
        // border sits on top of both fills.
        star.transform(posX, posY, size);
        // Draw star outline
        drawOutline(c, star, strokeColor);
        // 画背景
        drawFill(c, star, backgroundColor);
        // Draw the foreground
        float ratio = state > 1 ? 1 : state;
        // Values above 1 are capped so the clip never reaches past the star's bounds.
        drawPartialFill(c, star, foregroundColor, ratio);
        // 再次描边
        drawOutline(c, star, strokeColor);
    }

    /**
     * 绘制星星描边
     */
    private void drawOutline(Canvas c, StarShape star, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(color);
        paint.setPathEffect(new CornerPathEffect(1));
        drawStarPath(c, new Path(), star);
    }


    /**
     * 绘制局部填充
     */
    @SuppressLint("WrongConstant")
    private void drawPartialFill(Canvas c, StarShape star, int color, float splitRatio) {
        // Only the part left of splitX is filled: a ratio of 0.5 on a star 50 wide clips at left +
        // 25.
        RectF size = star.getBounds();
        float splitX = size.left + size.width() * splitRatio;
        // Save the current state
        c.saveLayerAlpha(size.left, size.top, size.right, size.bottom, 255, 2);
        RectF cliping = new RectF(star.getBounds());
        // The cropping area is determined by the box
        cliping.right = splitX;

        c.clipRect(cliping);
        // Call drawfill to populate and restore canvas
        drawFill(c, star, color);
        // restore drops the layer saved above together with its clip, so later stars are not
        // clipped.
        c.restore();
    }

    /**
     * 绘制一颗星星的填充部分
     */
    private void drawFill(Canvas c, StarShape star, int color) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(color);
        paint.setPathEffect(new CornerPathEffect(2));
        drawStarPath(c, new Path(), star);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Star size is capped to the padded height, and starCount to the whole stars that fit. At
        // 300 px wide with size 50 and spacing 15, 300 / 65 ≈ 4.6 gives 4 stars. Both caps hold
        // for this draw only, so a larger area later gets the configured size and count again.
        float availableWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        float availableHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        float x = getPaddingLeft();
        float y = this.getPaddingTop();
        float size;
        // Limit the size of each star to the available height
        if (availableWidth > availableHeight) {
            size = starSize > availableHeight ? availableHeight : starSize;
        } else {
            size = starSize > availableHeight ? availableHeight : starSize;
        }
        // How many stars fit in one row
        float offset = availableWidth / (size + starSpacing);
        // Limit the star count to what fits
        int count = starCount > (int) offset ? (int) offset : starCount;
        //  start to create multiple star
        float state = score;
        // Each star gets what is left of the score, then 1 is subtracted. A score of 3.5 gives
        // 3.5, 2.5, 1.5 and 0.5: three full stars and a half.
        for (int i = 0; i < count; i++) {
            x = getPaddingLeft() + i * (size + starSpacing);
            // Centered in the padded height and shifted 5 px down. A fresh StarShape is made per
            // star because transform moves its vertices in place.
            y = (availableHeight - size) / 2;
            // Drawing star
            drawStar(canvas, new StarShape(thickness), x, y + this.getPaddingTop() + 5, size, state);
            // Update status value
            state -= 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        float width = 0;
        float height = 0;
        // An exact height is used as given
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = measureHeight;
        } else {
            height = DEFAULT_SIZE;
            if (modeHeight == MeasureSpec.AT_MOST) {
                height = Math.min(height, measureHeight);
            }
        }
        // Calculate the actual height of the size
        float viewHeight = height - this.getPaddingBottom() - this.getPaddingTop();
        // An exact width is used as given
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = measureWidth;
        } else {
            // The wrap width is padding plus one slot of size and spacing per star: 5 × (50 + 15)
            // = 325 with no padding. A non-exact height starts from DEFAULT_SIZE.
            width = this.getPaddingLeft() + this.getPaddingRight();
            if ((starCount > 0) && (viewHeight > 0)) {
                width += (starSize + starSpacing) * starCount;
            }
            if (modeWidth == MeasureSpec.AT_MOST) {
                width = Math.min(measureWidth, width);
            }
        }
        int measuredWidthInt = (int) width;
        // A fractional width is rounded up, so 325.4 becomes 326.
        setMeasuredDimension((measuredWidthInt < width) ? measuredWidthInt + 1 : measuredWidthInt, (int) height);
    }

    public void setStarBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setStarCount(int num) {
        starCount = num;
        invalidate();
    }

    public void setStarForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setStarScore(float score) {
        this.score = score;
        invalidate();
    }

    public void setStarStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }
}
