/*
 * Mutable record of public scan options; numbers default to zero, flags to false and the label to
 * null.
 */
package com.melnovio.clean.model;

public class ScanSettings {
    public int maxCount;
    public int minSize;
    public String label;
    public boolean autoClean;
    public boolean notify;
    public boolean showSystem;
    public int sortOrder;
    public int columns;
}
