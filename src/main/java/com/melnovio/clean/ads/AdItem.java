/*
 * Holds one ad's data in public mutable fields: type, enabled flag, URLs, texts and a payload.
 */
package com.melnovio.clean.ads;

public class AdItem {
    public int type = 0;
    public boolean enabled = false;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    public String title;
    public String description;
    public Object payload;
}
