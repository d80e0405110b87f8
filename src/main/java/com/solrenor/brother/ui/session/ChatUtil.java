/*
 * Fetches single chat messages from the server, maps them to local ChatMessage records and keeps
 * the chat and session stores in step. fetchChatFromNet does the request and the mapping, caching
 * the sender's profile and saving audio clips into the getVoiceDir folder, and fetchAndSaveChat
 * adds a store-if-absent step on top of it. sendInviteCard stores an outgoing invite card and then
 * creates or refreshes the session row that lists it. getDataWithType hands back its result
 * directly, so these methods block the calling thread while the network and database work runs.
 */
package com.solrenor.brother.ui.session;

import android.content.Context;

import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.match.MessageItem;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.Tournament;
import com.solrenor.brother.request.GetChatInfoRequest;
import com.solrenor.brother.request.GetGroupInfoRequest;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.PinyinUtil;

import java.io.File;

public class ChatUtil {
	/**
	 * Returns the fetched message even when a row with that id already exists, in which case
	 * nothing is inserted; the result is null only when the fetch fails.
	 */
	public static ChatMessage fetchAndSaveChat(Context context, int chattype, int chatid, int id) {
		ChatMessage chat = fetchChatFromNet(context, chattype, chatid, id);
		if (chat == null)
			return null;

		ChatStore chatStore = new ChatStore(context);
		if (chatStore.exists(id))
			return chat;

		chatStore.insert(chat);
		return chat;
	}

	/**
	 * Stores the invite card if ChatStore has no message with its id. It then either updates the
	 * existing one-to-one session (type 0) or builds a new one. The new session's title and cover
	 * come from the friend, team or group, depending on chattype.
	 */
	public static void sendInviteCard(Context context, ChatMessage chat) {
		ChatStore chatStore = new ChatStore(context);
		if (!chatStore.exists(chat.id)) {
			chatStore.insert(chat);
		}

		SessionDao sessionDao = new SessionDao(context);
		ChatSession session = sessionDao.getSession(chat.chatid, 0);
		// A positive _id means the session is already stored, so only its preview text, attached
		// object and time are refreshed.
		if (session._id > 0) {
			session.descr = UserPrefs.getNickname(context) + ": [邀请卡]";
			session.objid = chat.objid;
			session.objtype = chat.objtype;
			session.tm = (int) (System.currentTimeMillis() / 1000);
			sessionDao.update(session, 0);
		} else {
			session.id = chat.id;
			// These defaults serve a one-to-one chat; any chattype other than 0, 1 or 2 keeps an
			// empty title and cover.
			String title = "", cover = "", module = "user", action = "chat";
			if (chat.chattype == 0) {
				Friend friend = FriendService.fetchUserInfo(context, chat.chatid);
				// The remark name wins over the nickname whenever it is non-empty.
				title = StringUtils.isEmpty(friend.markname) ? friend.nickname : friend.markname;
				cover = friend.cover;
			} else if (chat.chattype == 2) {
				module = "team";
				GetTeamRequest request = new GetTeamRequest();
				request.setSaveTime(60 * 1000);
				request.teamid = chat.chatid;
				ApiClient client = new ApiClient(context);
				TeamDetailResponse response = (TeamDetailResponse) client.getDataWithType
						(request, TeamDetailResponse.class);
				if (response != null && response.team_info != null) {
					title = response.team_info.team_name;
					cover = response.team_info.team_picurl;
				}
			} else if (chat.chattype == 1) {
				action = "groupchat";
				GetGroupInfoRequest chatRequest = new GetGroupInfoRequest();
				chatRequest.id = chat.chatid;
				chatRequest.setSaveTime(1000 * 1);
				ApiClient client = new ApiClient(context);
				Tournament group = (Tournament) client.getDataWithType(
						chatRequest, Tournament.class);
				// Only a positive error_code fills the fields; otherwise the session is still
				// inserted, with an empty title and cover.
				if (group != null && group.error_code > 0) {
					cover = group.cover;
					title = StringUtils.isEmpty(group.name) ? group.tips : group.name;
				}
			}
			session.module = module;
			session.action = action;
			session.addtime = chat.addtime;
			session.cover = cover;

			session.title = title;
			session.uid = chat.chatid;
			session.id = chat.id;
			session.descr = UserPrefs.getNickname(context) + ": [邀请卡]";
			session.objid = chat.objid;
			session.objtype = chat.objtype;
			session.tm = (int) (System.currentTimeMillis() / 1000);
			sessionDao.insert(session);
		}


	}

	/**
	 * Returns null, after logging error_descr (or null), unless the response exists and carries a
	 * positive error_code.
	 */
	public static ChatMessage fetchChatFromNet(Context context, int chattype, int chatid, int id) {
		GetChatInfoRequest chatRequest = new GetChatInfoRequest();
		chatRequest.chattype = chattype;
		chatRequest.chatid = chatid;
		chatRequest.id = id;
		ApiClient client = new ApiClient(context);
		MessageItem item = (MessageItem) client.getDataWithType(
				chatRequest, MessageItem.class);
		if (item != null && item.error_code > 0) {
			Logger.info("addChatToDatabaseFromNet chat = " + item.toString());
			ChatMessage chat = new ChatMessage();
			chat.id = item.id;
			chat.chattype = chattype;
			chat.chatid = chatid;
			chat.objtype = item.objtype;
			chat.userid = item.userid;
			chat.nickname = item.nickname;
			UserDao userDao = new UserDao(context);
			// An id <= 0 means the sender has no local row, so the profile is fetched; the
			// returned Friend is not kept here.
			if (userDao.getUser(chat.userid).id <= 0) {
				//下载user到本地
				FriendService.fetchUserInfo(context, chat.userid);
			}
			String localfile = null;
			// The file is named by the MD5 of the remote address, so one clip always maps to one
			// path, while note keeps the remote value.
			if ("audio".equals(chat.objtype)) {    //如果是audio那么要下载下来
				localfile = getVoiceDir(context) + ImageLoader2.md5(item.note);
			}
			if (localfile != null) {
				client.downloadFile(item.note, localfile);
			}
			chat.note = item.note;
			chat.width = item.width;
			chat.height = item.height;
			chat.status = 0;
			// tm keeps the server's send time, while addtime and lasttime mark local arrival in
			// epoch seconds.
			chat.tm = item.addTime;
			chat.addtime = (int) (System.currentTimeMillis() / 1000);
			chat.lasttime = (int) (System.currentTimeMillis() / 1000);
			return chat;
		}
		Logger.info("addChatToDatabaseFromNet " + (item == null ? "null" : item.error_descr));
		return null;
	}

	/**
	 * Returns the path with a trailing slash, ready for a file name to be appended, creating the
	 * directory first if it is absent.
	 */
	public static String getVoiceDir(Context context) {
		String path = PinyinUtil.getStoragePath(context) + "/golfbrothers/vioce/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}
}
