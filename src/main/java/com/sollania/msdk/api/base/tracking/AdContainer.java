package com.sollania.msdk.api.base.tracking;

/**
 * A view holding a registered ad (AdParentLayout).
 */
public interface AdContainer {

    String getNativeCode();

    int getAdType();

    boolean isVisibleOnScreen();
}
