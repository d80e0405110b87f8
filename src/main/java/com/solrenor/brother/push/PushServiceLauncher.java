/*
 * Starts and stops PushService for the rest of the app. startPush derives the user's topic and
 * client id and passes them, with the API host and port, to the service as intent extras. stopPush
 * stops the service, whose onDestroy then disconnects it.
 */
package com.solrenor.brother.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solrenor.brother.api.ApiConstants;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.Logger;

/**
 * 推送服务启动器，用于启动推送服务和停止推送服务
 * 
 */
public class PushServiceLauncher {

	/**
	 * 启动推送
	 */
	public static void startPush(final Context context, String userID) {
		// A null context or an empty user id returns without starting anything.
		if (context == null || context.getApplicationContext() == null
				|| StringUtils.isEmpty(userID)) {
			return;
		}
		// 生成用户的订阅主题
		String topic = "x_" + userID;

		// clientID格式为 <设备ID>_<订阅主题>
		String clientId = DeviceInfo.getDeviceId(context) + "_" + topic;

		// Example: userID "42" gives topic "x_42" and client id "<device id>_x_42", so each device
		// and user pair gets its own MQTT client id.
		Intent intent = new Intent(context, PushService.class);
		intent.putExtra("SERVICE_HOST", ApiConstants.API_HOST);
		intent.putExtra("SERVICE_PORT", ApiConstants.API_PORT);
		intent.putExtra("SERVICE_CLIENTID", clientId);
		intent.putExtra("SERVICE_TOPIC", topic);

		// startService can throw, for example when the platform refuses to start a service while
		// the app is in the background; the exception is logged and push is not started.
		try {
			ComponentName cn = context.startService(intent);
			Logger.info("startPush startService ComponentName = " + cn.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("startPush startService exception = " + e.getMessage());
		}
	}

	/**
	 * 停止服务
	 */
	public static void stopPush(Context context) {
		if (context == null || context.getApplicationContext() == null) {
			return;
		}
		Intent intent = new Intent(context, PushService.class);
		context.stopService(intent);
	}
}
