package com.melnovio.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The call-to-action label of the ad panels: after its text or size changes, a light band sweeps
 * across the text from left to right SWEEP_COUNT times, then the text rests in its own colour.
 */
public class ShineTextView extends TextView {

    private static final long SWEEP_PERIOD_MS = 1500;
    private static final int SWEEP_COUNT = 3;
    private static final long FRAME_MS = 40;

    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();
    /** When the current sweeps began; -1 starts them at the next draw. */
    private long sweepStart = -1;

    public ShineTextView(Context context) {
        super(context);
    }

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        sweepStart = -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            int color = getCurrentTextColor();
            // A band a third of the view wide, white in its middle, the text colour around it.
            gradient = new LinearGradient(-w / 3f, 0, 0, 0,
                    new int[]{color, 0xFFFFFFFF, color}, null, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
            sweepStart = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean sweeping = false;
        if (gradient != null) {
            long now = System.currentTimeMillis();
            if (sweepStart < 0) {
                sweepStart = now;
            }
            long elapsed = now - sweepStart;
            sweeping = elapsed < SWEEP_PERIOD_MS * SWEEP_COUNT;
            // Once the sweeps are over the band rests past the right edge.
            float fraction = sweeping ? (elapsed % SWEEP_PERIOD_MS) / (float) SWEEP_PERIOD_MS : 1f;
            matrix.setTranslate(fraction * getWidth() * 4f / 3f, 0);
            gradient.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
        if (sweeping) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
