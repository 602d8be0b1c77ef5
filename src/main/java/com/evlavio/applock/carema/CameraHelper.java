package com.evlavio.applock.carema;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnovio.clean.utils.CameraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Takes the intruder photo with the front camera. Photos are plain JPEG files named
 * <millis>.data in getExternalFilesDir("img") (ImageRecord and CamaraPsErroActivity read the name
 * as the time taken).
 */
public class CameraHelper {

    private static CameraHelper instance;

    private final Context appContext;
    private Camera camera;
    private SurfaceView previewView;
    /** The screen and frame of a bound preview whose photo is not taken yet. */
    private WeakReference<Activity> pendingActivity;
    private WeakReference<FrameLayout> pendingFrame;
    private boolean photoPending;

    private CameraHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized CameraHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CameraHelper(context);
        }
        return instance;
    }

    /**
     * Shows the front-camera preview in the frame and takes a photo once the preview surface is
     * ready; the camera is released after the photo is saved.
     */
    public void bindPreview(Activity activity, FrameLayout frame) {
        releaseCamera();
        pendingActivity = new WeakReference<Activity>(activity);
        pendingFrame = new WeakReference<FrameLayout>(frame);
        photoPending = true;

        SurfaceView surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreviewAndShoot(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });
        frame.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewView = surfaceView;
    }

    private void startPreviewAndShoot(SurfaceHolder holder) {
        if (!photoPending || camera != null) {
            return;
        }
        try {
            camera = Camera.open(CameraUtils.getFrontCameraId());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    photoPending = false;
                    savePhoto(appContext, data);
                    releaseCamera();
                }
            });
        } catch (Exception e) {
            // No usable front camera (or it is busy): no photo this time.
            e.printStackTrace();
            closeCamera();
        }
    }

    /**
     * Called when the lock screen comes back: a preview cut off by releaseCamera() before its
     * photo was taken is bound again.
     */
    public void restoreCamera() {
        if (!photoPending || pendingActivity == null || pendingFrame == null) {
            return;
        }
        Activity activity = pendingActivity.get();
        FrameLayout frame = pendingFrame.get();
        if (activity != null && frame != null && !activity.isFinishing()) {
            bindPreview(activity, frame);
        } else {
            photoPending = false;
        }
    }

    /** Stops the preview, releases the camera and removes the preview view. */
    public void releaseCamera() {
        closeCamera();
        if (previewView != null) {
            ViewGroup parent = (ViewGroup) previewView.getParent();
            if (parent != null) {
                parent.removeView(previewView);
            }
            previewView = null;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    /** The same as bindPreview without any screen: preview into an off-screen texture, then a photo. */
    public static void takePhoto(Context context) {
        final Context target = context.getApplicationContext();
        Camera cam = null;
        try {
            cam = Camera.open(CameraUtils.getFrontCameraId());
            cam.setPreviewTexture(new SurfaceTexture(0));
            cam.startPreview();
            final Camera opened = cam;
            cam.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    savePhoto(target, data);
                    opened.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (cam != null) {
                cam.release();
            }
        }
    }

    /** Writes the JPEG bytes to getExternalFilesDir("img")/<millis>.data. */
    private static void savePhoto(Context context, byte[] data) {
        File dir = context.getExternalFilesDir("img");
        if (dir == null) {
            return;
        }
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".data");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
