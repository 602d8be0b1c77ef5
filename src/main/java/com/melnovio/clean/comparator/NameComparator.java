/*
 * Orders AppInfo2 records by appName in ascending String.compareTo order.
 */
package com.melnovio.clean.comparator;

import com.melnovio.clean.model.AppInfo2;

import java.util.Comparator;

public class NameComparator implements Comparator<Object> {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareName((AppInfo2) obj1, (AppInfo2) obj2);
    }

    public int compareName(AppInfo2 f1, AppInfo2 f2) {
        // The comparison is case-sensitive by UTF-16 code unit, so "Zoo" sorts before "apple", and
        // a null appName throws NullPointerException.
        return f1.appName.compareTo(f2.appName);
    }

}
