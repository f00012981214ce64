package com.tg.transparent.repairing;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tg.transparent.repairing";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 8126;
    public static final String VERSION_NAME = "8.1.2.6";
    public static final String WS_IP = "";
    public static final  boolean IS_SHOW_IP = true;
}
