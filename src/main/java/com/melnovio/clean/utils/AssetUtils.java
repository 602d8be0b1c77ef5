package com.melnovio.clean.utils;

import android.content.Context;
import android.os.Environment;

import com.dravotor.xianxia.R;
import com.melnovio.clean.model.JunkCategory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads assets and files, and sizes or deletes files and folders for the cleaners.
 */
public class AssetUtils {

    /** The bytes of the asset, or null when it cannot be read. */
    public static byte[] readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return readAll(in);
        } catch (IOException e) {
            Logger.debug("AssetUtils", "readAsset " + name + ": " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The asset as UTF-8 text, or null when it cannot be read. */
    public static String readAssetText(Context context, String name) {
        byte[] bytes = readAsset(context, name);
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Writes data to the file at path, replacing it; the parent folders are made when missing. */
    public static void writeFile(Context context, String path, byte[] data) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** The file as UTF-8 text, or null when it cannot be read. */
    public static String readFileText(Context context, File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readAll(in), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.debug("AssetUtils", "readFileText " + file + ": " + e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Deletes each path, folders with everything in them. */
    public static void deleteFiles(ArrayList<String> paths) {
        for (String path : paths) {
            deleteRecursively(new File(path));
        }
    }

    /** The size in bytes of a file, or of everything in a folder; 0 when it does not exist. */
    public static long getFileSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** The summed getFileSize of the paths. */
    public static long getTotalSize(ArrayList<String> paths) {
        long size = 0;
        for (String path : paths) {
            size += getFileSize(new File(path));
        }
        return size;
    }

    /** The gallery thumbnail caches on the shared storage, or null when there are none. */
    public static JunkCategory getExtraGroup(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return makeGroup(context, R.string.clean_thumbnails,
                new File(root, "DCIM/.thumbnails"), new File(root, "Pictures/.thumbnails"));
    }

    /** The file fragments recovered by disk checks (LOST.DIR), or null when there are none. */
    public static JunkCategory getDefaultGroup(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return makeGroup(context, R.string.clean_lost_files, new File(root, "LOST.DIR"));
    }

    private static JunkCategory makeGroup(Context context, int nameRes, File... folders) {
        JunkCategory category = new JunkCategory();
        for (File folder : folders) {
            long size = getFileSize(folder);
            if (size > 0) {
                category.paths.add(folder.getAbsolutePath());
                category.totalSize += size;
            }
        }
        if (category.paths.isEmpty()) {
            return null;
        }
        category.name = context.getString(nameRes);
        category.summary = FileSizeUtil.formatBytesWithUnit(category.totalSize);
        category.iconRes = R.drawable.icon_ad;
        return category;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
