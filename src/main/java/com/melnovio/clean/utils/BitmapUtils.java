package com.melnovio.clean.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.notification.model.AppBadge;

import java.util.ArrayList;

/**
 * Bitmap helpers for the ad images, the image views and the app lock screens.
 */
public class BitmapUtils {

    /** Corner radius of the ad images, in dp. */
    private static final float AD_CORNER_DP = 8.0F;
    /** Side of the notification folder icon, in dp. */
    private static final float FOLDER_SIZE_DP = 48.0F;

    /**
     * The bitmap of a BitmapDrawable, otherwise the drawable drawn at its intrinsic size (48dp
     * when it has none, as a ColorDrawable). Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = DensityUtils.dpToPx(context, 48.0F);
            height = width;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The centre width x height part of bitmap (each side at most the bitmap's). */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        int x = (bitmap.getWidth() - width) / 2;
        int y = (bitmap.getHeight() - height) / 2;
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /** bitmap stretched to exactly width x height pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The top-left width x height part of bitmap, scaled so that its width becomes targetDp dp
     * (the height keeps the proportion).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int width, int height, float targetDp) {
        int targetWidth = DensityUtils.dpToPx(context, targetDp);
        int targetHeight = Math.max(1, targetWidth * height / width);
        Bitmap part = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        return Bitmap.createScaledBitmap(part, targetWidth, targetHeight, true);
    }

    /**
     * Decodes the image file at path, subsampled by a power of two so that its width stays at or
     * above reqWidth. Null when the file cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int reqWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (reqWidth > 0 && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Fits an ad image to its card: a copy with rounded corners. Null for null. */
    public static Bitmap processBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return roundCorners(bitmap, DensityUtils.dpToPx(context, AD_CORNER_DP));
    }

    /** A copy of bitmap with its corners rounded by radius pixels. */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * A folder-like square icon: the badges' app icons in a grid (2x2 for up to four apps, else
     * 3x3; at most nine are drawn) on a light rounded backdrop.
     */
    public static Bitmap createFolderBitmap(Context context, ArrayList<AppBadge> badges) {
        int size = DensityUtils.dpToPx(context, FOLDER_SIZE_DP);
        Bitmap folder = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(folder);
        Paint backdrop = new Paint(Paint.ANTI_ALIAS_FLAG);
        backdrop.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        float corner = size / 6.0F;
        canvas.drawRoundRect(new RectF(0, 0, size, size), corner, corner, backdrop);

        int count = Math.min(badges.size(), 9);
        int columns = count <= 4 ? 2 : 3;
        float cell = size / (float) columns;
        int padding = (int) (cell / 8);
        for (int i = 0; i < count; i++) {
            Drawable icon = badges.get(i).icon;
            if (icon == null) {
                continue;
            }
            int left = (int) ((i % columns) * cell);
            int top = (int) ((i / columns) * cell);
            // Drawn through a copy so that the shared app icon keeps its own bounds.
            Drawable copy = icon.getConstantState() != null ? icon.getConstantState().newDrawable().mutate() : icon;
            copy.setBounds(left + padding, top + padding, (int) (left + cell) - padding, (int) (top + cell) - padding);
            copy.draw(canvas);
        }
        return folder;
    }
}
