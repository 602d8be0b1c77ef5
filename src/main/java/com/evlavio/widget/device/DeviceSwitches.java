/*
 * Static helpers that read and flip system switches: Bluetooth, Wi-Fi, ringer mode, auto-rotate,
 * mobile data and the camera torch. What each toggle returns differs. Bluetooth, Wi-Fi and ringer
 * return the requested new state, auto-rotate returns the state before the change, and mobile data
 * returns a fresh read. Mobile data is reached by reflection, on ConnectivityManager below
 * Lollipop and on TelephonyManager from Lollipop on. The torch helpers share one camera and one
 * partial wake lock through static fields, so openFlashCamera, turnOnFlashlight, toggleFlashlight
 * and isFlashlightOn all act on the same objects.
 */
package com.evlavio.widget.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceSwitches {

	/**
	 * Returns true only when an enable was requested. It returns false when a disable was
	 * requested or when the device has no adapter. The platform applies the change asynchronously,
	 * so the result is the requested state, not a confirmed one.
	 */
	public static boolean toggleBluetooth() {
		boolean turnOn = false;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null) {
			if (btAdapter.isEnabled()) {
				btAdapter.disable();
			} else {
				btAdapter.enable();
				turnOn = true;
			}
		}
		return turnOn;
	}

	public static boolean isBluetoothEnabled() {
		boolean enabled = false;
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null) {
			enabled = btAdapter.isEnabled();
		}
		return enabled;
	}

	public static int getRingerMode3(Context ctx) {
		int ret = -1;
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// The -1 start value is always overwritten by the current ringer mode.
		ret = am.getRingerMode();
		return ret;
	}

	/**
	 * Cycles silent to vibrate to normal. Any other value, normal included, goes to silent. The
	 * mode returned is the one requested, not read back.
	 */
	public static int cycleRingerMode(Context ctx) {
		int ret = -1;
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		ret = am.getRingerMode();
		if (ret == AudioManager.RINGER_MODE_SILENT) {
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			ret = AudioManager.RINGER_MODE_VIBRATE;
		} else if (ret == AudioManager.RINGER_MODE_VIBRATE) {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			ret = AudioManager.RINGER_MODE_NORMAL;
		} else {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			ret = AudioManager.RINGER_MODE_SILENT;
		}
		return ret;
	}

	public static boolean isWifiEnabled3(Context ctx) {
		boolean ret = false;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		ret = wm.isWifiEnabled();
		return ret;
	}

	/**
	 * The result is the requested state. It is never read back, so a refused change still reports
	 * the flip.
	 */
	public static boolean toggleWifi(Context ctx) {
		boolean ret = false;
		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled()) {
			wm.setWifiEnabled(false);
			ret = false;
		} else {
			wm.setWifiEnabled(true);
			ret = true;
		}
		return ret;
	}

	public static boolean isAutoRotateEnabled(final Context ctx) {
		// Defaults to true when the setting cannot be read. toggleAutoRotate then treats rotation
		// as on and writes 0.
		boolean ret = true;
		try {
			ret = (Settings.System.getInt(ctx.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) != 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// returns whether auto-rotate was enabled before the toggle
	public static boolean toggleAutoRotate(final Context ctx) {
		boolean ret = false;
		if (isAutoRotateEnabled(ctx)) {
			// Unlike the read, the writes are not wrapped in try, so an exception from putInt
			// propagates to the caller.
			Settings.System.putInt(ctx.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			ret = true;
		}
		else {
			Settings.System.putInt(ctx.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
			ret = false;
		}
		return ret;
	}

	public static boolean isMobileDataEnabled(Context ctx) {
		// The SDK string is parsed to an int. Below Lollipop the ConnectivityManager getter is
		// used, and from Lollipop on, TelephonyManager.getDataEnabled.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager cm = (ConnectivityManager) ctx.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> cmClass = cm.getClass();
			Class<?>[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			try {
				// A null parameter-type array looks up the no-argument overload. The setter lookup
				// that follows also runs, so a missing setter throws and the read reports false.
				Method method = cmClass.getMethod("getMobileDataEnabled", null);
				Method setMobileDataEnabledMethod = cmClass.getMethod(
						"setMobileDataEnabled", argClasses);
				boolean isMobileDataEnabled = (Boolean) method.invoke(cm);
				return isMobileDataEnabled;
			} catch (Exception e) {
				e.printStackTrace();
				// Any reflection failure, including a security exception from the invoked getter,
				// reads as data off.
				return false;
			}

		} else {
			TelephonyManager telephonyService = (TelephonyManager) ctx.
					getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> telephonyClass = telephonyService.getClass();
			Class<?>[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			try {
				Method method = telephonyClass.getMethod("getDataEnabled", null);
				Method setMobileDataEnabledMethod = telephonyClass.getMethod(
						"setDataEnabled", argClasses);
				boolean isMobileDataEnabled = (Boolean) method.invoke(telephonyService);
				return isMobileDataEnabled;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * A failed read counts as off, so this then attempts an enable. Returns the state read after
	 * the attempt, so a setter the system refuses leaves the reported state as it was.
	 */
	public static boolean toggleMobileData(final Context ctx) {
		if (isMobileDataEnabled(ctx)) {
			disableMobileData(ctx);
		} else {
			enableMobileData(ctx);
		}
		return isMobileDataEnabled(ctx);
	}

	/**
	 * Looks up both methods, then invokes the setter with false. Exceptions are printed and
	 * swallowed, so callers learn the outcome only by reading again, as toggleMobileData does.
	 */
	public static void disableMobileData(Context ctx) {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager cm = (ConnectivityManager) ctx.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> cmClass = cm.getClass();
			Class<?>[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			try {
				Method method = cmClass.getMethod("getMobileDataEnabled", null);
				Method setMobileDataEnabledMethod = cmClass.getMethod(
						"setMobileDataEnabled", argClasses);
				boolean isMobileDataEnabled = (Boolean) method.invoke(cm);
				setMobileDataEnabledMethod.invoke(cm, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			TelephonyManager telephonyService = (TelephonyManager) ctx.
					getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> telephonyClass = telephonyService.getClass();
			Class<?>[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			try {
				Method method = telephonyClass.getMethod("getDataEnabled", null);
				Method setMobileDataEnabledMethod = telephonyClass.getMethod(
						"setDataEnabled", argClasses);
				boolean isMobileDataEnabled = (Boolean) method.invoke(telephonyService);
				setMobileDataEnabledMethod.invoke(telephonyService, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same lookup as disableMobileData, but passes true to the setter. Failures are likewise
	 * swallowed.
	 */
	public static void enableMobileData(Context ctx) {
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager cm = (ConnectivityManager) ctx.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> cmClass = cm.getClass();
			Class<?>[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			try {
				Method method = cmClass.getMethod("getMobileDataEnabled", null);
				Method setMobileDataEnabledMethod = cmClass.getMethod(
						"setMobileDataEnabled", argClasses);
				boolean isMobileDataEnabled = (Boolean) method.invoke(cm);
				setMobileDataEnabledMethod.invoke(cm, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			TelephonyManager telephonyService = (TelephonyManager) ctx.
					getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> telephonyClass = telephonyService.getClass();
			Class<?>[] argClasses = new Class[1];
			argClasses[0] = boolean.class;
			try {
				Method method = telephonyClass.getMethod("getDataEnabled", null);
				Method setMobileDataEnabledMethod = telephonyClass.getMethod(
						"setDataEnabled", argClasses);
				boolean isMobileDataEnabled = (Boolean) method.invoke(telephonyService);
				setMobileDataEnabledMethod.invoke(telephonyService, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The single torch camera shared by the static helpers. Only toggleFlashlight's off path
	 * releases it and sets it to null.
	 */
	public static Camera flashCamera;
	/**
	 * Created lazily with the package name as its tag. It is released and set to null together
	 * with the camera when the torch is toggled off.
	 */
	public static PowerManager.WakeLock flashWakeLock;

	/**
	 * Releases any camera already held before opening a new one, so the field never holds two open
	 * cameras.
	 */
	public static void openFlashCamera() {
		if (flashCamera != null) {
			flashCamera.release();
		}
		flashCamera = Camera.open();
	}

	/**
	 * Always reopens the camera, picks torch, then on, then forced torch, and starts preview on a
	 * detached texture. It then holds a partial wake lock so the CPU keeps running while the torch
	 * is lit with the screen off. Any failure is printed and swallowed.
	 */
	public static void turnOnFlashlight(Context ctx) {
		try {
			openFlashCamera();
			Camera.Parameters camParams = flashCamera.getParameters();
			List<String> flashModes = camParams.getSupportedFlashModes();
			if (flashModes != null && flashModes.size() > 0) {
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					camParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				}
			} else {
				camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			flashCamera.setParameters(camParams);
			flashCamera.setPreviewTexture(new SurfaceTexture(0));
			flashCamera.startPreview();
			// The wake lock is created once and acquired only if not already held, so repeated
			// calls do not stack acquisitions.
			if (flashWakeLock == null) {
				PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
				flashWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ctx.getPackageName());
			}
			if (!flashWakeLock.isHeld()) {
				flashWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the camera only when none is held, then branches on isFlashlightOn. The off path sets
	 * the flash mode to off, stops preview, releases the camera and the wake lock, and sets both
	 * fields to null. The on path repeats turnOnFlashlight's steps on the held camera instead of
	 * reopening.
	 */
	public static void toggleFlashlight(Context ctx) {
		try {
			if (flashCamera == null) {
				openFlashCamera();
			}
			Camera.Parameters camParams = flashCamera.getParameters();
			if (isFlashlightOn()) {
				camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashCamera.setParameters(camParams);
				flashCamera.stopPreview();
				flashCamera.release();
				flashCamera = null;

				if (flashWakeLock != null) {
					if (flashWakeLock.isHeld()) {
						flashWakeLock.release();
					}
					flashWakeLock = null;
				}
			} else {
				List<String> flashModes = camParams.getSupportedFlashModes();
				if (flashModes != null && flashModes.size() > 0) {
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					} else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						camParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					}
				} else {
					camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				}
				flashCamera.setParameters(camParams);
				flashCamera.setPreviewTexture(new SurfaceTexture(0));
				flashCamera.startPreview();
				if (flashWakeLock == null) {
					PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
					flashWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ctx.getPackageName());
				}
				if (!flashWakeLock.isHeld()) {
					flashWakeLock.acquire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a camera is held, the device lists supported flash modes, and the current
	 * mode is not off. A device whose list is null therefore always reads as off.
	 */
	public static boolean isFlashlightOn() {
		boolean ret = false;
		try {
			if (flashCamera != null) {
				Camera.Parameters camParams = flashCamera.getParameters();
				if (camParams != null) {
					List<String> flashModes = camParams.getSupportedFlashModes();
					String flashMode = camParams.getFlashMode();
					ret = flashModes != null && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Scans the system feature list and stops at the first entry named FEATURE_CAMERA_FLASH.
	 */
	public static boolean hasCameraFlash(Context ctx) {
		boolean retVal = false;
		PackageManager pm = ctx.getPackageManager();
		FeatureInfo[] featuresArr = pm.getSystemAvailableFeatures();
		for (FeatureInfo f : featuresArr) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

}
