/*
 * Collects device and app facts for the rest of the app: current network kind, app label, version
 * name and code, device model, OS release, and a persistent device id. refreshNetworkType writes
 * the shared static networkType, which other code reads afterward, so it must run before that
 * value is meaningful. getDeviceId caches its result in private SharedPreferences so every later
 * call returns the same id. Most getters catch exceptions and fall back to an empty string or 0.
 */
package com.solrenor.brother.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.solrenor.brother.util.StringUtils;

import java.util.UUID;

public class DeviceInfo {

    // 0: 无网络, 1: WIFI, 2: 数据
    public static int networkType = 0;

    public static synchronized void refreshNetworkType(Context context) {
        // "connectivity" is the system service name for ConnectivityManager.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        boolean connected = false;
        try {
            // A null active network throws here, is caught, and leaves connected false, so
            // networkType becomes 0.
            connected = connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!connected) {
            networkType = 0;
            return;
        }
        NetworkInfo networkInfo = null;
        try {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wi-Fi is checked before mobile, so a device with both connected reports 1.
        if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
            networkType = 1;
            return;
        }
        try {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a network is connected but neither Wi-Fi nor mobile is, none of the branches assign
        // and networkType keeps its previous value.
        if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
            networkType = 2;
            return;
        }
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            // Uses the label resource id, so a label set as a literal string rather than a
            // resource ends in the catch and returns "".
            int i = context.getApplicationInfo().labelRes;
            name = context.getResources().getString(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getVersionName(Context context) {
        String str = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 16384);
            str = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static int getVersionCode(Context context) {
        int i = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 16384);
            i = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName() + ".deviceId", Context.MODE_PRIVATE);
        // The id is read from the "cid" key of a per-package preferences file; a stored value
        // short-circuits all generation.
        String imei = sharedPreferences.getString("cid", "");
        if (imei.length() <= 0) {
            imei = DeviceIdUtils.getDeviceId(context);
            if (StringUtils.isEmpty(imei)) {
                imei = "android_id";
            }
            // Empty ids, ids containing a run of zeros, and one fixed value are replaced with a
            // random UUID.
            if (StringUtils.isEmpty(imei) || imei.contains("00000000") || imei.equals("9774d56d682e549c") || imei.equals("android_id")) {
                imei = UUID.randomUUID().toString();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("cid", imei);
            // commit writes synchronously, so the id is on disk before it is returned.
            editor.commit();
        }
        return imei;
    }

    public static String getDeviceModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static String getOsVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
