/*
 * Draws a circular progress ring: a full-circle track and, in a second colour, an arc that starts
 * at 12 o'clock and sweeps the 0–100 progress value as a fraction of 360 degrees. The paints exist
 * only after setProgress, so nothing is drawn before the first call.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnovio.clean.utils.DensityUtils;

public class RoundProgressView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;

    private int progress = 1;

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Recreates both paints on each call and then invalidates; only the progress paint has a round
     * cap, so only the arc's ends are rounded.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 5.0F));
        backgroundPaint.setColor(0xFF77C3E6);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 5.0F));
        progressPaint.setColor(0xFF1074D2);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An inset of half of 7 dp keeps the 5 dp stroke from being clipped at the view edges.
        int sw = DensityUtils.dpToPx(getContext(), 7.0F) / 2;
        RectF oval = new RectF(sw, sw, getWidth() - sw, getHeight() - sw);

        if (backgroundPaint != null) {
            float p = progress / 100.0f;
            canvas.drawArc(oval, 0, 360, false, backgroundPaint);
            // Starting at -90 degrees puts the arc's start at the top; progress 25 sweeps 360 *
            // 0.25 = 90 degrees and ends at 3 o'clock.
            canvas.drawArc(oval, 0 - 90, 360 * p, false, progressPaint);
        }
    }
}
