/*
 * Builds a list of image records from the ".data" files in the app's external "img" directory.
 * Each record's path comes from its file, and its freshness and display date come from the file
 * name. A single shared instance, reached through getInstance, is used to call loadRecords. Each
 * call returns a new list of new records rather than filling the shared one.
 */
package com.evlavio.applock.mode;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlavio.applock.util.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageRecord {

    /**
     * 记录图片的绝对地址
     */
    public String path;

    /**
     * 记录图片的创建日期
     */
    public String date;

    /**
     * 设置是否是新文件
     */
    public boolean fresh;

    public Bitmap thumbnail;


    public static ImageRecord instance;

    public static ImageRecord getInstance() {
        if (instance == null) {
            instance = new ImageRecord();
        }
        return instance;
    }


    /**
     * 扫描 img 目录下的 .data 文件，生成图片记录列表
     *
     * @param refresh 未使用
     */
    public ArrayList<ImageRecord> loadRecords(Context context, boolean refresh) {
        int screenWidth = DisplayUtils.getScreenWidth(context) / 3;
        int screenHeight = DisplayUtils.getScreenHeight(context);
        ArrayList<ImageRecord> records = new ArrayList<>();
        File imgDir = context.getExternalFilesDir("img");
        // A missing directory, or one with no entries, gives an empty list.
        if (imgDir != null && imgDir.exists() && imgDir.listFiles().length > 0) {
            File[] recordFiles = imgDir.listFiles();
            Date date;
            for (int i = 0; i < recordFiles.length; i++) {
                File recordFile = recordFiles[i];
                if (recordFile.isFile() && recordFile.getName().endsWith(".data")) {
                    ImageRecord record = new ImageRecord();
                    record.path = recordFile.getAbsolutePath();
                    // The text between the last "/" and the last "." becomes the timestamp string,
                    // so ".../123.data" gives "123" and ".../old123.data" gives "old123".
                    String strTimestamp = record.path.substring(record.path.lastIndexOf("/") + 1, record.path.lastIndexOf("."));
                    // A name containing "old" marks an image that is not new. The first three
                    // characters are then dropped, which gives the right number only when "old" is
                    // at the start, as in "old123" giving "123".
                    if (strTimestamp.contains("old")) {
                        record.fresh = false;
                        strTimestamp = strTimestamp.substring(3);//old开头就去掉
                    } else {
                        record.fresh = true;
                    }
                    // The remaining text is read as milliseconds since the epoch. Any non-digit
                    // text makes parseLong throw NumberFormatException, which ends the whole scan.
                    long timeStamp = Long.parseLong(strTimestamp);
                    date = new Date(timeStamp);
                    // The date is shown as day/month/year with a 24-hour clock, in the device's
                    // default time zone.
                    record.date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
                    records.add(record);
                }
            }
        }
        return records;
    }
}
