/*
 * Purchase event record whose toEntity copies amount, param, quantity, currency and tid, plus the
 * inherited session id and timestamp, into a new EventRecord tagged with type 8.
 */
package com.sollania.msdk.api.base.data.records;

import com.sollania.msdk.api.base.data.schema.model.EventRecord;

public class PurchaseRecord extends BaseRecord implements EntityConvertible {
    private long amount;
    private String param;
    private int quantity;
    /**
     * currency is an int code here, unlike the text currency column that PaymentModel writes.
     */
    private int currency;
    private String tid;

    @Override
    public EventRecord toEntity() {
        EventRecord record = new EventRecord();

        // The long amount lands in duration, quantity in priority and currency in retries, so
        // readers of the entity must look in those slots.
        record.setDuration(getAmount());
        record.setParam(getParam());
        record.setSessionId(getSessionId());
        record.setTimestamp(getTimestamp());
        record.setPriority(getQuantity());
        record.setRetries(getCurrency());
        record.setType(8);
        record.setTid(getTid());

        return record;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public String getTid() {
        return tid;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    public long getAmount() {
        return amount;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getCurrency() {
        return currency;
    }
}
