package com.sollania.msdk.api.base.common;

import android.content.Context;

/**
 * JNI bridge to the native library msdk_base_lib (loaded by MarketReceiver). That library is not
 * part of this project, so these methods have no implementation here: calling them without it
 * fails with UnsatisfiedLinkError.
 */
public class LHNative {

    public static native String encode(String value);

    public static native boolean iallow(Context context);
}
