/*
 * Loads bundled asset data into in-memory tables held by MyApplication, starting each load on its
 * own background thread. Each loader first checks whether its MyApplication table is already
 * filled and, if not, reads an asset, runs the bytes through AesCryptUtils.encrypt, writes them to
 * the files directory and unzips one named entry. It then splits that entry's text into lines and
 * tab-separated fields, fills the table, deletes the temporary files and stores the table back.
 * initAll starts the whitelist seeding and the four loaders with no ordering between them and
 * returns before any finishes. resolveMatchingPaths expands a path holding a "<<<" regex marker
 * against the directories that exist on disk.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.KeyValue;
import com.melnovio.clean.model.WhiteProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheLoader {

    public final static String PROCESS_DIR = "process";

    /**
     * Asset names; each is also the name of the temporary file written under the files directory,
     * and its unzipped entry is named by the part before the dot.
     */
    public final static String AK_FILE = "ak.png";
    public final static String C_FILE = "c.png";
    public final static String AP_FILE = "ap.png";
    public final static String AD_FILE = "ad.png";


    /**
     * 程序初始化
     */
    public static void initAll(Context context) {
        // Each call only starts a thread, so the five tasks run concurrently and callers cannot
        // assume any table is ready when initAll returns.
        initWhiteList(context);

        loadCData(context);
        loadApData(context);
        loadAdData(context);
        loadAkData(context);
    }

    /**
     * 初始化白名单
     */
    public static void initWhiteList(final Context context) {
        // 初始化进程白名单内部数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A preference flag makes the seeding run only once; it is set only after
                // addProcesses returns, so a failure before that point repeats the seeding on the
                // next call.
                boolean initWhiteList = SharedPrefs.getBoolean2(context, "initProcessWhiteList");
                if (!initWhiteList) {
                    // 放入默认白名单数据
                    ArrayList<WhiteProcess> list = new ArrayList<WhiteProcess>();

                    // 系统默认输入法
                    String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD);
                    // DEFAULT_INPUT_METHOD holds a component name of the form package/class, so
                    // the text before the first '/' is the package, e.g.
                    // "com.example.ime/.ImeService" gives "com.example.ime"; a value without '/'
                    // adds nothing.
                    if (!TextUtils.isEmpty(defaultInputMethod)) {
                        if (defaultInputMethod.contains("/")) {
                            String packageName = defaultInputMethod.substring(0, defaultInputMethod.indexOf("/"));
                            WhiteProcess whiteProcess = new WhiteProcess();
                            whiteProcess.systemApp = true;
                            whiteProcess.packageName = packageName;
                            list.add(whiteProcess);
                        }
                    }

                    // Called even when the list is empty, so the flag is still set when no input
                    // method was found.
                    WhiteListManager.getInstance().addProcesses(context, list);

                    // 标记为已初始化
                    SharedPrefs.putBoolean2(context, "initProcessWhiteList", true);
                }
            }
        }).start();
    }

    /**
     * 提取包名
     */
    public static void loadAkData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-empty list means an earlier load finished, so nothing is redone; an empty
                // or null one triggers a full reload.
                ArrayList<String> packageNames = MyApplication.getInstance().getPackageNames();
                if (packageNames == null || packageNames.size() == 0) {
                    ArrayList<String> list = new ArrayList<String>();
                    byte[] bytes = AssetUtils.readAsset(context, AK_FILE);
                    try {
                        // The transformed bytes go to a real file because ZipUtils works on a
                        // File; only the entry named "ak" is extracted beside it.
                        byte[] decrypt = AesCryptUtils.encrypt(bytes);
                        File file = new File(context.getFilesDir(), AK_FILE);
                        AssetUtils.writeFile(context, file.getAbsolutePath(), decrypt);
                        ZipUtils.unzipMatching(file, file.getParent(), "ak");

                        String str = AssetUtils.readFileText(context, new File(file.getParent(), "ak"));
                        // One package name per line; list.contains skips duplicates.
                        String[] split = str.split("\n");
                        if (split != null) {
                            for (String pack : split) {
                                if (!list.contains(pack)) {
                                    list.add(pack);
                                }
                            }
                        }

                        // Cleanup runs only when every earlier step succeeded; an exception jumps
                        // to the catch and leaves both files on disk.
                        file.delete();
                        new File(file.getParent(), "ak").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored even when empty or partly filled after an exception; an empty list
                    // lets a later call try again.
                    MyApplication.getInstance().setPackageNames(list);
                }
            }
        }).start();
    }

    /**
     * 解析 c.png 数据
     */
    public static void loadCData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String language = Locale.getDefault().getLanguage();
                // Language code from the default locale; any language other than "zh" drops rows
                // holding Chinese text.
                boolean isZh = language.equalsIgnoreCase("zh");
                HashMap<String, ArrayList<KeyValue>> junkCacheMap = MyApplication.getInstance().getJunkCacheMap();
                if (junkCacheMap == null || junkCacheMap.size() == 0) {
                    try {
                        byte[] bytes = AssetUtils.readAsset(context, C_FILE);
                        byte[] decrypt = AesCryptUtils.encrypt(bytes);
                        File file = new File(context.getFilesDir(), C_FILE);
                        AssetUtils.writeFile(context, file.getAbsolutePath(), decrypt);
                        ZipUtils.unzipMatching(file, file.getParent(), "c");
                        String str = AssetUtils.readFileText(context, new File(file.getParent(), "c"));
                        String[] split = str.split("\n");
                        if (split != null) {
                            for (String pack : split) {
                                String[] split2 = pack.split("\t");
                                // Each row needs at least four tab fields: [0] group key, [1] text
                                // checked for Chinese, [2] and [3] the KeyValue pair; a shorter
                                // row throws, which the catch turns into an end of parsing.
                                if (!isZh && containsChinese(split2[1])) {
                                    Logger.debug("cache中文", split2[1]);
                                    continue;
                                }

                                String key = split2[0];
                                // Rows sharing field 0 are collected into one list; put stores the
                                // same list again, which only matters the first time a key
                                // appears.
                                ArrayList<KeyValue> cleanInfos = junkCacheMap.get(key);
                                if (cleanInfos == null) {
                                    cleanInfos = new ArrayList<KeyValue>();
                                }
                                KeyValue cleanInfo = new KeyValue();
                                cleanInfo.key = split2[2];
                                cleanInfo.value = split2[3];
                                cleanInfos.add(cleanInfo);
                                junkCacheMap.put(key, cleanInfos);
                            }
                        }
                        file.delete();
                        new File(file.getParent(), "c").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MyApplication.getInstance().setJunkCacheMap(junkCacheMap);
                }
            }
        }).start();

    }

    /**
     * 判断一个字符串是否含有中文
     *
     * @param str 字符串
     * @return true 包含中文字符<br/>false 不包含中文字符
     */
    public static boolean containsChinese(String str) {
        boolean temp = false;
        // Range U+4E00 to U+9FA5 of CJK ideographs; find needs just one such character, so "abc中"
        // gives true and "abc" gives false.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            temp = true;
        }
        return temp;
    }

    /**
     * 解析 ap.png 数据
     */
    public static void loadApData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String language = Locale.getDefault().getLanguage();
                boolean isZh = language.equalsIgnoreCase("zh");
                HashMap<String, ArrayList<KeyValue>> rubbishCacheMap = MyApplication.getInstance().getResidualCacheMap();
                if (rubbishCacheMap == null || rubbishCacheMap.size() == 0) {
                    try {
                        byte[] bytes = AssetUtils.readAsset(context, AP_FILE);
                        byte[] decrypt = AesCryptUtils.encrypt(bytes);
                        File file = new File(context.getFilesDir(), AP_FILE);
                        AssetUtils.writeFile(context, file.getAbsolutePath(), decrypt);
                        ZipUtils.unzipMatching(file, file.getParent(), "ap");
                        String str = AssetUtils.readFileText(context, new File(file.getParent(), "ap"));
                        String[] split = str.split("\n");
                        if (split != null) {
                            for (String pack : split) {
                                // Field layout here differs from the c entry: [2] is the group
                                // key, [1] the KeyValue key and the checked text, [3] the value,
                                // and field 0 is not read.
                                String[] split2 = pack.split("\t");
                                String key = split2[2];
                                ArrayList<KeyValue> cleanInfos = rubbishCacheMap.get(key);
                                if (cleanInfos == null) {
                                    cleanInfos = new ArrayList<KeyValue>();
                                }
                                KeyValue cleanInfo = new KeyValue();
                                cleanInfo.key = split2[1];


                                // The skip comes before put, so a key whose every row is skipped
                                // never gets an empty list in the map.
                                if (!isZh && containsChinese(cleanInfo.key)) {
                                    Logger.debug("junk中文", cleanInfo.key);
                                    continue;
                                }
                                cleanInfo.value = split2[3];
                                cleanInfos.add(cleanInfo);
                                rubbishCacheMap.put(key, cleanInfos);
                            }
                        }
                        file.delete();
                        new File(file.getParent(), "ap").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyApplication.getInstance().setResidualCacheMap(rubbishCacheMap);
                }
            }
        }).start();
    }

    /**
     * 解析 ad.png 数据
     */
    public static void loadAdData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<KeyValue> values = MyApplication.getInstance().getCacheItems();
                if (values == null || values.size() == 0) {
                    ArrayList<KeyValue> keyValues = new ArrayList<KeyValue>();
                    try {
                        byte[] bytes = AssetUtils.readAsset(context, AD_FILE);
                        byte[] decrypt = AesCryptUtils.encrypt(bytes);
                        File file = new File(context.getFilesDir(), AD_FILE);
                        AssetUtils.writeFile(context, file.getAbsolutePath(), decrypt);
                        ZipUtils.unzipMatching(file, file.getParent(), "ad");
                        String str = AssetUtils.readFileText(context, new File(file.getParent(), "ad"));
                        String[] split = str.split("\n");
                        if (split != null) {
                            for (String pack : split) {
                                // Rows are not grouped; field 1 becomes the key and field 0 the
                                // value, the reverse of column order, and every row is kept.
                                String[] split2 = pack.split("\t");
                                KeyValue cleanInfo = new KeyValue();
                                cleanInfo.key = split2[1];
                                cleanInfo.value = split2[0];
                                keyValues.add(cleanInfo);
                            }

                        }
                        file.delete();
                        new File(file.getParent(), "ad").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyApplication.getInstance().setCacheItems(keyValues);
                }
            }
        }).start();

    }

    /**
     * 匹配相关匹配规则
     */
    public static ArrayList<String> resolveMatchingPaths(String parent, String path, ArrayList<String> files) {
        // Result holds only newly found absolute paths; a path without "<<<" returns an empty
        // list.
        ArrayList<String> list = new ArrayList<String>();
        if (path.contains("<<<")) {
            String prefix = path.substring(0, path.indexOf("<<<"));
            String endfixOfInput = path.substring(path.indexOf("<<<") + 3, path.length());
            String endfixOfPath = endfixOfInput;
            // 取前一个'/'之前的所有字符作为查找的正则dir pattern
            if (endfixOfPath.indexOf("/") > 0) {
                // Cut at the first '/' to get the regex segment, here "com\.foo.*"; a '/' at index
                // 0 leaves the endfix whole.
                endfixOfPath = endfixOfPath.substring(0, endfixOfPath.indexOf("/"));
            }

            if (new File(parent, prefix).exists()) {
                File[] files2 = new File(parent, prefix).listFiles();
                if (files2 != null && files2.length > 0) {
                    for (File file2 : files2) {
                        String pattern = endfixOfPath;

                        // String.matches needs the whole child name to match, so "com.foo.bar"
                        // matches the example pattern.
                        if (file2.getName().matches(pattern)) {
                            // 正则匹配
                            String matchPath = path.replace("<<<" + endfixOfPath, file2.getName());
                            if (new File(parent, matchPath).exists()) {
                                Logger.error("matchPath", matchPath);
                                // Paths already in the caller's list are left out, so repeated
                                // scans do not report the same directory twice.
                                if (!files.contains(new File(parent, matchPath).getAbsolutePath())) {
                                    list.add(new File(parent, matchPath).getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }

        }
        return list;
    }
}
