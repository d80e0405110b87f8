/*
 * Keeps a persistent MQTT session to one push server and turns each message on the subscribed
 * topic into an app-local broadcast. onStartCommand reads the host, port, client id and topic from
 * the start intent and calls connectPush, which connects the inner PushConnection and subscribes.
 * Failed connects and lost connections go through scheduleReconnect, whose timer calls connectPush
 * again after a growing delay. Arriving messages are rebroadcast to the receiver that onCreate
 * registers. onDestroy disconnects, which stops further retries, and then unregisters that
 * receiver.
 */
package com.solrenor.brother.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;

import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.receiver.PushReceiver;
import com.solrenor.brother.util2.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.internal.websocket.Base64;

import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	/**
	 * Static so it can be read without the service instance; it is set true at the end of each
	 * connect() and false in disconnect().
	 */
	public static boolean connected = false;
	private String host = "test.pushserver.example";
	private int port = 1889;
	private PushConnection connection;
	private String clientId;
	private String topic;
	/**
	 * 推送重连的延迟时间
	 **/
	private int reconnectDelay = 1;

	/**
	 * Registered in onCreate and unregistered in onDestroy; its filter matches the broadcasts that
	 * messageArrived sends.
	 */
	private PushReceiver receiver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerPushReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			connection.disconnect();
		}
		unregisterPushReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves the host, port, client id and topic from the previous start in
		// place.
		if (intent != null) {
			// 获取要连接的服务器的host
			host = intent.getStringExtra("SERVICE_HOST");
			// 获取要连接的服务的port，默认为1889
			port = intent.getIntExtra("SERVICE_PORT", 1889);
			// 获取clientId
			clientId = intent.getStringExtra("SERVICE_CLIENTID");
			// 获取订阅主题，格式为x_用户的ID
			topic = intent.getStringExtra("SERVICE_TOPIC");
		}
		Logger.info("onStartCommand mServiceHost = " + host + " mServicePort = " + port
				+ " clientId = " + clientId + " topic = " + topic + " isOnline = " + isNetworkAvailable());

		// clientId和topic都不为null才连接推送服务
		if (!StringUtils.isEmpty(clientId) && !StringUtils.isEmpty(topic)
				&& isNetworkAvailable()) {
			connectPush();
		}
		// If the process is killed, the system restarts the service and hands back the last
		// intent, so the same extras are read again.
		return START_REDELIVER_INTENT;
	}


	/**
	 * 检测当前网络是否可用
	 */
	private boolean isNetworkAvailable() {
		// Any null lookup, or an active network that is not both available and connected, counts
		// as offline.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null
				&& connManager.getActiveNetworkInfo() != null
				&& connManager.getActiveNetworkInfo().isAvailable()
				&& connManager.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs from onStartCommand and also from the reconnect timer's thread. The PushConnection is
	 * created once and reused, so its client and stopped flag persist across retries.
	 */
	private void connectPush() {
		if (connection == null) {
			connection = new PushConnection();
		}
		// An already connected client is left alone, so a repeated start command does not open a
		// second session.
		if (connection.getClient() == null
				|| !connection.getClient().isConnected()) {
			try {
				// Both calls block on waitForCompletion, which throws MqttException when the step
				// fails, and that sends control to the catch below.
				connection.connect();
				connection.subscribe();
			} catch (MqttException e) {
				e.printStackTrace();
				// Retries unless disconnect() has already been called on this connection.
				connection.scheduleReconnect();
			}
		}
	}

	private void registerPushReceiver() {
		receiver = new PushReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("PUSH_NOTIFY_MESSAGE_RECEIVED");
		// The category must match the one messageArrived adds to its intent, or the rebroadcast
		// messages would not reach this receiver.
		filter.addCategory(getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below it, only senders holding the app's signature permission reach the receiver.
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void unregisterPushReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Owns the MQTT client and receives its callbacks. It reads host, port, clientId and topic
	 * from the enclosing service and writes that service's connected flag and reconnectDelay.
	 */
	private class PushConnection implements MqttCallback {
		private MqttAsyncClient client;
		private PushPingSender callback;
		private String userName = "pc_android_u";
		/**
		 * Kept as a char array because MqttConnectOptions.setPassword takes one.
		 */
		private char[] password = new String(Base64
				.encode("oUbNVF5BrAnMoI4NrAHBeV1BlYqMroaMkUnAkIqMoE4")).toCharArray();

		/**
		 * 连接建立时候的时间
		 **/
		private long connectTime = 0L;
		/**
		 * 连接断开时候的时间
		 **/
		private long connectionLostTime = 0L;
		/**
		 * Volatile because disconnect() writes it while scheduleReconnect and its timer task read
		 * it on other threads.
		 */
		private volatile boolean stopped = false;

		public PushConnection() {
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
			Logger.info("deliveryComplete");
		}

		@Override
		public void connectionLost(Throwable cause) {

			// Example: connected at 10000 ms and lost at 75500 ms gives 65500 ms, which the long
			// division by 1000 logs as 65 seconds.
			connectionLostTime = System.currentTimeMillis();
			scheduleReconnect();

			// 计算连接从连接的时候计算至断开连接的时间(秒)
			Logger.error("connectionLost run time = "
					+ ((connectionLostTime - connectTime) / 1000)
					+ "秒");

			String msg = cause == null ? "null" : cause.getMessage();

			Logger.error("cause.getMessage() = " + msg);
		}

		@Override
		public void messageArrived(String topicName, MqttMessage message) {
			// 收到订阅消息后，以广播的形式再发出去，能接收这个广播就可以获取订阅的消息
			Intent intent = new Intent("PUSH_NOTIFY_MESSAGE_RECEIVED");
			intent.addCategory(getPackageName());
			// setPackage limits delivery to this app's own components.
			intent.setPackage(getPackageName());
			// The payload bytes are decoded with the platform default charset.
			intent.putExtra("PUSH_NOTIFY_KEY_MESSAGE", new String(
					message.getPayload()));
			sendBroadcast(intent);
		}

		public void connect() throws MqttException {
			Logger.info("PushService connect");
			String socketUri = "tcp://" + host + ":" + port;
			if (callback == null) {
				callback = new PushPingSender(PushService.this);
			}
			if (client == null) {
				// The client, with its server URI and clientId, is built only once, so host, port
				// or clientId values from a later start intent do not reach an existing client.
				client = new MqttAsyncClient(socketUri, clientId, null, callback);
			}
			// Set on every call so that connectionLost and messageArrived are routed to this
			// object.
			client.setCallback(this);

			if (!client.isConnected()) {

				MqttConnectOptions connOpts = new MqttConnectOptions();
				connOpts.setUserName(this.userName);
				connOpts.setPassword(this.password);
				// With a non-clean session the broker keeps this clientId's subscription and its
				// queued QoS 1 messages across reconnects.
				connOpts.setCleanSession(false);
				client.connect(connOpts).waitForCompletion();

			}
			// 记录连接时候的时间
			connectTime = System.currentTimeMillis();
			// connectTime is also recorded when the client was already connected, so
			// connectionLost measures from the latest connect() call.
			connected = true;
		}

		public void disconnect() {

			Logger.info("PushService disConnect");

			// Setting stopped here also stops any pending or later reconnect attempts.
			stopped = true;
			connectTime = 0L;
			connected = false;
			// Only a connected client is disconnected; the client object itself is kept.
			if (client != null && client.isConnected()) {
				try {
					client.disconnect();
				} catch (MqttException e) {
					e.printStackTrace();
				}
			}
		}

		public MqttAsyncClient getClient() {
			return this.client;
		}

		/** 设置重新连接 **/
		public void scheduleReconnect() {

			// Does not reconnect once disconnect() has been called.
			if (stopped) {
				return;
			}
			Logger.info("PushService reconnect");
			// The delay is in milliseconds and doubles before each attempt while it is under
			// 64000. It runs 2, 4, 8 and so on up to 32768, then 65536, where it stays; nothing in
			// this file lowers it again.
			if (reconnectDelay < 64000) {
				reconnectDelay = reconnectDelay * 2;
			}
			Logger.info("Rescheduling connection in " + reconnectDelay + "ms.");
			// Each call starts its own Timer, and the task runs connectPush on that timer's thread
			// rather than the main thread.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Conditions are checked again when the timer fires, because the client may
					// have reconnected, disconnect() may have run or the network dropped during the wait.
					if (!stopped && !(PushConnection.this.client != null && PushConnection.this.client.isConnected())
							&& !StringUtils.isEmpty(clientId)
							&& !StringUtils.isEmpty(topic)
								&& isNetworkAvailable()) {
						connectPush();
					}
				}
			}, reconnectDelay);
		}

		public void subscribe() throws MqttException {
			Logger.info("PushService subscribe client isConnected = " + client.isConnected());
			// 如果没连接成功，则进行连接
			if (!client.isConnected()) {
				connect();
			}
			// Subscribes at QoS 1, so the broker resends a message until it is acknowledged;
			// waitForCompletion blocks the calling thread until the subscribe finishes.
			client.subscribe(topic, 1, null, new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken token) {
					Logger.info("subscribe " + topic + " successful!!");
				}

				@Override
				public void onFailure(IMqttToken token, Throwable cause) {
					Logger.info("subscribe " + topic + " failed!!");
				}
			}).waitForCompletion();
		}
	}
}
