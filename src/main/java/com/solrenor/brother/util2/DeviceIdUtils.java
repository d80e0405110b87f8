package com.solrenor.brother.util2;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtils {

    /**
     * The device's ANDROID_ID, or null where it can't be read.
     */
    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }
}
