/*
 * Reads and flips phone settings through Android system services: ringer mode, auto-rotation,
 * mobile data, flashlight and Wi-Fi. Each toggle reads the current state, writes the other one and
 * returns a state value. Mobile data is read and set through getter and setter methods found by
 * name via reflection, on ConnectivityManager below SDK 21 and on TelephonyManager from 21 on. The
 * flashlight methods share the static camera and wakeLock fields; a handle opened by any of them
 * stays in place until toggleFlashlight switches the light off and releases both.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceToggles {

	/**
	 * The single shared Camera handle. openCamera reuses it when already open, and only
	 * toggleFlashlight's off branch sets it back to null.
	 */
	public static Camera camera = null;
	/**
	 * Partial wake lock created the first time the light is switched on and kept across calls; it
	 * is acquired while the light is on, and released and cleared in toggleFlashlight's off
	 * branch.
	 */
	public static PowerManager.WakeLock wakeLock = null;

	public static int getRingerMode2(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int tasksize = audioManager.getRingerMode();
		return tasksize;
	}

	/**
	 * 0静默 1震动 2响铃  三种模式循环转换
	 */
	public static int toggleRingerMode(Context context) {
		// Any mode other than silent or vibrate, normal included, falls to the else branch and
		// becomes silent; the returned value is the mode just requested, not one read back from
		// AudioManager.
		int audio = 0;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio = audioManager.getRingerMode();
		if (audio==AudioManager.RINGER_MODE_SILENT) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			audio = AudioManager.RINGER_MODE_VIBRATE;
		} else if (audio==AudioManager.RINGER_MODE_VIBRATE) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audio = AudioManager.RINGER_MODE_NORMAL;
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			audio = AudioManager.RINGER_MODE_SILENT;
		}
		return audio;
	}

	/**
	 * 自动旋转关闭时返回true，读取设置失败时也返回true
	 */
	public static boolean isAutoRotateEnabled(Context context) {
		// Only a non-zero ACCELEROMETER_ROTATION clears the flag; e.g. a stored 1 gives false and
		// a stored 0 gives true.
		boolean rotationOff = true;
		try {
			int si = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION );
			if (si!=0) {
				rotationOff = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotationOff;
	}

	/**
	 * 循环打开/关闭自动旋转屏幕。关闭后返回true。
	 */
	public static boolean toggleAutoRotate(Context context) {
		// isAutoRotateEnabled returns true when rotation is off, so the true branch writes 1 to
		// turn it on and returns false, and the false branch writes 0 and returns true.
		boolean newAutoRotateEnabled = false;
		if (isAutoRotateEnabled(context)) {
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			newAutoRotateEnabled = true;
		}
		return newAutoRotateEnabled;
	}

	/**
	 * 判断是否启动数据链路
	 */
	public static boolean isMobileDataEnabled(Context context) {
		boolean isMobileDataEnabled = false;
		// Build.VERSION.SDK is the API level as a string; parsing it picks the service whose
		// data-enabled methods are looked up by name.
		int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sdkVersion<21) {
			// For Versions < 21 Use:
			ConnectivityManager dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method dataMtd = null;
			try {
				dataMtd = dataManager.getClass().getMethod("getMobileDataEnabled");
				Class<?>[] types = new Class[] {  boolean.class };
				// The setter lookup runs before the getter is invoked, so on a device lacking
				// either method the thrown exception is caught and false is returned.
				dataManager.getClass().getMethod("setMobileDataEnabled", types);
				isMobileDataEnabled = (Boolean) dataMtd.invoke(dataManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// For Versions >= 21 Use:
			TelephonyManager dataManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method dataMtd = null;
			try {
				dataMtd = dataManager.getClass().getMethod("getDataEnabled");
				Class<?>[] types = new Class[] { boolean.class };
				dataManager.getClass().getMethod("setDataEnabled", types);
				isMobileDataEnabled = (Boolean) dataMtd.invoke(dataManager);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isMobileDataEnabled;
	}

	/**
	 * 循环打开/关闭数据流量。
	 */
	public static boolean toggleMobileData(Context context) {
		// A failed setter is only printed, so the state is read again after the attempt.
		boolean enabled = isMobileDataEnabled(context);
		if (enabled) {
			disableMobileData(context);
		} else {
			enableMobileData(context);
		}
		// Example: data is on and setDataEnabled throws, so the read-back is still true and the
		// caller gets true again.
		return isMobileDataEnabled(context);
	}

	/**
	 * 关闭移动数据流量。
	 */
	public static void disableMobileData(Context context) {
		// Mirrors enableMobileData but passes false to the setter; any reflection or invocation
		// failure is printed and the method returns normally.
		int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sdkVersion<21) {
			// For Versions < 21 Use:
			ConnectivityManager dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method dataMtd = null;
			try {
				dataMtd = dataManager.getClass().getMethod("getMobileDataEnabled");
				Class<?>[] types = new Class[] {  boolean.class };
				Method setMtd = dataManager.getClass().getMethod("setMobileDataEnabled", types);
				((Boolean) dataMtd.invoke(dataManager)).booleanValue();
				setMtd.invoke(dataManager, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// For Versions >= 21 Use:
			TelephonyManager dataManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method dataMtd = null;
			try {
				dataMtd = dataManager.getClass().getMethod("getDataEnabled");
				Class<?>[] types = new Class[] { boolean.class };
				Method setMtd = dataManager.getClass().getMethod("setDataEnabled", types);
				((Boolean) dataMtd.invoke(dataManager)).booleanValue();
				setMtd.invoke(dataManager, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开手机数据流量
	 */
	public static void enableMobileData(Context context) {
		// Picks the service by API level as isMobileDataEnabled does, then invokes the found
		// setter with true; failures are only printed.
		int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sdkVersion<21) {
			// For Versions < 21 Use:
			ConnectivityManager dataManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method dataMtd = null;
			try {
				dataMtd = dataManager.getClass().getMethod("getMobileDataEnabled");
				Class<?>[] types = new Class[] {  boolean.class };
				Method setMtd = dataManager.getClass().getMethod("setMobileDataEnabled", types);
				((Boolean) dataMtd.invoke(dataManager)).booleanValue();
				setMtd.invoke(dataManager, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// For Versions >= 21 Use:
			TelephonyManager dataManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method dataMtd = null;
			try {
				dataMtd = dataManager.getClass().getMethod("getDataEnabled");
				Class<?>[] types = new Class[] { boolean.class };
				Method setMtd = dataManager.getClass().getMethod("setDataEnabled", types);
				((Boolean) dataMtd.invoke(dataManager)).booleanValue();
				setMtd.invoke(dataManager, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Camera.open() opens the first back-facing camera and returns null on a device without one;
	 * the field then stays null and the next call tries again.
	 */
	public static void openCamera() {
		// A camera already held cannot be opened again, so the existing handle is reused.
		if (camera == null) {
			camera = Camera.open();
		}
	}

	/**
	 * 打开手电筒
	 */
	public static void turnFlashlightOn(Context context) {
		// Only switches on: while already on, this reapplies the flash mode and preview on the
		// held handle. If openCamera leaves camera null, getParameters throws and the catch prints
		// it, so nothing is lit.
		try {
			openCamera();
			Camera.Parameters params = camera.getParameters();

			// Torch is preferred, then ON; a non-empty list with neither leaves the flash mode the
			// camera already had.
			List<String> flashModes = params.getSupportedFlashModes();
			// 检查是否支持手电筒模式。注意：该模式与自动模式（FLASH_MODE_AUTO）不同。
			if (flashModes != null && flashModes.size() > 0) {
				// 如果支持手电筒模式。使用该模式。
				if (flashModes .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
			} else {
				// 否则设置手电筒模式为手电筒模式。
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			camera.setParameters(params);

			// The preview needs a target, and a SurfaceTexture on texture name 0 supplies one
			// without any view on screen.
			SurfaceTexture surfaceTexture = new SurfaceTexture(0);
			camera.setPreviewTexture(surfaceTexture);

			camera.startPreview();

			// Created once and tagged with the package name; the isHeld check keeps repeated
			// turn-ons from acquiring it twice, since wake locks are reference-counted by default
			// and the off path releases it once.
			if (wakeLock == null ) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
			}
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭或开启手电筒。
	 */
	public static void toggleFlashlight(Context context) {
		try {
			openCamera();
			Camera.Parameters params = camera.getParameters();
			// The off branch releases the camera and nulls the field, so the next flashlight call
			// opens a fresh handle through openCamera.
			if (isFlashlightOn()) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.stopPreview();
				camera.release();
				camera = null;
				// Released only if held, then dropped, so the next turn-on creates a new wake
				// lock.
				if (wakeLock!=null) {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					wakeLock = null;
				}
			} else {
				// The on branch repeats turnFlashlightOn's mode choice, preview start and
				// wake-lock acquire on the same handle.
				List<String> flashModes = params.getSupportedFlashModes();
				// 检查是否支持手电筒模式。注意：该模式与自动模式（FLASH_MODE_AUTO）不同。
				if (flashModes != null && flashModes.size() > 0) {
					// 如果支持手电筒模式。使用该模式。
					if (flashModes .contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					}
				} else {
					// 否则设置手电筒模式为手电筒模式。
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}

				camera.setParameters(params);

				SurfaceTexture surfaceTexture = new SurfaceTexture(0);
				camera.setPreviewTexture(surfaceTexture);

				camera.startPreview();

				if (wakeLock == null ) {
					PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
				}
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断手电筒是否打开
	 */
	public static boolean isFlashlightOn() {
		// Reports on when the camera lists supported flash modes and its current mode is anything
		// but OFF; e.g. TORCH gives true, and a null current mode also gives true because equals
		// is called on the OFF constant.
		boolean isFlashlightOn = false;
		try {
			// Side effect: opens the camera if no handle is held in the static field.
			openCamera();
			// openCamera leaves the field null when no camera could be opened, so this reports off
			// instead of failing.
			if (camera==null) {
				return false;
			}
			Camera.Parameters params = camera.getParameters();
			if (params==null) {
				return false;
			}
			List<String> flashModes = params.getSupportedFlashModes();

			String flashMode = params.getFlashMode();
			if (flashModes!=null && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
				isFlashlightOn = true;
			} else {
				isFlashlightOn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFlashlightOn;
	}

	/**
	 * 判断手机是否拥有闪光灯
	 */
	public static boolean hasFlashHardware(Context context) {
		// Scans every feature the system reports and stops at the first FEATURE_CAMERA_FLASH
		// entry; no camera is opened.
		boolean cameraFlash = false;
		FeatureInfo[] fs = context.getPackageManager().getSystemAvailableFeatures();
		for (FeatureInfo f : fs) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				cameraFlash = true;

				break;
			}
		}
		return cameraFlash;
	}

	/**
	 * A null WifiManager reports false instead of throwing.
	 */
	public static boolean isWifiEnabled(Context context) {
		boolean enabled = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager==null) {
			enabled = false;
		} else {
			enabled = wifiManager.isWifiEnabled();
		}
		return enabled;
	}

	/**
	 * The returned value is the state requested, not one read back; with no WifiManager nothing
	 * changes and false is returned.
	 */
	public static boolean toggleWifi(Context context) {
		boolean wifisOn = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager==null) {
			wifisOn = false;
		} else if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
			wifisOn = false;
		} else {
			wifiManager.setWifiEnabled(true);
			wifisOn = true;
		}
		return wifisOn;
	}

}
