/*
 * Single callback that receives the ad item an interaction event concerns.
 */
package com.sollania.msdk.api.base.interaction;

public interface AdListener {
    /**
     * 广告交互事件
     */
    void onAdEvent(AdItem data);
}
