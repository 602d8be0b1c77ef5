/*
 * A plain holder for an app's package name, label, version string and install time, set and read
 * through its accessors with no checks or conversion.
 */
package com.sollania.msdk.api.base.payload;

public class AppInfo {
    private String packageName;
    private String label;
    private String version;
    /**
     * Kept as a long; the code sets no unit or range for it.
     */
    private long installTime;

    public String getLabel() {
        return label;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
