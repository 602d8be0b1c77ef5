/*
 * Review event record converted by toEntity into an EventRecord of type 7, carrying date, rating,
 * author, text, key and the inherited timestamp.
 */
package com.sollania.msdk.api.base.data.records;

import com.sollania.msdk.api.base.data.schema.model.EventRecord;

public class ReviewRecord extends BaseRecord implements EntityConvertible {
    
    private long author;
    private String rating;
    private String text;
    private String date;
    private String key;

    public String getText(){
        return this.text;
    }
    
    @Override
    public EventRecord toEntity() {
        EventRecord record = new EventRecord();
        record.setType(7);
        // The strings go to extra, channel, data and key, while the long author value goes to
        // delay.
        record.setExtra(getDate());
        record.setChannel(getRating());
        record.setDelay(getAuthor());
        record.setData(getText());
        record.setKey(getKey());
        // Only the timestamp is taken from BaseRecord here; the session id is not copied into the
        // entity.
        record.setTimestamp(getTimestamp());
        return record;
    }

    public void setAuthor(long author) {
        this.author = author;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public long getAuthor() {
        return author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRating() {
        return rating;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDate() {
        return date;
    }

    public String getKey() {
        return key;
    }
}
