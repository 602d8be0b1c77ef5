/*
 * Mutable record that sorts alphabetically by label. It is parcelled as package name, label and
 * two flag bytes, in that order on both write and read. The icon is not parcelled, so an
 * unparcelled copy has none.
 */
package com.melnovio.clean.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class WhiteProcess implements Parcelable, Comparable {
    public String packageName;
    public String label;
    public Drawable icon;
    /** On the white list (DB column enable = 1). */
    public boolean systemApp;
    public boolean selected;

    @Override
    public int compareTo(Object another) {
        return this.compareByLabel((WhiteProcess) another);
    }

    /**
     * Uses String.compareTo, so ordering is case-sensitive by UTF-16 code unit, and a null label
     * throws NullPointerException.
     */
    public int compareByLabel(WhiteProcess other) {
        return this.label.compareTo(other.label);
    }

    public static final Parcelable.Creator<WhiteProcess> CREATOR = new Parcelable.Creator<WhiteProcess>(){
        @Override
        public WhiteProcess createFromParcel(Parcel source) {
            return new WhiteProcess(source);
        }

        @Override
        public WhiteProcess[] newArray(int size) {
            return new WhiteProcess[size];
        }
    };

    public WhiteProcess() {
    }

    /**
     * Field order here must match writeToParcel exactly, or values shift into the wrong fields.
     */
    protected WhiteProcess(Parcel in) {
        this.packageName = in.readString();
        this.label = in.readString();
        this.systemApp = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.label);
        dest.writeByte((byte)(this.systemApp ? 1 : 0));
        dest.writeByte((byte)(this.selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
