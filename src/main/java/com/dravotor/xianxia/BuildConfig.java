package com.dravotor.xianxia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dravotor.xianxia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 20002010;
    public static final String VERSION_NAME = "2.2.10";
}
