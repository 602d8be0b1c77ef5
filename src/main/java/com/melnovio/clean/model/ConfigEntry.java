/*
 * Mutable record whose enabled and visible flags start true; no logic.
 */
package com.melnovio.clean.model;

public class ConfigEntry {
    public String path;
    public boolean enabled = true;
    public boolean visible = true;
    public String name;
    public int type;
    public long timestamp;
}
