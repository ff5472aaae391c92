package com.syvitia.util;

public class VersionUtil {
    private static final String IGGSDK_VERSION = "1.0.0";

    public static String getIGGSDKVersion() {
        return IGGSDK_VERSION;
    }
}
