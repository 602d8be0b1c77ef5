/*
 * Draws a 250-degree arc gauge with a translucent white track and a solid white arc whose length
 * follows a 0–100 progress value. Both paints are created in setProgress, so onDraw draws nothing
 * until setProgress has been called once.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnovio.clean.utils.DensityUtils;

public class ArcProgressView extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;

    private int progress = 1;

    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rebuilds both paints on every call and requests a redraw; the value is used as given, with
     * no range applied.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3.0F));
        backgroundPaint.setColor(0x75FFFFFF);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 3.0F));
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insets the oval by half of 10 dp on each side so the 3 dp stroke stays inside the view
        // bounds.
        int sw = DensityUtils.dpToPx(getContext(), 10.0F) / 2;
        RectF oval = new RectF(sw, sw, getWidth() - sw, getHeight() - sw);

        if (backgroundPaint != null) {
            float p = progress / 100.0f;
            // Canvas angles run clockwise from 3 o'clock, so the track runs from 145 degrees,
            // lower left, to 395 (35), lower right, leaving a gap at the bottom; progress 40
            // sweeps 250 * 0.4 = 100 degrees.
            canvas.drawArc(oval, 0 + 145, 250, false, backgroundPaint);
            canvas.drawArc(oval, 0 + 145, 250 * p, false, progressPaint);
        }
    }
}
