/*
 * Thin wrapper over android.util.Log that does nothing unless debugEnabled is set, which starts
 * false. Every method except sdkError logs under the fixed tag "debug" and puts the caller's tag
 * into the message as "tag:  msg"; sdkError logs the bare message under its own fixed tag.
 */
package com.melnovio.clean.utils;

import android.util.Log;

public final class Logger {
	/**
	 * Public and mutable, so any code can turn all logging on or off at runtime.
	 */
	public static boolean debugEnabled = false;

	public static void debug(String tag, Object msg) {
		if (debugEnabled) {
			StringBuilder result = new StringBuilder();
			// Example: debug("cache", "x") logs "cache:  x" at debug level under tag "debug".
			result.append(tag).append(":").append("  ").append(msg);
			Log.d("debug", result.toString());
		}
	}

	public static void verbose(String tag, Object msg) {
		if (debugEnabled) {
			StringBuilder result = new StringBuilder();
			result.append(tag).append(":").append("  ").append(msg);
			Log.v("debug", result.toString());
		}
	}

	public static void info(Object tag, Object msg) {
		if (debugEnabled) {
			StringBuilder result = new StringBuilder();
			result.append(tag).append(":").append("  ").append(msg);
			Log.i("debug", result.toString());

		}
	}

	public static void warn(String tag, Object msg) {
		if (debugEnabled) {
			StringBuilder result = new StringBuilder();
			result.append(tag).append(":").append("  ").append(msg);
			Log.w("debug", result.toString());
		}
	}

	public static void error(String tag, Object msg) {
		if (debugEnabled) {
			StringBuilder result = new StringBuilder();
			result.append(tag).append(":").append("  ").append(msg);
			Log.e("debug", result.toString());
		}
	}

	public static void sdkError(Object msg) {
		if (debugEnabled) {
			StringBuilder result = new StringBuilder();
			result.append(msg);
			Log.e("SollaniaMSDK", result.toString());
		}
	}
}
