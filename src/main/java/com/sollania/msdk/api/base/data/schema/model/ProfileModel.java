/*
 * Row model for the profile table table001 that can also build a NativeAd. fromCursor copies the
 * current row's 28 tt columns and uu02 into fields, and toContentValues writes that same set back
 * under the same names, leaving the uu01 key to autoincrement. toDetail reads the fields through
 * their getters and, only when the ad type is 0, copies the display and placement values into a
 * new NativeAd. The priority field is not backed by any column, so it is lost on a
 * store-and-reload round trip.
 */
package com.sollania.msdk.api.base.data.schema.model;

import android.content.ContentValues;
import android.database.Cursor;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.NativeAd;

public class ProfileModel {

    /**
     * Goes to tt1, the only not-null column in table001, so it must be set before the values are
     * inserted.
     */
    private String name;
    private String landingUrl;
    /**
     * Read and written as a long in integer column tt3.
     */
    private long timestamp;
    private String placementId;
    private String slotId;
    /**
     * retryCount and visibleCount round-trip through tt6 and tt7 and are also handed to the
     * NativeAd.
     */
    private int retryCount;
    private int visibleCount;
    /**
     * Stored in tt8 and read back with getInt.
     */
    private int status;
    private String tag;
    private String adKey;
    /**
     * Stored in tt11. fromCursor treats only the integer value 1 as true, so NULL or any other
     * number reads as false.
     */
    private boolean enabled;

    private String provider;
    private String title;
    private String description;
    private int category;
    private String callToAction;
    /**
     * Put as a Float into tt17 and read back with getFloat; it is also copied to the NativeAd.
     */
    private float rating;
    /**
     * Round-trips through integer column tt18, and its value also gets copied onto the NativeAd
     * built by toDetail.
     */
    private int adType;
    private String extraData;
    private String iconUrl;
    private String imageUrl;
    private String key;
    private String info;
    private String meta;
    /**
     * No column holds this value: fromCursor never sets it and toContentValues never writes it, so
     * only an in-memory object carries it into toDetail.
     */
    private int priority;
    /**
     * Stored in tt23 under the same rule as enabled: true only when the column reads back as 1.
     */
    private boolean clickable;
    /**
     * Lives in uu02, the column that other tables use for a session id.
     */
    private String subtitle;

    /**
     * rank, level and count map to integer columns tt26, tt27 and tt29 and are not passed to the
     * ad.
     */
    private int rank;
    private int level;
    private int count;

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getPriority() {
        return priority;
    }

    public int getRank() {
        return rank;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getAdKey() {
        return adKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getProvider() {
        return provider;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getCategory() {
        return category;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public float getRating() {
        return rating;
    }

    public int getAdType() {
        return adType;
    }

    public String getExtraData(){
        return extraData;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getKey() {
        return key;
    }

    public String getInfo() {
        return info;
    }

    public String getMeta() {
        return meta;
    }

    // only ad type 0 is turned into a native ad; any other type yields null
    public AdItem toDetail() {
        AdItem detail = null;
        if (getAdType() == 0) {
            // The provider goes to the constructor, and the other values follow through setters,
            // each needing a cast because detail is declared as AdItem. Name, timestamp, status,
            // tag, enabled, category, extra data, clickable, subtitle, key, info, meta, rank,
            // level and count are not copied to the ad.
            detail = new NativeAd(getProvider());
            ((NativeAd) detail).setAdType(getAdType());
            ((NativeAd) detail).setDescription(getDescription());
            ((NativeAd) detail).setRating(getRating());
            ((NativeAd) detail).setTitle(getTitle());
            ((NativeAd) detail).setIconUrl(getIconUrl());
            ((NativeAd) detail).setImageUrl(getImageUrl());
            ((NativeAd) detail).setCallToAction(getCallToAction());
            ((NativeAd) detail).setPriority(getPriority());
            ((NativeAd) detail).setAdKey(getAdKey());
            ((NativeAd) detail).setPlacementId(getPlacementId());
            ((NativeAd) detail).setSlotId(getSlotId());
            ((NativeAd) detail).setLandingUrl(getLandingUrl());
            ((NativeAd) detail).setVisibleCount(getVisibleCount());
            ((NativeAd) detail).setRetryCount(getRetryCount());
        }
        return detail;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setExtraData(String extraData){
        this.extraData = extraData;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Reads the row the cursor is already on and neither moves nor closes it, unlike
     * PaymentModel.fromCursor. A null cursor leaves every field unchanged.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            // Each column is found by name, so column order in the create statement does not
            // matter. A column missing from the query makes getColumnIndex return -1, and the read
            // fails.
            setName(cursor.getString(cursor.getColumnIndex("tt1")));
            setAdType(cursor.getInt(cursor.getColumnIndex("tt18")));
            setExtraData(cursor.getString(cursor.getColumnIndex("tt19")));
            setLandingUrl(cursor.getString(cursor.getColumnIndex("tt2")));
            setIconUrl(cursor.getString(cursor.getColumnIndex("tt20")));
            setImageUrl(cursor.getString(cursor.getColumnIndex("tt21")));
            // A stored 1 gives true; 0 or NULL, which getInt reads as 0, gives false.
            setClickable(cursor.getInt(cursor.getColumnIndex("tt23")) == 1);
            setTimestamp(cursor.getLong(cursor.getColumnIndex("tt3")));
            setSubtitle(cursor.getString(cursor.getColumnIndex("uu02")));
            setTag(cursor.getString(cursor.getColumnIndex("tt9")));
            setStatus(cursor.getInt(cursor.getColumnIndex("tt8")));
            setAdKey(cursor.getString(cursor.getColumnIndex("tt10")));
            setEnabled(cursor.getInt(cursor.getColumnIndex("tt11")) == 1);
            setPlacementId(cursor.getString(cursor.getColumnIndex("tt4")));
            setSlotId(cursor.getString(cursor.getColumnIndex("tt5")));
            setRetryCount(cursor.getInt(cursor.getColumnIndex("tt6")));
            setVisibleCount(cursor.getInt(cursor.getColumnIndex("tt7")));
            setProvider(cursor.getString(cursor.getColumnIndex("tt12")));
            setCategory(cursor.getInt(cursor.getColumnIndex("tt15")));
            setCallToAction(cursor.getString(cursor.getColumnIndex("tt16")));
            setDescription(cursor.getString(cursor.getColumnIndex("tt14")));
            setTitle(cursor.getString(cursor.getColumnIndex("tt13")));
            // tt17 is a text column, so the stored rating comes back as its text form and getFloat
            // parses it; for example, 4.5 returns 4.5f.
            setRating(cursor.getFloat(cursor.getColumnIndex("tt17")));
            setCount(cursor.getInt(cursor.getColumnIndex("tt29")));
            setInfo(cursor.getString(cursor.getColumnIndex("tt28")));
            setMeta(cursor.getString(cursor.getColumnIndex("tt25")));
            setLevel(cursor.getInt(cursor.getColumnIndex("tt27")));
            setRank(cursor.getInt(cursor.getColumnIndex("tt26")));
            setKey(cursor.getString(cursor.getColumnIndex("tt24")));
        }

    }

    /**
     * Mirrors fromCursor column for column, so a field added to one method needs the same column
     * in the other and in ProfileTableSchema.
     */
    public ContentValues toContentValues(String sessionId) {
        ContentValues values = new ContentValues();
        values.put("tt1", getName());
        values.put("tt18", getAdType());
        values.put("tt19", getExtraData());
        values.put("tt2", getLandingUrl());
        values.put("tt20", getIconUrl());
        values.put("tt21", getImageUrl());
        // The Boolean is stored as 1 or 0, which fromCursor's == 1 test turns back into the same
        // value.
        values.put("tt23", isClickable());
        values.put("tt3", getTimestamp());
        values.put("tt9", getTag());
        values.put("tt8", getStatus());
        values.put("tt10", getAdKey());
        values.put("tt11", isEnabled());
        values.put("tt4", getPlacementId());
        values.put("tt5", getSlotId());
        values.put("tt6", getRetryCount());
        values.put("tt7", getVisibleCount());
        values.put("tt12", getProvider());
        values.put("tt13", getTitle());
        values.put("tt14", getDescription());
        values.put("tt16", getCallToAction());
        values.put("tt15", getCategory());
        values.put("tt17", getRating());
        values.put("uu02", getSubtitle());
        values.put("tt29", getCount());
        values.put("tt28", getInfo());
        values.put("tt25", getMeta());
        values.put("tt27", getLevel());
        values.put("tt26", getRank());
        values.put("tt24", getKey());
        return values;
    }
}
