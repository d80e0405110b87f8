/*
 * Turns push broadcasts carrying a JSON payload into local data updates and system notifications.
 * The payload is parsed on one shared background looper thread and routed by its module field to
 * the user, team, game or jianghu handler. Those handlers write chat sessions, chat messages,
 * feeds, verification entries and scores to local stores, may fetch extra data over HTTP, and post
 * notifications through one lazily created manager and channel. When a handler returns true, the
 * parsed message is rebroadcast under a read-message action. The DAO and HTTP fields are created
 * lazily, and the handlers rely on PushTask having set them first.
 */
package com.solrenor.brother.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.solrenor.brother.R;
import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.db.RecommendDao;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.db.VerifyDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.match.MessageSettings;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.model.ContactInfo;
import com.solrenor.brother.model.Feed;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.model.PushNotification;
import com.solrenor.brother.model.SystemMessage;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Tournament;
import com.solrenor.brother.request.GetGroupInfoRequest;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.DialogActivity;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.WelcomeActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.session.ChatUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.TaskRunner;

/**
 * The instance fields are filled lazily: the HTTP client on the receiving thread in
 * handlePushMessage, the DAOs inside PushTask.run on messageThread; the handler methods assume
 * both have happened.
 */
public class PushReceiver extends BroadcastReceiver {
	
    /**
     * One thread for the whole process, shared by every receiver instance, so pushes are handled
     * one at a time in the order they were posted; priority 10 is the value of
     * Process.THREAD_PRIORITY_BACKGROUND.
     */
    private static final HandlerThread messageThread = new HandlerThread("message", 10);
    /**
     * Assigned in the static block only after the thread has started, because the looper exists
     * only once the thread runs.
     */
    private static final Handler messageHandler;
	
	/**
	 * Cached per receiver instance; getNotificationManager fills it and registers the channel on
	 * first use.
	 */
	NotificationManager notificationManager;
    
	/**
	 * Created in PushTask.run before any handler runs; the handlers dereference userDao and
	 * messageDao without null checks.
	 */
	UserDao userDao;
	SessionDao messageDao;
	/**
	 * Created only in the gamescore branch, the first time a score has to be saved.
	 */
	GolfDataStore gameDao;
	
	/**
	 * Set before a PushTask is posted; PushTask drops the message if it is still null.
	 */
	ApiClient httpClient;
	
	static{
        // The thread must be started before getLooper is called on the next line.
        messageThread.start();
        messageHandler = new Handler(messageThread.getLooper());
	}

	/**
	 * On Android O and later, registers a channel whose id is the package name and whose name is
	 * the app name, with default importance, no lights, no badge, no vibration and the default
	 * notification sound. Every show method sets this same id on its builder on O and later, so
	 * all notifications here share this one channel.
	 */
	private NotificationManager getNotificationManager(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						context.getPackageName(), DeviceInfo.getAppName(context),
						NotificationManager.IMPORTANCE_DEFAULT);
				channel.enableLights(false);
				channel.setLightColor(Color.RED);
				channel.setShowBadge(false);
				channel.enableVibration(false);

				// The system default notification sound with the default notification audio
				// attributes.
				Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
				channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);

				notificationManager.createNotificationChannel(channel);
			}
		}

		return notificationManager;
	}
	
	/**
	 * Skips the notification when the session's stored settings have new_msg_disturb set, or when
	 * the user is already looking at the chat. The notification id and PendingIntent request code
	 * are both message.uid, so each chat keeps one notification that later pushes replace, with
	 * extras refreshed by FLAG_UPDATE_CURRENT.
	 */
	private void showChatNotification(Context context, ChatSession message) {
		if (context == null || message == null) return;
		
		// If the JSON does not parse to settings, the do-not-disturb check is skipped and the
		// notification goes ahead.
		MessageSettings settings = (MessageSettings) JsonUtils.fromJson(message.json, MessageSettings.class);
		if (settings != null && settings.new_msg_disturb) 
			return;
		
		Activity activity = ActivityStack.getInstance().getTopActivity();
		// Example: a resumed ChatActivity with currentChatId 42 suppresses a push for uid 42, but
		// a push for uid 43 is still shown.
		if(activity != null && (activity instanceof ChatActivity) && !((ChatActivity)activity).paused && message.uid > 0 && message.uid == ChatActivity.currentChatId) return;
		// While GolfActivity is in front and not paused, every chat notification with a positive
		// uid is suppressed, whatever the chat.
		if(activity != null && (activity instanceof GolfActivity) && !((GolfActivity)activity).paused && message.uid > 0) return;

		Intent intent = new Intent(context, ChatActivity.class);
		
		// user/chat maps to 0, user/groupchat to 1 and any team module to 2; any other combination
		// stays at 0.
		int chatType = 0;
		if("user".equals(message.module) && "chat".equals(message.action)){
			chatType = 0;
		} else if("user".equals(message.module) && "groupchat".equals(message.action)) {
			chatType = 1;
		} else if("team".equals(message.module)) {
			chatType = 2;
		}
		intent.putExtra("chattype", chatType);
		intent.putExtra("chatid", message.uid);
		intent.putExtra("title", message.title);
		
		intent.putExtra("from", "notify");
		
		// Using the uid as request code keeps PendingIntents for different chats apart, so tapping
		// one notification opens its own chat.
		PendingIntent pendingntent = PendingIntent.getActivity(context, message.uid,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		int sdk = Build.VERSION.SDK_INT;
		if(sdk>=Build.VERSION_CODES.O){
			notificationBuilder.setChannelId(context.getPackageName());
		}
		// sound only if the previous chat notification is more than 3 seconds old
		if (System.currentTimeMillis() - lastNotifyTime > 3000) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_LIGHTS);
			// The timestamp only moves when a sound plays. Example: pushes at 0 s, 2 s and 4 s:
			// the first sounds, the second is silent (2000 ms is not over 3000), and the third
			// sounds because 4000 ms have passed since the last audible one.
			lastNotifyTime = System.currentTimeMillis();
		} else {
			// Within the three-second window the notification still appears, only without sound.
			notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		
		notificationBuilder.setSmallIcon(R.drawable.app_icon_notify);
		Resources res = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.app_icon);
		notificationBuilder.setLargeIcon(bmp);
		
		notificationBuilder.setContentTitle(message.title);	
		String descr = message.descr;
		// When ated is 1 a red font-tagged marker is prepended; Html.fromHtml below renders that
		// tag, so descr is always treated as HTML.
		if(message.ated == 1) {
			String color = "<font color='#ff3300'>[有人@我]</font>";
			descr = color + message.descr;
		}
		if(!StringUtils.isEmpty(descr))
			notificationBuilder.setContentText(Html.fromHtml(descr));
		notificationBuilder.setContentIntent(pendingntent);
		notificationBuilder.setAutoCancel(true);
		if(sdk >= Build.VERSION_CODES.O)
			getNotificationManager(context).getNotificationChannel(context.getPackageName()).enableLights(true);
		// build() from Jelly Bean on, the older getNotification() before it.
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN ) {
			getNotificationManager(context).notify(message.uid,
				notificationBuilder.build());
		} else {
			getNotificationManager(context).notify(message.uid,
					notificationBuilder.getNotification());
		}
	}
	
	/**
	 * Opens WelcomeActivity after a forced logout. It always uses notification id 1 and request
	 * code 0, so a repeated relogin push replaces the earlier notification instead of stacking,
	 * and it always plays sound.
	 */
	private void showWelcomeNotification(Context context, PushMessage message) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		PendingIntent pendingntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		int sdk = Build.VERSION.SDK_INT;
        if(sdk>= Build.VERSION_CODES.O){
            notificationBuilder.setChannelId(context.getPackageName());
        }
		notificationBuilder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS);
		notificationBuilder.setSmallIcon(R.drawable.app_icon_notify);
		Resources res = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.app_icon);
		notificationBuilder.setLargeIcon(bmp);
		
		notificationBuilder.setContentTitle(message.title);
		notificationBuilder.setContentText(message.descr);
		notificationBuilder.setContentIntent(pendingntent);
		notificationBuilder.setAutoCancel(true);
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN ) {
			getNotificationManager(context).notify(1,
					notificationBuilder.build());
		} else {
			getNotificationManager(context).notify(1,
					notificationBuilder.getNotification());
		}
	}
	
	/**
	 * Opens GolfActivity without extras, always with sound; the notification id is the push's uid,
	 * so two pushes with the same uid replace each other.
	 */
	private void showNotification(Context context, PushMessage message) {
		if(context == null) return;
		
		Intent intent = new Intent(context, GolfActivity.class);
		
		PendingIntent pendingntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		int sdk = Build.VERSION.SDK_INT;
        if(sdk>= Build.VERSION_CODES.O){
            notificationBuilder.setChannelId(context.getPackageName());
        }
		notificationBuilder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS);
		notificationBuilder.setSmallIcon(R.drawable.app_icon_notify);
		Resources res = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.app_icon);
		notificationBuilder.setLargeIcon(bmp);
		
		notificationBuilder.setContentTitle(message.title);
		notificationBuilder.setContentText(message.descr);
		notificationBuilder.setContentIntent(pendingntent);
		notificationBuilder.setAutoCancel(true);
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN ) {
			getNotificationManager(context).notify(message.uid,
					notificationBuilder.build());
		} else {
			getNotificationManager(context).notify(message.uid,
					notificationBuilder.getNotification());
		}
	}
	
	/**
	 * Opens GameGroupActivity for the game in message.uid, passed as a string extra; the uid
	 * doubles as request code and notification id, so each game group keeps one notification.
	 */
	private void showGameGroupNotification(Context context, PushMessage message) {
		if(context == null) return;
		
		Intent intent = new Intent(context, GameGroupActivity.class);
		intent.putExtra("gameid", "" + message.uid);
		PendingIntent pendingntent = PendingIntent.getActivity(context, message.uid,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		int sdk = Build.VERSION.SDK_INT;
        if(sdk>= Build.VERSION_CODES.O){
            notificationBuilder.setChannelId(context.getPackageName());
        }
		notificationBuilder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS);
		notificationBuilder.setSmallIcon(R.drawable.app_icon_notify);
		Resources res = context.getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.app_icon);
		notificationBuilder.setLargeIcon(bmp);
		
		notificationBuilder.setContentTitle(message.title);
		notificationBuilder.setContentText(message.descr);
		notificationBuilder.setContentIntent(pendingntent);
		notificationBuilder.setAutoCancel(true);
		if(sdk >= Build.VERSION_CODES.JELLY_BEAN ) {
			getNotificationManager(context).notify(message.uid,
					notificationBuilder.build());
		} else {
			getNotificationManager(context).notify(message.uid,
					notificationBuilder.getNotification());
		}
	}

	
	/**
	 * Static, so the three-second sound window is shared by every receiver instance; it is read
	 * and written only from showChatNotification.
	 */
	public static long lastNotifyTime;

	/**
	 * Null or empty payloads are dropped here. The rest is queued on messageThread so onReceive
	 * returns at once, and the parsing, database work and network calls all run off the receiving
	 * thread.
	 */
	private void handlePushMessage(Context context, String msg) {
		if (context == null || msg == null || msg.length() ==0) return;
		
		if(httpClient == null) 
			httpClient = new ApiClient(context);
		messageHandler.post(new PushTask(context, msg));
	}
	
	/**
	 * The return value decides whether PushTask rebroadcasts the message: relogin always returns
	 * false, follow, newfriend, unfollow and INSTG return true, chat and groupchat return true
	 * after saving, and any other action returns false without saving.
	 */
	private boolean handleUserMessage(Context context, PushMessage message) {
		
		if("relogin".equals(message.action)) {
			// The relogin is only acted on when both the session id and the device id in the push
			// match this device's current ones.
			if (message.sid != null && message.sid.equals(UserPrefs.getSid(context))) {
				if(message.deviceid != null && message.deviceid.equals(DeviceInfo.getDeviceId(context))) {
					Activity activity = ActivityStack.getInstance().getTopActivity();
					// The app counts as in the background when there is no top activity, it is
					// finishing, or it is a BaseActivity marked paused; any other foreground
					// activity counts as in front.
					boolean paused = activity == null || activity.isFinishing() || (activity instanceof BaseActivity) && ((BaseActivity)activity).paused; 
					// in the background: log out and notify; in the foreground: show the relogin dialog
					if(paused) {
						// Push is stopped and the session cleared first; the cache trimming runs
						// on TaskRunner at background priority with its errors ignored, and the
						// welcome notification is then posted at once.
						PushServiceLauncher.stopPush(context);
						UserPrefs.clearSession(context);
						TaskRunner.getInstance().submit(new Runnable() {
							@Override
							public void run() {
								Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
								try {
									ImageLoader2.trimCache(context, 0L);
									CacheStore.clearCache(context, 0L);
								} catch (Exception e) {
								}
							}
						});
						showWelcomeNotification(context, message);
					} else {
						Intent intent = new Intent(context, DialogActivity.class);
						intent.putExtra("type", "relogin");
						intent.putExtra("string", message.title);
						// NEW_TASK is required because the activity is started from a receiver
						// context, not from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					
				}
			}
			return false;
		} else if("follow".equals(message.action) || "newfriend".equals(message.action)) {
			// The feed entry is saved only if the user's info can be fetched; type 1 marks follow,
			// 0 marks newfriend, tm is in seconds and isnew 1 flags it as unseen.
			Friend user = FriendService.fetchUserInfo(context, message.uid);
			if(user != null){
				RecommendDao dao = new RecommendDao(context);
				Feed feed = new Feed();
				feed.uid = message.uid;
				feed.type = "follow".equals(message.action) ? 1:0;
				feed.tm = (int) (System.currentTimeMillis() / 1000);
				feed.json = message.content;
				feed.isnew = 1;
				dao.saveRecommend(feed);
			}
			return true;
		} else if("unfollow".equals(message.action)) {
			new UserDao(context).deleteUser(message.uid);
			return true;
		} else if("INSTG".equals(message.action)) {
			showGameGroupNotification(context, message);
			return true;
		}
		
		// The session is loaded with type 0 and its fields overwritten before the action check,
		// but it is written back only for chat and groupchat.
		ChatSession session = messageDao.getSession(message.uid, 0);
		session.module = message.module;
		session.action = message.action;
		session.id = message.id;
		session.tm = message.tm;
		session.title = message.title;
		session.descr = message.descr;
		// addtime records when the push arrived, in seconds, while tm keeps the time carried by
		// the push.
		session.addtime = (int) (System.currentTimeMillis() / 1000);
		session.sessiontype = 0;
		
		if(!("chat".equals(message.action)) && !"groupchat".equals(message.action)) return false;
		
		int objtype = 0;
		if("chat".equals(message.action)) {
			// The cover comes from the local user row, or from a fetch when no row is stored (id
			// <= 0).
			Friend user = userDao.getUser(message.uid);
			if(user.id <= 0) 
				user = FriendService.fetchUserInfo(context, message.uid);
			if(user != null) session.cover = user.cover;
			objtype = 0;
		}
		else if("groupchat".equals(message.action)) {
			GetGroupInfoRequest request = new GetGroupInfoRequest();
			request.id = message.uid;
			request.setSaveTime(5000);
			
			Tournament group = httpClient.getDataWithType(request, Tournament.class);
			if(group != null && group.error_code > 0) {
				session.cover = group.cover;
			}
			objtype = 1;
		}
		
		ChatMessage chat = null;
		// A chat embedded in the push content is preferred; otherwise it is fetched by objtype,
		// uid and message id.
		if(!StringUtils.isEmpty(message.content)) {
			chat = (ChatMessage) JsonUtils.fromJson(message.content, ChatMessage.class);
		} 
		if(chat == null)
			chat = ChatUtil.fetchAndSaveChat(context, objtype, message.uid, message.id);
		else {
			// tm is copied from addtime, and the row is inserted only when its id is not stored
			// yet, so a repeated push adds no duplicate.
			chat.tm = chat.addtime;
			ChatStore chatDao = new ChatStore(context);
			if(!chatDao.exists(chat.id)) {
				chatDao.insert(chat);
			}
		}
		
		if(chat != null) {
			session.objtype = chat.objtype;
			// Once ated is nonzero it stays set; later groupchat pushes cannot clear it here.
			if("groupchat".equals(message.action) && session.ated == 0) 
				session.ated = message.ated;
		}
		
		int now = (int) (System.currentTimeMillis() / 1000);
		// A push without a time falls back to the current time in seconds.
		if(session.tm <= 0)
			session.tm = now;
		
		// A uid of 0 or less means no stored session was found, so the row is inserted with the
		// push's uid; otherwise it is updated. updateNum runs after the row exists in either case.
		if(session.uid <= 0){
			session.uid = message.uid;
			messageDao.insert(session);
		} else {
			messageDao.update(session, 0);
		}
		messageDao.updateNum(message.uid, true, 0);
		
		
		if("chat".equals(message.action) || "groupchat".equals(message.action))
			showChatNotification(context, session);
		
		return true;
	}
	
	/**
	 * Handles two paths. Chat-like actions (chat, addgame, add, editgame) store the chat, refresh
	 * the team session's cover and name, and notify. applyteam stores a join request as a system
	 * message under session -3. Any other action returns false, so nothing is broadcast.
	 */
	private boolean handleTeamMessage(Context context, PushMessage message) {
		ChatSession session = messageDao.getSession(message.uid, 0);
		session.module = message.module;
		session.action = message.action;
		session.id = message.id;
		session.tm = message.tm;
		session.title = message.title;
		session.descr = message.descr;
		session.sessiontype = 0;
		
		// session.action was just copied from message.action, so all four tests read the same
		// value.
		if("chat".equals(session.action) || "addgame".equals(message.action) || "add".equals(message.action) || "editgame".equals(message.action)) {
			ChatMessage chat = null;
			if(!StringUtils.isEmpty(message.content)) {
				chat = (ChatMessage) JsonUtils.fromJson(message.content, ChatMessage.class);
			}
			if(chat == null)
				chat = ChatUtil.fetchAndSaveChat(context, 2, message.uid, message.id);
			else {
				chat.tm = chat.addtime;
				ChatStore chatDao = new ChatStore(context);
				if(!chatDao.exists(chat.id)) {
					chatDao.insert(chat);
				}
			}
			
			if(chat != null) {
				session.objtype = chat.objtype;
				if(session.ated == 0) 
					session.ated = message.ated;
				
				Friend user = userDao.getUser(chat.userid);
				if(user.id <= 0) 
					user = FriendService.fetchUserInfo(context, chat.userid);
			}
			
			GetTeamRequest request = new GetTeamRequest();
			request.setSaveTime(60*1000);
			request.teamid = message.uid;
			TeamDetailResponse response = httpClient.getDataWithType(request, TeamDetailResponse.class);
			// When the team details arrive, the team's picture and name replace the cover and
			// title taken from the push.
			if(response != null && response.team_info != null) {
				session.cover = response.team_info.team_picurl;
				session.title = response.team_info.team_name;
			}
			
			int now = (int) (System.currentTimeMillis() / 1000);
			if(session.tm <= 0)
				session.tm = now;
			
			if(session.uid <= 0){
				session.uid = message.uid;
				messageDao.insert(session);
			} else {
				messageDao.update(session, 0);
			}
			messageDao.updateNum(message.uid, true, 0);
			
			// addgame also calls updateGameNum on top of updateNum.
			if("addgame".equals(message.action))
				messageDao.updateGameNum(message.uid, true);
			
			showChatNotification(context, session);
		} else if("applyteam".equals(message.action)) {
			VerifyDao dao = new VerifyDao(context);
			
			ContactInfo vi = new ContactInfo();
			int type = 1;

			// The content is a JSON object holding teaminfo, userinfo and msg; each part is pulled
			// out and then parsed on its own.
			String teaminfo = JsonUtils.getJsonValue("teaminfo", message.content);
			String userinfo = JsonUtils.getJsonValue("userinfo", message.content);
			String msg = JsonUtils.getJsonValue("msg", message.content);
			
			TeamInfo team = (TeamInfo) JsonUtils.fromJson(teaminfo, TeamInfo.class);
			Friend user = (Friend) JsonUtils.fromJson(userinfo, Friend.class);
			
			// If either part fails to parse, nothing is stored, but true is still returned, so the
			// push is rebroadcast.
			if(team == null || user == null) return true;
			
			vi.uid = user.syncIds();
			vi.nickname = user.nickname;
			vi.cover = user.cover;
			vi.sign = user.sign;
			vi.gender = user.gender;
			vi.handicap = user.handicap;
			vi.teamid = team.teamid;
			vi.team_name = team.team_name;
			vi.team_picurl = team.team_picurl;
			vi.tm = (int) (System.currentTimeMillis() / 1000);
			vi.msg = msg;
			
			
			// Type 1 marks a team application; tm here is in milliseconds, unlike the session's
			// seconds, and the content is the ContactInfo serialized to JSON.
			SystemMessage msg1 = new SystemMessage();
			msg1.id = team.teamid;
			msg1.uid = user.syncIds();
			msg1.tm = System.currentTimeMillis();
			msg1.type = type;
			msg1.content = JsonUtils.toJson(vi);
			
			dao.insert(msg1);
			
			// uid -3 is a fixed session id that applyteam and claimgame both write into. Existence
			// is checked by _id because uid is forced to -3 just below.
			session = messageDao.getSession(-3, 0);
			session.module = message.module;
			session.action = message.action;
			session.id = message.id;
			session.tm = message.tm;
			session.title = message.title;
			session.descr = message.descr;
			session.sessiontype = 0;
			session.uid = -3;
			
			if(session._id <= 0)
				messageDao.insert(session);
			else
				messageDao.update(session, 0);
			
			messageDao.updateNum(-3, true, 0);
			showNotification(context, message);
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Game sessions are loaded with type 1. gamegroup and chat update that session, gamescore
	 * stores a score, and claimgame adds a system message under session -3. joingame returns true
	 * with no storage, and any other action returns false.
	 */
	private boolean handleGameMessage(Context context, PushMessage message) {
		ChatSession session = messageDao.getSession(message.uid, 1);
		session.module = message.module;
		session.action = message.action;
		session.id = message.id;
		session.tm = message.tm;
		session.title = message.title;
		session.descr = message.descr;
		
		if("gamegroup".equals(message.action) || "chat".equals(message.action)) {
			session.sessiontype = 1;
			if(session.ated == 0) 
				session.ated = message.ated;
			session.gameid = message.gameid;
			int from = message.uid;
			int gameid = message.gameid;
			// Both the sender uid and the game id must be positive, or nothing is stored and false
			// is returned.
			if(from <= 0 || gameid <= 0) return false;
			
			// A new game session starts with num 1 and skips updateNum; an existing one is updated
			// and then updateNum is called with type 1.
			if(session.uid <= 0){
				session.uid = from;
				session.num = 1;
				messageDao.insert(session);
			} else {
				messageDao.update(session, 1);
				messageDao.updateNum(message.uid, true, 1);
			}
			
		} else if("gamescore".equals(message.action)){
			// The score record travels in descr, not in content.
			ScoreRecord record = (ScoreRecord) JsonUtils.fromJson(message.descr, ScoreRecord.class);
			boolean inGame = false;
			if(record != null && !StringUtils.isEmpty(record.players)) {
				// players is a comma-separated uid list compared as strings. Example: players
				// "12,34,56" and a current uid of 34 match on the second entry; a single "34" is
				// compared directly.
				if(record.players.indexOf(",") != -1) {
					String[] uids = record.players.split(",");
					for (int i = 0; i < uids.length; i++) {
						inGame = (UserPrefs.getUid(context) + "").equals(uids[i]);
						if(inGame) break;
					}
				} else {
					inGame = (UserPrefs.getUid(context) + "").equals(record.players);
				}
			}
			// Saved only when gameid and groupid are present and the current user is among the
			// players, and it is marked UPDATE_SUCCESS before saving.
			if(record != null && !StringUtils.isEmpty(record.gameid) && !StringUtils.isEmpty(record.groupid) && inGame) {
				if(gameDao == null)
					gameDao = new GolfDataStore(context);
				record.updated = ScoreRecord.UPDATE_SUCCESS;
				gameDao.saveScore(record);
			}
		} else if("claimgame".equals(message.action)){
			// Type 2 marks a game claim; the push's title and descr are copied into the parsed
			// PushNotification before it is stored as JSON.
			SystemMessage msg = new SystemMessage();
			msg.tm = System.currentTimeMillis();
			msg.type = 2;
			PushNotification pn = (PushNotification) JsonUtils.fromJson(message.content, PushNotification.class);
			// Unparsable content returns false before anything is stored or notified.
			if(pn == null) return false;
			pn.title = message.title;
			pn.msg = message.descr;
			msg.content = JsonUtils.toJson(pn);
			
			VerifyDao dao = new VerifyDao(context);
			dao.insert(msg);
			
			session = messageDao.getSession(-3, 0);
			session.module = message.module;
			session.action = message.action;
			session.id = message.id;
			session.tm = message.tm;
			session.title = message.title;
			session.descr = message.descr;
			session.sessiontype = 0;
			session.uid = -3;
			
			if(session._id <= 0)
				messageDao.insert(session);
			else
				messageDao.update(session, 0);
			
			messageDao.updateNum(-3, true, 0);
			showNotification(context, message);
		} else if("joingame".equals(message.action)){
			// nothing to store; the message is only broadcast
		} else
			return false;
		
		return true;
	}
	
	/**
	 * For jianghu_redpoint, shows a notification only when isnotify is 1 and always sets the
	 * preference flag module + "_" + content to true, e.g. module "jianghu" with content "feed"
	 * gives the key "jianghu_feed"; other actions return false.
	 */
	private boolean handleJianghuMessage(Context context, PushMessage message) {
		if("jianghu_redpoint".equals(message.action)) {
			if(message.isnotify == 1)
				showNotification(context, message);
			PrefHelper.putBoolean(context, message.module + "_" + message.content, true);
			return true;
		}
		
		return false;
	}

	/**
	 * Carries one raw payload to messageThread. run is synchronized on this task instance; the
	 * one-at-a-time order comes from the single looper thread.
	 */
	class PushTask implements Runnable {
		private Context context;
		private String message;
		public PushTask(Context context, String msg) {
			this.context = context;
			this.message = msg;
		}
		@Override
		public synchronized void run() {
			if(httpClient == null) return;
			
			PushMessage mp = (PushMessage) JsonUtils.fromJson(message, PushMessage.class);
			if(mp == null) return;
			
			// The DAOs are created here, before dispatch, because the handlers use them without
			// checking.
			if(userDao == null)
				userDao = new UserDao(context);
			if(messageDao == null)
				messageDao = new SessionDao(context);
			
			// A module not listed below leaves flag false, so the message is dropped without
			// storage or broadcast.
			boolean flag = false;
			if("user".equals(mp.module)) {
				flag = handleUserMessage(context, mp);
			} else if("team".equals(mp.module)) {
				flag = handleTeamMessage(context, mp);
			} else if("game".equals(mp.module)) {
				flag = handleGameMessage(context, mp);
			} else if("jianghu".equals(mp.module)) {
				flag = handleJianghuMessage(context, mp);
			}
			
			// The parsed PushMessage rides along as the read_push_bean extra, and it is sent only
			// when the handler reported the message as handled.
			if(context != null && flag){
				Intent intent = new Intent("com.solrenor.brother.read.message.action");
				intent.putExtra("read_push_bean", mp);
				context.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Only the PUSH_NOTIFY_MESSAGE_RECEIVED action is handled, with the JSON text in the
	 * PUSH_NOTIFY_KEY_MESSAGE extra; other actions are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("PUSH_NOTIFY_MESSAGE_RECEIVED".equals(intent.getAction())) {

			final String message = intent
					.getStringExtra("PUSH_NOTIFY_KEY_MESSAGE");
			Logger.info("push message received");
			handlePushMessage(context, message);
		}
	}

}
