/*
 * Resolves storage paths: the primary external storage directory, and the list of all mounted
 * volumes from StorageManager. getSecondaryStoragePath picks the second volume from that list.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Returns the second volume path. For example, [A, B] gives B, while a null result or a single
	 * path gives null.
	 */
	public static String getSecondaryStoragePath(Context context) {
		String[] volumePaths = getVolumePaths(context);
		return volumePaths != null && volumePaths.length > 1 ? volumePaths[1] : null;
	}
	

	public static String[] getVolumePaths(Context context) {
		String[] paths = null;
	    StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
	    Method getVolumePathsMethod = null;
		try {
			// getVolumePaths is looked up by name at run time. If it is absent, the method stays
			// null and the invocation below is skipped.
			getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

        // invoke getVolumePaths to get the paths of all volumes, returns array
        try {
			// Returns null if the lookup failed or if the invocation threw one of the caught
			// exceptions.
			paths = getVolumePathsMethod != null ? (String[]) getVolumePathsMethod.invoke(sm) : null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
	}
}
