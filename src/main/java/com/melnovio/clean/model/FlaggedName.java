/*
 * Mutable pair of a name and an enabled flag; no logic.
 */
package com.melnovio.clean.model;

public class FlaggedName {
    public String name;
    public boolean enabled;
}
