/*
 * Collects device facts as display text: CPU core count, the current frequency of each core, cpu0
 * minimum and maximum frequency, hardware name, battery design capacity, total RAM, storage sizes,
 * screen size and Android release. Most values come from kernel files under /sys and /proc, read
 * either with a FileReader or by running /system/bin/cat through ProcessBuilder. The raw kHz, kB
 * or µAh numbers are then scaled to MHz, GHz, bytes or mAh. Each file or command reader catches
 * its own exceptions and returns a fixed fallback: null, an empty string, "0", the stopped text or
 * a count of 1. getCpuSummary and getStorageSummary combine private helpers into one line each.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import com.dravotor.xianxia.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SystemInfo {

    /**
     * 获取所有CPU核心的频率
     *
     * @param c
     * @return
     */
    public static ArrayList<String> getCpuFrequencies(Context c) {
        // Each cpuN directory gets one entry, so the list is as long as getCpuCoreCount() reports
        // and is in core order.
        int cores = getCpuCoreCount();
        String frequency[] = new String[cores];
        for (int i = 0; i < cores; i++) {
            frequency[i] = readCpuFrequency(c, i);
            System.out.println(i + "  : " + frequency[i]);
        }
        ArrayList<String> frequencies = new ArrayList<>();
        for(String str:frequency){
            frequencies.add(str);
        }
        return frequencies;
    }

    /**
     * 读取指定CPU核心的当前频率
     *
     * @param c
     * @param corenum
     * @return
     */
    private static String readCpuFrequency(Context c, int corenum) {
        String frequency;
        String filePath = "/sys/devices/system/cpu/cpu" + corenum
                + "/cpufreq/scaling_cur_freq";
        BufferedReader br = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                frequency = c.getString(R.string.stopped);
            } else {
                FileReader fr = new FileReader(filePath);
                br = new BufferedReader(fr);
                String text = br.readLine();
                // The file holds kHz, and integer division gives MHz, so 1804800 becomes 1804MHz.
                // A missing file, an empty read or a value that is not a number all yield the
                // stopped text.
                frequency = String.valueOf(Long.parseLong(text.trim()) / 1000) + "MHz";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            frequency = c.getString(R.string.stopped);
        } catch (Exception e) {
            e.printStackTrace();
            frequency = c.getString(R.string.stopped);
        } finally {
            // Runs on every path, including the missing-file branch where br is still null, which
            // closeQuietly ignores.
            closeQuietly(br);
        }

        return frequency;
    }

    /**
     * 获取电池容量
     *
     * @param c
     * @return
     */
    public static String getBatteryCapacity(Context c) {
        // Returns null when the uevent file is missing, the key is not found within the first 61
        // lines, or the line has no number after "=".
        String capacity = null;
        BufferedReader br = null;
        try {
            File file = new File("/sys/class/power_supply/battery/uevent");
            String scaliningText = "POWER_SUPPLY_CHARGE_FULL_DESIGN";
            if (file.exists()) {
                FileReader fr = new FileReader("/sys/class/power_supply/battery/uevent");
                br = new BufferedReader(fr);
                // Only this first line is trimmed. The loop stops at the first line that starts
                // with the key, ignoring case, or after 60 more lines. Once the file ends,
                // readLine gives null, which isEmpty treats as empty, so the loop runs on to its
                // limit. An empty file makes trim throw here, and the catch leaves the result
                // null.
                String text = br.readLine().trim();
                int index = 0;
                while (index < 60 && (TextUtils.isEmpty(text) || !text.toUpperCase().startsWith(scaliningText.toUpperCase()))) {
                    text = br.readLine();
                    index++;
                }

                if (!(TextUtils.isEmpty(text)) && text.toUpperCase().startsWith(scaliningText.toUpperCase())) {
                    // Example: POWER_SUPPLY_CHARGE_FULL_DESIGN=3000000 splits into the key and
                    // 3000000, which gives 3000mAh.
                    String[] split = text.trim().split("=");
                    if (split.length > 1) {
                        // The kernel gives the design charge in microampere-hours.
                        capacity = Long.parseLong(split[1].trim()) / 1000 + "mAh";
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
        }

        return capacity;
    }

    /**
     * 获取CPU最小频率
     *
     * @return
     */
    public static String getCpuMinFrequency() {
        String frequency;
        // Reads the value through a cat child process instead of a FileReader. The first output
        // line is in kHz and is scaled to MHz with no decimals, so 300000 becomes 300MHz. Any
        // failure, including no output, gives "0" with no unit.
        String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
        ProcessBuilder cmd;
        Process process = null;
        BufferedReader br = null;
        try {
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            InputStream in = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(
                    in));
            String line = br.readLine().trim();
            float maxFreq = Float.parseFloat(line);
            DecimalFormat df = new DecimalFormat("#");
            frequency = df.format(maxFreq / 1000) + "MHz";
        } catch (Exception ex) {
            ex.printStackTrace();
            frequency = "0";
        } finally {
            // The reader is closed and the child process destroyed on every path, so no process
            // outlives the call.
            closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }
        return frequency;
    }


    /**
     * 获取CPU最大频率
     *
     * @return
     */
    public static String getCpuMaxFrequency() {
        String frequency;
        // Same steps as getCpuMinFrequency but on cpuinfo_max_freq, and again for cpu0 only;
        // 2208000 becomes 2208MHz.
        String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
        ProcessBuilder cmd;
        Process process = null;
        BufferedReader br = null;
        try {
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            InputStream in = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(
                    in));
            String line = br.readLine().trim();
            float maxFreq = Float.parseFloat(line);
            DecimalFormat df = new DecimalFormat("#");
            frequency = df.format(maxFreq / 1000) + "MHz";
        } catch (Exception ex) {
            ex.printStackTrace();
            frequency = "0";
        } finally {
            closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }
        return frequency;
    }

    /**
     * 获取Android 版本
     *
     * @return
     */
    public static String getAndroidVersion() {
        String androidVersion = Build.VERSION.RELEASE;
        return androidVersion;
    }


    /**
     * 获取屏幕分辨率
     *
     * @param c
     * @return
     */
    public static String getScreenResolution(Context c) {
        WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Width is written first and follows the current rotation, so the same phone gives
        // 1080x2340 in portrait and 2340x1080 in landscape.
        String screenResolution = display.getWidth() + "x" + display.getHeight();
        return screenResolution;
    }

    /**
     * 获取CPU摘要
     *
     * @param c
     * @return
     */
    public static String getCpuSummary(Context c) {
        StringBuilder cpuSummary = new StringBuilder();
        String hardware = getCpuHardware();
        int cores = getCpuCoreCount();
        String frequency = getCpuMaxFrequencyGhz();
        // A failed hardware read appends the text null, and a failed frequency read appends 0 with
        // no GHz. For example, hardware X with 8 cores and 2208000 kHz gives "X 8", then the cores
        // text, then "2.2GHz".
        cpuSummary.append(hardware);
        cpuSummary.append(" ");
        cpuSummary.append(cores);
        cpuSummary.append(c.getString(R.string.cpu_cores_txt));
        cpuSummary.append(frequency);
        return cpuSummary.toString();
    }

    /**
     * 获取总内存
     *
     * @param c
     * @return
     */
    public static String getTotalMemory(Context c) {
        String mem = "";
        String line;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr);
            line = br.readLine().trim();
            // The loop has no end-of-file check. If there is no MemTotal line, readLine returns
            // null, trim throws, and the catch leaves mem empty.
            while (TextUtils.isEmpty(line) || !line.toUpperCase().startsWith("MemTotal".toUpperCase())) {
                line = br.readLine().trim();
            }
            // Removes every non-digit, so "MemTotal:  3881234 kB" gives 3881234. That value is in
            // kB and is multiplied by 1024 to get bytes before formatting.
            long total = Long.parseLong(line.replaceAll("\\D+", ""));

            mem = Formatter.formatFileSize(c, total * 1024);
            return mem;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
        }
        return mem;
    }

    /**
     * 获取存储器摘要
     *
     * @param c
     * @return
     */
    public static String getStorageSummary(Context c) {
        long externalStorageSize = getExternalStorageSize();
        long internalStorageSize = getDataPartitionSize();

        StringBuilder storageSummary = new StringBuilder();

        // When both sizes match, a single internal line is shown with that size. Otherwise both
        // the internal and the card size are shown, and an unmounted card appears as 0.
        if (externalStorageSize == internalStorageSize) {
            storageSummary.append(c.getString(R.string.internal_size));
            storageSummary.append(Formatter.formatFileSize(c, externalStorageSize));
        } else {
            storageSummary.append(c.getString(R.string.internal_size));
            storageSummary.append(Formatter.formatFileSize(c, internalStorageSize));
            storageSummary.append(c.getString(R.string.sdcard_size));
            storageSummary.append(Formatter.formatFileSize(c, externalStorageSize));
        }

        return storageSummary.toString();
    }

    /**
     * 获取内部存储器总空间
     *
     * @return
     */
    private static long getDataPartitionSize() {
        File path = Environment.getDataDirectory();
        StatFs dataFs = new StatFs(path.getPath());
        long blockSize = dataFs.getBlockSize();
        long blockCount = dataFs.getBlockCount();
        // This is total capacity, not free space. Both factors are longs before the
        // multiplication, so large partitions do not overflow int.
        long dataSize = blockCount * blockSize;
        return dataSize;
    }

    /**
     * Returns whether the shared/external storage media is mounted.
     *
     * @return
     */
    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储器总空间
     *
     * @return
     */
    private static long getExternalStorageSize() {
        long externalStorageSize = 0;
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs externalFs = new StatFs(path.getPath());
            long externalBlockSize = externalFs.getBlockSize();
            long externalBlockCount = externalFs.getBlockCount();
            // The size stays 0 unless the media is mounted.
            externalStorageSize = externalBlockCount * externalBlockSize;
        }
        return externalStorageSize;
    }

    /**
     * 获取CPU硬件品牌,通过读取/proc/cpuinfo文件获取,取Hardware 行的信息
     *
     * @return
     */
    private static String getCpuHardware() {
        String hardwareStr = null;
        FileReader fr = null;
        String FilePath = "/proc/cpuinfo";
        String hardwareTxt = "Hardware";
        String line;
        try {
            fr = new FileReader(FilePath);
            if (fr != null) {
                BufferedReader br = new BufferedReader(fr);
                line = br.readLine().trim();
                // Returns null if no line starts with Hardware. A line like "Hardware : X" splits
                // at the colon and the whitespace after it, keeping X. A line with no space after
                // the colon throws on the index and is caught, which also gives null.
                while (line != null && (TextUtils.isEmpty(line) || !line.toUpperCase().startsWith(hardwareTxt.toUpperCase()))) {
                    line = br.readLine();
                }
                if (line != null) {
                    hardwareStr = line.trim().split(":\\s+", 2)[1];
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the FileReader is closed, which releases the file that the BufferedReader
            // wraps.
            closeQuietly(fr);
        }
        return hardwareStr;
    }

    private static String getCpuMaxFrequencyGhz() {
        String maxFrequency;
        String filePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        String[] args = {"/system/bin/cat", filePath};
        ProcessBuilder cmd;
        Process process = null;
        BufferedReader br = null;
        try {
            cmd = new ProcessBuilder(args);
            process = cmd.start();
            InputStream in = process.getInputStream();
            br = new BufferedReader(new InputStreamReader(
                    in));
            if(br == null){
                maxFrequency =null;
            }else {
                String line = br.readLine().trim();
                float maxFreq = Float.parseFloat(line);
                // Gives one decimal place, so 2208000 kHz / 1000 / 1000 = 2.208 gives 2.2GHz. A
                // value below 1 GHz, such as 800000, prints as .8GHz because the pattern has #
                // before the point.
                DecimalFormat df = new DecimalFormat("#.0");
                maxFrequency = df.format(maxFreq / 1000 / 1000) + "GHz";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            maxFrequency = "0";
        } finally {
            closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }
        return maxFrequency;
    }

    public static int getCpuCoreCount() {
        int coreCount;
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Matches "cpu" followed by exactly one digit, so cpu0 to cpu9 are counted,
                    // while cpufreq, cpuidle and two-digit names such as cpu10 are not.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }
            //获取CPU核心数
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null if the directory cannot be listed. The exception that follows
            // is caught, and the count falls back to 1.
            coreCount = files.length;
        } catch (Exception ex) {
            ex.printStackTrace();
            coreCount = 1;
        }
        return coreCount;
    }

    /**
     * Errors on close are printed and swallowed, so cleanup in finally blocks never throws over a
     * result already computed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
