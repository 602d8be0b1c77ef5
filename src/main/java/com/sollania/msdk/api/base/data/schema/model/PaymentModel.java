/*
 * Row model for the payment table table003. fromCursor fills the six fields from the current
 * cursor row by column name and then closes the cursor. toContentValues maps the fields back onto
 * the same columns, leaving uu01 for the autoincrement key.
 */
package com.sollania.msdk.api.base.data.schema.model;

import android.content.ContentValues;
import android.database.Cursor;

public class PaymentModel {

    private String sessionId;
    /**
     * The only numeric field, stored in integer column pp03; the other fields map to text columns.
     */
    private long   amount;
    private String orderId;
    private String receipt;
    private String currency;
    private String productId;

    public String getSessionId() {
        return sessionId;
    }

    public String getOrderId() {

        return orderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public long getAmount() {
        return amount;
     }

    public String getCurrency() {
        return currency;
    }

    public String getProductId() {
        return productId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Reads the row the cursor is already on and closes the cursor at the end, so it suits
     * single-row queries and the caller must not use the cursor afterwards. There is no null
     * check.
     */
    public void fromCursor(Cursor cursor) {
        this.setOrderId(cursor.getString(cursor.getColumnIndex("pp05")));
        this.setAmount(cursor.getLong(cursor.getColumnIndex("pp03")));
        this.setReceipt(cursor.getString(cursor.getColumnIndex("pp04")));

        this.setProductId(cursor.getString(cursor.getColumnIndex("pp02")));
        this.setCurrency(cursor.getString(cursor.getColumnIndex("pp01")));
        this.setSessionId(cursor.getString(cursor.getColumnIndex("uu02")));

        cursor.close();
    }

    /**
     * A non-null sessionId argument wins over the model's field: with "s1" passed and "s0" set,
     * uu02 gets s1, and passing null writes s0.
     */
    public ContentValues toContentValues(String sessionId){
        ContentValues values = new ContentValues();
        // uu02 is not null in table003, so a session id must be passed in or set on the model.
        values.put("uu02", sessionId != null ? sessionId : getSessionId());
        values.put("pp04", getReceipt());
        values.put("pp01", getCurrency());
        values.put("pp02", getProductId());
        values.put("pp05", getOrderId());
        values.put("pp03", getAmount());
        return values;
    }
}
