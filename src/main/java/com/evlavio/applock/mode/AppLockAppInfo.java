/*
 * Holds one app's package name, label, icon and checked and locked flags, and orders apps by
 * package name through the raw Comparable so lists of them can be sorted. Writing to a parcel
 * stores only the name, the label and the checked flag; the icon and the locked flag are not
 * written.
 */
package com.evlavio.applock.mode;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AppLockAppInfo implements Parcelable ,Comparable{
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean checked;
    public boolean locked;
    @Override
    public int compareTo(Object o) {
        return compareByPackage((AppLockAppInfo) o);
    }
    public int compareByPackage(AppLockAppInfo another) {
        return this.packageName.compareTo(another.packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(label);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (checked?1:0));
    }

    public static final Parcelable.Creator<AppLockAppInfo> CREATOR = new Parcelable
            .Creator<AppLockAppInfo>() {
        @Override
        public AppLockAppInfo createFromParcel(Parcel in) {
            AppLockAppInfo appInfo = new AppLockAppInfo();

            return  appInfo;
        }

        @Override
        public AppLockAppInfo[] newArray(int size) {
            return new AppLockAppInfo[size];
        }
    };
}
