package com.zalvarex.myapplication;

import android.os.Build;

/**
 * The device's model and Android version, for the login address.
 */
public final class SystemUtil {

    /**
     * MainActivityTest expects robolectric here and 15 for the version.
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
