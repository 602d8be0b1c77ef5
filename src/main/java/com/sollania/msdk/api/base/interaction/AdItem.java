/*
 * Holds the display data of one ad, such as its texts, image links, rating, type, priority and a
 * creation time, for subclasses to bind to a view. The key is fixed at construction, and every
 * other field can be changed through setters. Subclasses implement bindView and read the listener
 * kept here through getListener.
 */
package com.sollania.msdk.api.base.interaction;

import android.view.View;

public abstract class AdItem {
    /**
     * Fixed at construction; NativeAd passes its ad code here.
     */
    private final String key;
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String callToAction;
    private String landingUrl;
    private float rating;
    private int adType;
    private int priority;
    private long timestamp;
    private AdListener listener;

    /**
     * The timestamp starts as the creation time in milliseconds, and setTimestamp can replace it
     * later.
     */
    public AdItem(String key) {
        this.key = key;
        timestamp = System.currentTimeMillis();
    }

    public String getKey() {
        return key;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Implemented by subclasses to attach click handling to the given view; NativeAd binds nothing
     * until a listener is set.
     */
    public abstract void bindView(final AdItem adItem, View ad);

    /**
     * 设置广告交互事件监听
     *
     * @param adListener 监听事件
     */
    public void setListener(AdListener adListener) {
        this.listener = adListener;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Writes the same field as setListener, so whichever of the two is called last sets the
     * listener in effect.
     */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAdType() {
        return adType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRating() {
        return rating;
    }

    public AdListener getListener() {
        return listener;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
