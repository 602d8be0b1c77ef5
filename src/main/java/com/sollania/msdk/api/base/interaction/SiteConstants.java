/*
 * Holds the SDK parameter key used for the site id.
 */
package com.sollania.msdk.api.base.interaction;

public interface SiteConstants {
    /**
     * SDK 参数
     */
    String SITE_ID_KEY = "_site_id";

}
