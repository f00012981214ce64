/*
 * Reads the platform's ANDROID_ID setting, a per-device string, and returns it unchanged.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity used as the login node ID.
 */
public class DeviceUtil {

    public static String getDeviceId2(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
