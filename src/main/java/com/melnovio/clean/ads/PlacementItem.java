/*
 * Holds one placement entry: RemoteConfig fills adUnitId from "id" and priority from "pf".
 */
package com.melnovio.clean.ads;

public class PlacementItem {
    //广告单元id
    public String adUnitId;
    //优先级
    public int priority;
}
