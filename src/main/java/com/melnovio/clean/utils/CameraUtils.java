/*
 * Finds the back and front cameras through the legacy android.hardware.Camera API and reports a
 * camera's resolution as a megapixel label. The id finders return the first matching camera index
 * or NO_CAMERA_ID. getCameraMegapixels takes that result directly, returns null for NO_CAMERA_ID,
 * and otherwise opens the camera briefly to read its supported picture sizes.
 */
package com.melnovio.clean.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;

import com.dravotor.xianxia.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class CameraUtils {
    public static final int BACK_CAMERA_ID = 0;
    public static final int FRONT_CAMERA_ID = 1;
    /**
     * Sentinel returned by both finders and checked by getCameraMegapixels.
     */
    public static final int NO_CAMERA_ID = 2;

    @SuppressLint("NewApi")
    public static int getBackCameraId() {
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the back camera
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Camera indexes run from 0 to getNumberOfCameras()-1. One CameraInfo object is reused and
        // refilled on each query.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }

        return NO_CAMERA_ID;
    }

    @SuppressLint("NewApi")
    public static int getFrontCameraId() {
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the front camera
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }

        return NO_CAMERA_ID;
    }

    @SuppressLint("NewApi")
    public static String getCameraMegapixels(Context context, int id) {
        // Stays null for NO_CAMERA_ID, when the camera reports no picture sizes, or when opening
        // or querying it throws, for example while another app holds the camera.
        String megapixels = null;

        if (id == NO_CAMERA_ID) {
            return megapixels;
        }

        Camera camera = null;
        try {
            camera = Camera.open(id);

            Camera.Parameters params = camera.getParameters();
            params.set("camera-id", 1);
            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            if (sizes != null) {
                int[] up = new int[sizes.size()];
                int[] side = new int[sizes.size()];

                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    int upX = size.height;
                    int sideY = size.width;
                    up[i] = upX;
                    side[i] = sideY;
                }

                // The largest height and the largest width are taken separately, so their product
                // can exceed the pixel count of every single listed size.
                int maxUp = findMax(up);
                int maxSide = findMax(side);
                float pxCount = maxUp * maxSide;

                // Released here and set to null so the finally block does not release it again.
                // The finally release therefore only covers paths that threw before this point.
                camera.release();
                camera = null;

                // Dividing by 10,000,000, rounding to one decimal and multiplying by 10 gives
                // whole megapixels. Example: 4000x3000 gives 12,000,000, then 1.2, then "1.2",
                // then 12.0 before the unit string is appended.
                float mgp = pxCount / 10000000;
                DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
                mgp = Float.parseFloat(df.format(mgp));

                megapixels = (10 * mgp) + context.getString(R.string.mega_pixels);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (camera != null) {
                camera.release();
            }
        }

        return megapixels;
    }

    /**
     * arr needs at least one element. An empty array throws, and getCameraMegapixels catches that
     * and returns null.
     */
    public static int findMax(int[] arr) {
        int max = arr[0];
        for (int i = 0; i < arr.length; i++) {
            if (max < arr[i]) {
                max = arr[i];
            }
        }
        return max;
    }

}
