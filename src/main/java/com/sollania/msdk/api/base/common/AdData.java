package com.sollania.msdk.api.base.common;

/**
 * Outcome of an ad request or of the sdk initialisation: a code and a message.
 */
public class AdData {

    private int code;
    private String message;

    public AdData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
