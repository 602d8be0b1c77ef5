/*
 * Listens for configuration-change broadcasts and passes the display orientation to a FloatingBall
 * when it changes and the ball is not hidden. The receiver is registered in the constructor on the
 * given context, and destroy must be called to unregister it from that same context.
 */
package com.evlavio.widget.floatingball;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.melnovio.clean.utils.Logger;

public class OrientationListener {

	public static final String TAG = "ListenerView";

	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

	private WindowManager windowManager;
	/**
	 * Starts at portrait (0). It is later compared with and replaced by Display.getOrientation's
	 * value, so after turning the device it can hold, for example, 1.
	 */
	private int orientation = ORIENTATION_PORTRAIT;
	private Context context;
	private FloatingBall callback;

	public OrientationListener(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		context.registerReceiver(configurationReceiver, intentFilter);
	}

	public void setCallback(FloatingBall callback) {
		this.callback = callback;
		// Pushes the current orientation at once so the ball starts in step. The callback passed
		// in must be non-null.
		this.callback.setOrientation(orientation);
	}

	BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.debug(TAG, action);
			if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
				int oldOrientation = windowManager.getDefaultDisplay().getOrientation();
				// The value is stored only once a callback is set. While the ball is hidden, the
				// new value is stored but not pushed.
				if (orientation != oldOrientation && callback != null) {
					orientation = oldOrientation;
					if (!callback.isBallHidden()) {
						callback.setOrientation(orientation);
					}
				}
			}
		}
	};

	public void destroy() {
		Logger.debug(TAG, "onDestroy");
		context.unregisterReceiver(configurationReceiver);
	}
}
