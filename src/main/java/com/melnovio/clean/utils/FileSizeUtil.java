/*
 * Turns byte counts into short display strings in B, KB, MB or GB using 1024-based steps and
 * DecimalFormat, and compares two sizes by the whole-number part they would show.
 */
package com.melnovio.clean.utils;

import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * 将字节数格式化为适合显示的格式，如：8G/8M/8k/8byte等，保留1位小数。
     */

    public static String formatBytesAuto(long bytes) {
        // Thresholds are strict, so exactly 1024 bytes stays in bytes as "1024.0##B", while 1536
        // becomes "1.5##KB"; the number and the unit are joined by "##".
        String fileSize = "";

        DecimalFormat df = new DecimalFormat("#0.0");

        if (bytes > 1073741824) {
            fileSize = df.format(bytes / 1073741824f) + "##GB";
        } else if (bytes > 1048576) {
            fileSize = df.format(bytes / 1048576f) + "##MB";
        } else if (bytes > 1024) {
            fileSize = df.format(bytes / 1024f) + "##KB";
        } else {
            fileSize = df.format(bytes) + "##B";
        }
        return fileSize;
    }

    public static String formatBytesMb(long bytes) {
        String fileSize = "";

        // Pattern "#0" rounds half-even, so 1572864 bytes (1.5 MB) gives "2##MB" and 2621440 bytes
        // (2.5 MB) also gives "2##MB".
        DecimalFormat df = new DecimalFormat("#0");
        fileSize = df.format(bytes / 1048576f) + "##MB";
        return fileSize;
    }

    public static String formatBytesWithUnit(long bytes) {
        String fileSize = "";

        // Same scale choice as formatBytesAuto, but the unit follows the number directly, e.g.
        // 1536 gives "1.5KB".
        DecimalFormat df = new DecimalFormat("#0.0");

        if (bytes > 1073741824) {
            fileSize = df.format(bytes / 1073741824f) + "GB";
        } else if (bytes > 1048576) {
            fileSize = df.format(bytes / 1048576f) + "MB";
        } else if (bytes > 1024) {
            fileSize = df.format(bytes / 1024f) + "KB";
        } else {
            fileSize = df.format(bytes) + "B";
        }
        return fileSize;
    }

    public static boolean isSameDisplayedSize(long bytes1, long bytes2){
        String fileSize1 = "";
        String fileSize2 = "";

        DecimalFormat df = new DecimalFormat("#0.0");

        if (bytes1 > 1073741824) {
            fileSize1 = df.format(bytes1 / 1073741824f);
        } else if (bytes1 > 1048576) {
            fileSize1 = df.format(bytes1 / 1048576f);
        } else if (bytes1 > 1024) {
            fileSize1 = df.format(bytes1 / 1024f);
        } else {
            fileSize1 = df.format(bytes1);
        }

        if (bytes2 > 1073741824) {
            fileSize2 = df.format(bytes2 / 1073741824f);
        } else if (bytes2 > 1048576) {
            fileSize2 = df.format(bytes2 / 1048576f);
        } else if (bytes2 > 1024) {
            fileSize2 = df.format(bytes2 / 1024f);
        } else {
            fileSize2 = df.format(bytes2);
        }

        // Dropping the last two characters removes the separator and the tenths digit, leaving the
        // whole part; units are not compared, so 1536 bytes ("1.5") and 1126 bytes ("1.1") both
        // give 1 and match.
        fileSize1 = fileSize1.substring(0, fileSize1.length()-2);
        fileSize2 = fileSize2.substring(0, fileSize2.length()-2);

        return Integer.parseInt(fileSize1) == Integer.parseInt(fileSize2) ? true : false;
    }

    public static float roundToOneDecimal(float f){
        // Example: 1.26 becomes 12.6, rounds to 13, and 1.3 is returned.
        return Math.round(f * 10) / 10f;
    }

    /**
     * 将以MB为单位的数值格式化为G，保留2位小数
     */
    public static String formatBytesGb(long bytes) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Example: 2048 gives "2.00GB" and 1536 gives "1.50GB".
        return df.format(bytes / 1024f) + "GB";
    }
}
