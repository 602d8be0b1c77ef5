/*
 * Mutable pair of two public string fields, key and value; no logic.
 */
package com.melnovio.clean.model;

public class KeyValue {
    public String key;
    public String value;
}
