/*
 * Launches turn-by-turn navigation in an external map app by building that app's custom URI and
 * starting an activity for it. When the app is missing or cannot parse the URI, the exception is
 * caught and a toast is shown instead of crashing. Coordinates are passed through as given
 * strings.
 */
package com.solrenor.brother.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public class MapNavigator {
    /**
     * 百度地图导航
     */
    public static void navigateBaiduMap(Context ctx, @NonNull String dLat, @NonNull String dLng) {

        // The location is sent as "lat,lng" in that order, with no URL encoding.
        StringBuffer buffer = new StringBuffer("baidumap://map/navi?")
                .append("&src=").append("高尔夫江湖")
                .append("&location=").append(dLat + "," + dLng);


        Intent intent = new Intent();
        intent.setData(Uri.parse(buffer.toString()));
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(ctx, "您尚未安装百度地图或地图版本过低");
        }
    }

    /**
     * 高德地图导航
     */
    public static void navigateAmap(Context ctx,String dName, @NonNull String dLat, @NonNull String dLng) {
        // The POI name and coordinates are concatenated without encoding, so characters such as
        // '&' in dName split the query.
        StringBuffer buffer = new StringBuffer("androidamap://navi?")
                .append("sourceApplication=").append("高尔夫江湖")
                .append("&poiname="+dName)
                .append("&lat="+dLat)
                .append("&lon="+dLng)
                .append("&dev=0");



        try {
            // Intent.getIntent parses the URI string and throws URISyntaxException on malformed
            // input; that is caught below along with a missing activity.
            Intent intent = Intent.getIntent(buffer.toString());
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(ctx, "您尚未安装高德地图或地图版本过低");
        }
    }
}
