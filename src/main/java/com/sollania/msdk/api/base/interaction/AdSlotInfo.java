/*
 * Plain holder for the parameters passed to AdController.loadAd: a slot code, a touch position and
 * a click type.
 */
package com.sollania.msdk.api.base.interaction;

/**
 * @name AdSlotInfo
 * @describe 广告位参数
 */

public class AdSlotInfo {
    private String slotCode;
    /**
     * Touch coordinates are stored as given, with no unit or range enforced; both default to 0.
     */
    private float touchX;
    private float touchY;
    private int clickType;

    public String getSlotCode() {
        return slotCode;
    }

    public void setTouchX(float touchX) {
        this.touchX = touchX;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setSlotCode(String slotCode) {
        this.slotCode = slotCode;
    }

    public float getTouchX() {
        return touchX;
    }

    public void setTouchY(float touchY) {
        this.touchY = touchY;
    }

    public float getTouchY() {
        return touchY;
    }

    public int getClickType() {
        return clickType;
    }
}
