/*
 * Static screen measurements: whether a navigation bar is likely, the status bar height with
 * layered fallbacks, window and display sizes, and the full physical screen height including
 * system bars. Each method picks its platform API by SDK level and falls back to older or
 * reflective calls.
 */
package com.evlavio.widget.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.melnovio.clean.utils.DensityUtils;

import java.lang.reflect.Method;

public class DisplayUtils {

	/**
	 * True from API 14 when the device reports no permanent menu key. It infers the bar from the
	 * missing key and does not check whether a bar is shown.
	 */
	public static boolean hasNavigationBar(Context context){
		return Build.VERSION.SDK_INT >= 14
				&& !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	/**
	 * Tries three sources in order, each only while height is still 0: the id read by reflection
	 * from the internal dimen class, a resource lookup by name in the android package, and finally
	 * a fixed 24 dp.
	 */
	public static int getStatusBarHeight(Context context) {
		int height = 0;

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object r = c.newInstance();
			String field = c.getField("status_bar_height").get(r).toString();

			int id = Integer.parseInt(field);
			height = context.getResources().getDimensionPixelSize(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (height == 0) {
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if(resourceId > 0) {
				height = context.getResources().getDimensionPixelSize(resourceId);
			}
		}

		if (height == 0) height = DensityUtils.dpToPx(context, 24);

		return height;
	}


	public static int getWindowHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The default display's height in the current orientation, so it swaps with rotation.
		return windowManager.getDefaultDisplay().getHeight();
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}


	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	/**
	 * Returns the screen's length along its natural vertical axis, including system bars. Rotation
	 * 0 or 2 means natural orientation and takes y. Otherwise x is used. For a 1080×2340 panel
	 * turned to landscape, the real size reads 2340×1080 and x gives 2340, the same as in
	 * portrait.
	 */
	public static int getRealScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int mode = display.getRotation();
		boolean isVerticalStandard = mode == 0 || mode == 2;
		Point size = new Point();
		int result = 0;
		if (Build.VERSION.SDK_INT >= 17) {
			display.getRealSize(size);
			result = isVerticalStandard ? size.y : size.x;
		} else {
			// Below API 17 the raw height or width getter is called by reflection. If that fails,
			// it falls back to getSize on API 13+, or to getScreenHeight, which does not apply the
			// rotation swap.
			try {
				Method method = isVerticalStandard ? Display.class.getMethod("getRawHeight") : Display.class.getMethod("getRawWidth");
				Integer value = (Integer) method.invoke(display);
				result = value;
			} catch (Exception e) {
				if (Build.VERSION.SDK_INT >= 13) {
					display.getSize(size);
					result = isVerticalStandard ? size.y : size.x;
				} else {
					result = getScreenHeight(context);
				}
			}
		}
		return result;
	}
}
