/*
 * Shows a bitmap resource clipped to a circle inside an arc progress view. The constructor decodes
 * the resource once. On the first draw, draw scales it to the ring's inner diameter and keeps that
 * copy for later draws. Each draw then paints a filled circle and composites the bitmap over it
 * with SRC_IN, so only pixels over the circle remain. The progress value is not used.
 */
package com.melnovio.clean.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

/**
 * 圆形图片
 */
public class ProgressBitmapDrawer implements ArcProgress.ProgressDrawer {

    private Context context;
    private int resourceId;
    private Bitmap sourceBitmap;
    private Bitmap  scaledBitmap;

    public ProgressBitmapDrawer(Context context,int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
    }


    @Override
    public void draw(Canvas canvas, RectF rect, float centreX, float centreY, float arcStrokeWidth, int progress) {
        if (scaledBitmap==null) {
            // The size comes from rect.right rather than the rect's width: with rect.right 300 and
            // stroke 20, the bitmap becomes 260x260. It is scaled only once, so later changes in
            // view size do not rescale it.
            scaledBitmap=Bitmap.createScaledBitmap(sourceBitmap, (int) (rect.right - arcStrokeWidth * 2), (int) (rect.right - arcStrokeWidth * 2), false);
        }
        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        float left=centreX - bitmap.getWidth() / 2;
        float top=centreY -bitmap.getHeight() / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radius is half the bitmap's side, e.g. 130 for 260, so the circle exactly covers the
        // centred bitmap that SRC_IN keeps.
        canvas.drawCircle(centreX,centreY,(rect.right - arcStrokeWidth * 2)/2,paint);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap,left,top, paint);
    }
}
