/*
 * Callbacks raised when an ad item is shown and when ad data is returned.
 */
package com.sollania.msdk.api.base.interaction;

import com.sollania.msdk.api.base.common.AdData;

/**
 * @name AdInteractionListener
 * @describe 广告交互事件
 */

public interface AdInteractionListener {
    void onAdShown(AdItem adItem);

    /**
     * 广告返回内容监听
     */
    void onAdResponse(AdData adData);
}
