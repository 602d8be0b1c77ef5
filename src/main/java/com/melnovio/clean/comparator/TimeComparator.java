/*
 * Orders AppInfo2 records by lastUsedTime, greatest value first.
 */
package com.melnovio.clean.comparator;

import com.melnovio.clean.model.AppInfo2;

import java.util.Comparator;

public class TimeComparator implements Comparator<Object> {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareTime((AppInfo2) obj1, (AppInfo2) obj2);
    }

    /**
     * Returns 1 when f1's value is smaller, so for times 100 and 200 the 200 entry comes first;
     * ties return 0.
     */
    public int compareTime(AppInfo2 f1, AppInfo2 f2) {
        int result = 0;
        long t1 = f1.lastUsedTime;
        long t2 = f2.lastUsedTime;
        if (t1 < t2) {
            result = 1;
        } else if (t1 != t2) {
            if (t1 > t2) {
                result = -1;
            }
        }
        return result;
    }
}
