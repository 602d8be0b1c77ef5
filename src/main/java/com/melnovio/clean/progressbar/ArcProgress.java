package com.melnovio.clean.progressbar;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The arc progress bar's hook for what it shows inside the arc (ProgressTextDrawer draws the
 * number, ProgressBitmapDrawer a round picture).
 */
public class ArcProgress {

    public interface ProgressDrawer {
        /**
         * rect is the arc's bounds, (centreX, centreY) its centre, arcStrokeWidth the width of the
         * arc line and progress the current value.
         */
        void draw(Canvas canvas, RectF rect, float centreX, float centreY, float arcStrokeWidth, int progress);
    }
}
