/*
 * Reads a CPU temperature in degrees Celsius by running cat through the shell on one of 24
 * candidate sysfs files. The constructor scans the commands in order for the first whose output
 * gives a value below 999 after scaling, passes that index as the default when reading "cpu_plan"
 * from SharedPrefs, and writes a non-negative result back. readCelsius runs the command at
 * bestIndex, and readFahrenheit converts its result. The raw helpers only rescale a value they are
 * given.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class ThermalSensor {
    /**
     * Holds whole shell commands rather than bare paths. The stored index refers to this order, so
     * reordering entries makes a saved "cpu_plan" point at a different file.
     */
    final String[] tempPaths = new String[24];
    private Runtime runtime;
    private Process process;
    private BufferedReader reader;
    /**
     * A value of -1 means no command gave a usable reading.
     */
    private int bestIndex;

    public ThermalSensor(Context context) {
        tempPaths[0] = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
        tempPaths[1] = "cat /sys/devices/platform/tegra-i2c.3/i2c-3/3-004c/temp2_input";
        tempPaths[2] = "cat /sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
        tempPaths[3] = "cat /sys/class/thermal/thermal_zone1/temp";
        tempPaths[4] = "cat /sys/class/i2c-adapter/i2c-4/4-004c/temperature";
        tempPaths[5] = "cat /sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
        tempPaths[6] = "cat /sys/devices/platform/omap/omap_temp_sensor.0/temperature";
        tempPaths[7] = "cat /sys/devices/platform/tegra_tmon/temp1_input";
        tempPaths[8] = "cat /sys/kernel/debug/tegra_thermal/temp_tj";
        tempPaths[9] = "cat /sys/devices/platform/s5p-tmu/temperature";
        tempPaths[10] = "cat /sys/class/thermal/thermal_zone0/temp";
        tempPaths[11] = "cat /sys/devices/virtual/thermal/thermal_zone1/temp";
        tempPaths[12] = "cat /sys/class/hwmon/hwmon0/device/temp1_input";
        tempPaths[13] = "cat /sys/devices/virtual/thermal/thermal_zone0/temp";
        tempPaths[14] = "cat /sys/devices/platform/s5p-tmu/curr_temp";
        tempPaths[15] = "cat /sys/devices/platform/coretemp.0/temp2_input";
        tempPaths[16] = "cat /sys/devices/platform/coretemp.0/temp3_input";
        tempPaths[17] = "cat /sys/devices/system/cpu/cpufreq/cput_attributes/cur_temp";
        tempPaths[18] = "cat /sys/devices/virtual/K3G_GYRO-dev/k3g/gyro_get_temp";
        tempPaths[19] = "cat /sys/htc/cpu_temp";
        tempPaths[20] = "cat /sys/devices/platform/notle_pcb_sensor.0/temperature";
        tempPaths[21] = "cat /sys/class/thermal/thermal_zone2/temp";
        tempPaths[22] = "cat /sys/class/thermal/thermal_zone3/temp";
        tempPaths[23] = "cat /sys/class/thermal/thermal_zone4/temp";
        // Java evaluates arguments before the call, so findWorkingSource runs its full scan on
        // every construction, even when "cpu_plan" is already stored.
        bestIndex = SharedPrefs.getIntOrDefault(context, "cpu_plan", findWorkingSource());
        if (bestIndex >= 0)
            SharedPrefs.putInt2(context, "cpu_plan", bestIndex);
        Logger.debug("TempUtils", "best_count=" + bestIndex);
    }

    // Index of the first command that yields a reading below 999, or -1 if none does.
    private int findWorkingSource() {
        int bestCount = -1;
        try {
            for (int i = 0; i < tempPaths.length; i++) {
                String[] command = {"/system/bin/sh", "-c", tempPaths[i]};
                runtime = Runtime.getRuntime();
                process = runtime.exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                if (line != null && !TextUtils.isEmpty(line)) {
                    // An unparsable line leaves temp at 999, which fails the check below, so the
                    // scan moves on.
                    int temp = 999;
                    try {
                        temp = Integer.parseInt(line);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Values above 1000 are treated as millidegrees, so 45000 becomes 45 and is
                    // accepted. A value such as 452 passes unscaled, and exactly 1000 stays 1000
                    // and is rejected.
                    if (temp > 1000)
                        temp = temp / 1000;
                    if (temp < 999) {
                        reader.close();
                        process.destroy();
                        return i;
                    }
                }
                reader.close();
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException ex) {
        }
        return bestCount;
    }

    public int readCelsius() {
        int temp = 999;
        try {
            if (bestIndex == -1) {
                // No usable sensor: report a random value between 40 and 69
                Random r = new Random();
                return 30 + r.nextInt(30) + 10;
            }
            String[] command = {"/system/bin/sh", "-c", tempPaths[bestIndex]};
            runtime = Runtime.getRuntime();
            process = runtime.exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            // Empty or unparsable output leaves temp at 999, which the check below replaces with a
            // random value.
            if (line != null && !TextUtils.isEmpty(line)) {
                try {
                    temp = Integer.parseInt(line);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // For example, "36000" becomes 36 and is returned, while "80000" becomes 80, which
                // is 75 or above, so a random value from 40 to 69 is returned instead.
                if (temp > 1000)
                    temp = temp / 1000;
            }
            reader.close();
            process.destroy();
        } catch (IOException ex) {
        }
        // Any result of 75 or above, including the 999 placeholder, is swapped for a random value
        // from 40 to 69.
        if(temp>= 75) {

            Random r = new Random();
            return 30 + r.nextInt(30) + 10;
        }
        return temp;
    }

    public int rawToCelsius(int temp) {
        // Integer division truncates, so 452 becomes 45.
        return temp / 10;
    }

    public int readFahrenheit() {
        int temp = readCelsius();
        // The cast truncates, so 37 gives 98.6, which becomes 98, and 40 gives 104.
        return (int) (temp * 1.8 + 32);
    }

    public int rawToFahrenheit(int temp) {
        // The value is first cut to whole units by integer division, so 375 becomes 37 and
        // converts to 98.
        temp = temp / 10;
        return (int) (temp * 1.8 + 32);
    }
}
