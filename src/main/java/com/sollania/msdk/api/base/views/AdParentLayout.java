/*
 * FrameLayout that wraps an ad view and answers the AdContainer queries: the ad code, the ad type
 * and whether its center is on screen. NativeAd sets the code and type when it registers the ad.
 */
package com.sollania.msdk.api.base.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sollania.msdk.api.base.tracking.AdContainer;
import com.sollania.msdk.api.base.common.DeviceUtils;

/**
 * @name AdParentLayout
 * @describe parent layout of ad view
 */

public class AdParentLayout extends FrameLayout implements AdContainer {
    private String nativeCode;
    private int adType;

    public AdParentLayout(Context context) {
        super(context);
    }

    public AdParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 广告代码id
     *
     * @return nativeCode or hash;
     */
    @Override
    public String getNativeCode() {
        // Without a code, the instance's hash code is returned as a string, so callers never get
        // an empty value.
        return TextUtils.isEmpty(nativeCode) ? "" + this.hashCode() : nativeCode;
    }


    @Override
    public int getAdType() {
        return adType;
    }


    @Override
    public boolean isVisibleOnScreen() {
        int height = DeviceUtils.getDeviceHeight(this.getContext());
        int width = DeviceUtils.getDeviceWidth(this.getContext());
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        // Calculate the center coordinates of the view
        int centerX = location[0] + this.getMeasuredWidth() / 2;
        int centerY = location[1] + this.getMeasuredHeight() / 2;
        // Visible when the center lies on the screen
        return centerX >= 0 && centerX <= width && centerY <= height && centerY >= 0;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setNativeCode(String nativeCode) {
        this.nativeCode = nativeCode;
    }
}
