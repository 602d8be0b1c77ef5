/*
 * Orders AppInfo2 records by totalSize, largest first.
 */
package com.melnovio.clean.comparator;

import com.melnovio.clean.model.AppInfo2;

import java.util.Comparator;

public class SizeComparator implements Comparator<Object> {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareSize((AppInfo2) obj1, (AppInfo2) obj2);
    }

    /**
     * Example: sizes 5 and 9 give 1, which puts the 9 entry ahead; equal sizes give 0, so a stable
     * sort keeps their input order.
     */
    public int compareSize(AppInfo2 f1, AppInfo2 f2) {
        int result = 0;
        long s1 = f1.totalSize;
        long s2 = f2.totalSize;
        if (s1 < s2) {
            result = 1;
        } else if (s1 != s2) {
            if (s1 > s2) {
                result = -1;
            }
        }
        return result;
    }
}
