/*
 * Carries WeChat outcome notifications inside the app: sendResultBroadcast posts one of four
 * action strings with an issuccess flag, limited to this package, and registerResultReceiver
 * subscribes a receiver to those same four actions. unregisterResultReceiver undoes the
 * registration and skips a null receiver.
 */
package com.solrenor.brother.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class WxResultBroadcasts {
    public static void unregisterResultReceiver(Context context, BroadcastReceiver receiver){
        if(null != receiver){
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so calls here must follow a matching registerResultReceiver.
            context.unregisterReceiver(receiver);
        }
    }

    public static void registerResultReceiver(Context context, BroadcastReceiver receiver){
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_wx_result_login_success");
        filter.addAction("action_wx_result_share_success");
        filter.addAction("action_wx_result_pay_success");
        filter.addAction("action_wx_result_pay_fail");
        // From API 33 a receiver must declare whether it is exported; NOT_EXPORTED limits it to
        // broadcasts from this app. Below it, the app's signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static void sendResultBroadcast(Context context, String action, boolean isSuccess){
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's own receivers, matching the not-exported
        // registration.
        intent.setPackage(context.getPackageName());
        intent.putExtra("issuccess", isSuccess);
        context.sendBroadcast(intent);
    }
}
