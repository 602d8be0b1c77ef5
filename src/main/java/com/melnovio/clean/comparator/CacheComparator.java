/*
 * Orders AppInfo records by cacheSize, largest first; unlike the other comparators here, it casts
 * to AppInfo rather than AppInfo2.
 */
package com.melnovio.clean.comparator;

import com.melnovio.clean.model.AppInfo;

import java.util.Comparator;

public class CacheComparator implements Comparator<Object> {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareCache((AppInfo) obj1, (AppInfo) obj2);
    }

    /**
     * Example: cache sizes 10 and 40 give 1, so the 40 entry sorts before the 10 entry.
     */
    public int compareCache(AppInfo f1, AppInfo f2) {
        int result = 0;
        long s1 = f1.cacheSize;
        long s2 = f2.cacheSize;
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
