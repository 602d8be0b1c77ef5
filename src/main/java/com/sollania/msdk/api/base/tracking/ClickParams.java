package com.sollania.msdk.api.base.tracking;

/**
 * What a click on a bound ad is reported with.
 */
public class ClickParams {

    private String adCode;
    private int priority;
    private int adType;

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        return "adCode=" + adCode + " priority=" + priority + " adType=" + adType;
    }
}
