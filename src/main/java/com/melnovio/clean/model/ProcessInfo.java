/*
 * Mutable process record that sorts largest memory first and can cross process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order: two strings, an int, a long, three flag bytes, then a string. The icon and pids are
 * not carried, so an unparcelled copy has a null icon and an empty pid list.
 */
package com.melnovio.clean.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class ProcessInfo implements Parcelable, Comparable {
    public String packageName;
    public String appName;
    public Drawable icon;
    /**
     * Fallback drawable id; this id, not the Drawable, is what survives parcelling.
     */
    public int iconRes = R.drawable.icon_ad;
    public ArrayList<Integer> pids = new ArrayList<Integer>();

    public long memorySize;
    public boolean systemApp;
    public boolean checked;
    public boolean whitelisted;
    public String processName;

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProcessInfo> CREATOR = new Parcelable.Creator<ProcessInfo>(){
        @Override
        public ProcessInfo createFromParcel(Parcel source) {
            return new ProcessInfo(source);
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };

    public ProcessInfo() {

    }

    protected ProcessInfo(Parcel in) {
        this.packageName = in.readString();
        this.appName = in.readString();
        this.iconRes = in.readInt();
        this.memorySize = in.readLong();
        this.systemApp = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.whitelisted = in.readByte() != 0;
        this.processName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.packageName);
        parcel.writeString(this.appName);
        parcel.writeInt(this.iconRes);
        parcel.writeLong(this.memorySize);
        parcel.writeByte(this.systemApp ? (byte)1 : (byte)0);
        parcel.writeByte(this.checked ? (byte)1 : (byte)0);
        parcel.writeByte(this.whitelisted ? (byte)1 : (byte)0);
        parcel.writeString(this.processName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareByMemory((ProcessInfo) another);
    }

    /**
     * Descending by memory: 100 against 300 returns 1, so the 300 entry sorts ahead.
     */
    public int compareByMemory(ProcessInfo other) {
        if (this.memorySize == other.memorySize) {
            return 0;
        } else {
            return this.memorySize > other.memorySize ? -1 : 1;
        }
    }
}
