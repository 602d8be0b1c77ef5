/*
 * Draws the progress value as plain numeric text, centred on the ring's centre, using a gray,
 * 50-pixel default paint that the second constructor can override.
 */
package com.melnovio.clean.progressbar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ProgressTextDrawer implements ArcProgress.ProgressDrawer {

    private int textColor = Color.GRAY;
    private int textSize = 50;

    public ProgressTextDrawer() {
    }

    public ProgressTextDrawer(int textColor, int textSize) {
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    public void draw(Canvas canvas, RectF rect, float centreX, float centreY, float arcStrokeWidth, int progress) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(35.0F);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        String text = String.valueOf(progress);
        // Half this width is subtracted from centreX so the string is centred horizontally,
        // whatever the number of digits.
        float textWidth = paint.measureText(text);        // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // Ascent is negative and descent positive, so subtracting their average puts the text's
        // vertical middle on centreY: with ascent -40 and descent 10, the baseline lands at
        // centreY + 15.
        canvas.drawText(text, centreX-(textWidth/2), centreY - ((paint.descent() + paint.ascent()) / 2), paint);
    }

}
