/*
 * Orders AppInfo2 records by batteryUsage, highest first.
 */
package com.melnovio.clean.comparator;

import com.melnovio.clean.model.AppInfo2;

import java.util.Comparator;

public class BatteryComparator implements Comparator<Object> {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareBattery((AppInfo2) obj1, (AppInfo2) obj2);
    }

    /**
     * Returns 1 when d1 uses less and -1 when it uses more; a NaN usage passes neither test and
     * yields 0.
     */
    public int compareBattery(AppInfo2 d1, AppInfo2 d2) {
        int result = 0;
        float b1 = d1.batteryUsage;
        float b2 = d2.batteryUsage;
        if (b1 < b2) {
            result = 1;
        } else if (b1 != b2) {
            if (b1 > b2) {
                result = -1;
            }
        }
        return result;
    }
}
