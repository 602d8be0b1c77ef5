package com.melnovio.clean.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.melnovio.clean.network.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the main thread and keeps them in a memory cache. The cache also
 * holds bitmaps stored by key (the app lock keeps blurred icons under the package name).
 */
public class ImageLoader {

    /** Called on the main thread with the bitmap, or with null when the load failed. */
    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap, String url);
    }

    private static ImageLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> cache;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        // An eighth of the heap, counted in bytes.
        int maxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /** Loads url and shows it in imageView when it arrives; a failed load leaves the view as it is. */
    public static void display(Context context, final ImageView imageView, String url) {
        getInstance(context).load(url, new ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** callback may be null, which just fills the cache. */
    public void load(final String url, final ImageLoadCallback callback) {
        Bitmap cached = TextUtils.isEmpty(url) ? null : getBitmap(url);
        if (cached != null || TextUtils.isEmpty(url)) {
            deliver(callback, cached, url);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(url);
                if (bitmap != null) {
                    putBitmap(url, bitmap);
                }
                deliver(callback, bitmap, url);
            }
        });
    }

    /** Stores bitmap under key; a null bitmap removes the key. */
    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            cache.remove(key);
        } else {
            cache.put(key, bitmap);
        }
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = NetworkUtils.openConnection2(url, context);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.debug("ImageLoader", "load failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliver(final ImageLoadCallback callback, final Bitmap bitmap, final String url) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onImageLoaded(bitmap, url);
            }
        });
    }
}
