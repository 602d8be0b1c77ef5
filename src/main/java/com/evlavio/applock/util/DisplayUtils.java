package com.evlavio.applock.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Helper class for working with the display.
 * 
 * 
 */
public class DisplayUtils {

    /**
     * Gets the size of the screen.
     * @param context
     * @return 宽度
     */
    public static int getScreenWidth(Context context) {
        // Pixel width of the default display as currently reported. It is read fresh on each call,
        // so a rotation is reflected.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    
    /**
     * Gets the size of the screen.
     * @param context
     * @return 高度
     */
    public static int getScreenHeight(Context context) {
        // Same as getScreenWidth, but returns the pixel height.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }


}
