/*
 * Binds a list of chat messages to rows of six layouts: a score notice, a team notice, a sent or
 * received game invitation card, and a sent or received text, voice, picture, emotion or video
 * message. getItemViewType picks the layout from chattype, objtype and whether userid matches the
 * logged-in user, and getView inflates or reuses that layout, fills it and wires taps and a
 * long-press menu. Sender data comes from a shared Friend cache, then the local UserDao, then a
 * background fetch whose result is posted back through the static main-thread Handler. Voice files
 * are downloaded on the same thread pool and their length measured with a MediaPlayer. Helper
 * classes in this package use the package-visible context, messageStore, messages and loadingNotes
 * directly.
 */
package com.solrenor.brother.ui.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.match.GameInfo;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.ScoreEvent;
import com.solrenor.brother.request.DeleteGroupChatRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.video.VideoPlayerActivity;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ChatAdapter extends BaseAdapter {

	// 定义Context
	Context context;

	/**
	 * Supplies emojiManager, which turns text notes into spannables; that call also needs context
	 * to be a BaseActivity.
	 */
	private ChatFragment callback;// 聊天界面

	/**
	 * One cached pool per adapter runs both avatar fetches and voice downloads.
	 */
	private ThreadPoolExecutor executor = null;// 线程池

	/**
	 * Database lookup by user id, used when the in-memory cache has no entry: for avatars, for
	 * avatar long presses and for names in score notices.
	 */
	private UserDao userRepository;// 用户数据库操作类

	/**
	 * Map handed in by the caller and kept by reference; loadUserAvatar adds every user it
	 * resolves, so later rows skip the database and network.
	 */
	private HashMap<Integer, Friend> userCache;// 用户缓存
	/**
	 * ImageViews waiting on one background fetch of a user's info, keyed by user id. Pool threads
	 * and the main thread both use it, so every access locks on the map itself. While a list
	 * exists for an id, further requests for that id join it instead of fetching again.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, ArrayList<ImageView>> pendingImageViews = new HashMap<Integer, ArrayList<ImageView>>();

	/**
	 * Static, so all adapters share one Handler; pool tasks post their UI work through it.
	 */
	static Handler mainHandler = null;
	/**
	 * Last user id each avatar ImageView was asked to show while its fetch runs. A recycled row
	 * rebinding the view overwrites or clears the entry, so a late fetch result is drawn only
	 * where the entry still matches. Used only from getView code and runnables posted to
	 * mainHandler.
	 */
	private HashMap<ImageView, Integer> imageViewTags = new HashMap<ImageView, Integer>();
	/**
	 * Lives only inside getAudioDuration: created there, then released and set back to null after
	 * every measurement.
	 */
	private MediaPlayer mediaPlayer = null;
	// 消息类
	ChatStore messageStore;
	// 消息列表
	ArrayList<ChatMessage> messages;

	// 构造函数
	public ChatAdapter(Context context, List<ChatMessage> messages, HashMap<Integer, Friend> cache, ChatFragment activity) {
		// 保存聊天界面
		this.callback = activity;
		// 定义context
		this.context = context;
		// 用户数据库操作类
		userRepository = new UserDao(context);
		// 定义聊天的信息操作类
		messageStore = new ChatStore(context);
		// 定义聊天的信息列表（可能有图片，视频）
		this.messages = (ArrayList<ChatMessage>) messages;
		// 保存 聊天页面内的用户缓存信息
		this.userCache = cache;

		// 线程赋值
		if (executor == null) {
			// newCachedThreadPool returns a ThreadPoolExecutor, so this cast holds. The messages
			// cast above needs callers to pass an ArrayList, and the list is kept rather than
			// copied, so the caller's changes show after notifyDataSetChanged.
			executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}

		// 线程赋值
		if (mainHandler == null) {
			// new Handler() binds to the Looper of the calling thread, so the first adapter has to
			// be built on the main thread for posted avatar and duration updates to touch views.
			mainHandler = new Handler();
		}
	}

	@Override
	public int getCount() {
		// Reads the shared list directly; code that changes it calls notifyDataSetChanged
		// afterwards, as the delete and resend paths do.
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift whenever a message is inserted or removed.
		return position;
	}

	// 条目操作监听
	public interface OnItemActionListener {
		// 语音监听
		void onVoiceClick(ChatMessage message);

		// 用户监听
		void onUserLongClick(int userId, String nickname);
	}

	/**
	 * May be null; then voice taps do nothing and avatar long presses return false.
	 */
	private OnItemActionListener listener;

	// 设置条目操作监听
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	// 界面对象
	class ViewHolder {
		// 界面控件
		TextView timeText;
		/**
		 * Which of these fields are filled depends on the row type and the rest stay null, which
		 * is why getView null-checks nicknameText, imageView, videoLayout and avatar before use.
		 */
		ImageView avatar;
		TextView nicknameText;
		TextView contentText;

		ImageView imageView;

		TextView voiceDurationText;
		ImageView voiceIcon;

		FrameLayout videoLayout;
		VideoView videoView;
		ImageView videoCover;
		ImageView videoPlayIcon;
		ProgressBar videoProgress;

		TextView sysDescText;
		TextView teamGameTimeText;
		TextView teamGameDescText;

		// 定义界面控件
		View inviteContentLayout;
		ImageView inviteCoverImage;
		TextView inviteTitleText;
		TextView inviteDescText;
		// 重新发送
		ImageView resendIcon;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest value getItemViewType returns (5); ListView keeps a separate
		// recycle pool per type.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = messages.get(position);

		// Order matters: a chattype 4 or chattype 2 "sys" message takes types 0 and 1 whoever sent
		// it, and game cards are split by sender before the general own/other test. Examples: own
		// gamecard gives 2, another user's gamecard 3, own text 4, another user's audio 5, a
		// chattype 2 message with objtype "text" 4 or 5.
		if (message.chattype == 4 && "sys".equals(message.objtype)) {// 系统消息（比如修改分数）
			return 0;

		} else if (message.chattype == 2 && "sys".equals(message.objtype)) {// 球队消息 or 其他
			return 1;

		} else if ("gamecard".equals(message.objtype) && message.userid == UserPrefs.getUid(context)) {// 我发的名片（比赛邀请函）

			return 2;

		} else if ("gamecard".equals(message.objtype) && message.userid != UserPrefs.getUid(context)) {// 对方的名片（比赛邀请函）

			return 3;

		} else if (message.userid == UserPrefs.getUid(context)) {// 我发的消息

			return 4;

		} else {//其他人发的消息
			return 5;
		}
	}

	/**
	 * A convertView handed back by ListView comes from the same type's pool, so the ViewHolder
	 * cast below matches its layout. Every branch resets the visibility of each part it uses,
	 * because a recycled row keeps whatever the previous message left on it.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 定义界面视图
		ViewHolder holder = null;

		// 聊天内容视图
		View chatView = null;

		// 获取条目类型
		int itemViewType = getItemViewType(position);

		// 没有可复用的视图
		if (convertView == null) {
			// 聊天界面视图
			holder = new ViewHolder();

			// 消息布局
			if (itemViewType == 0) {

				// 1.系统消息（如：修改得分）
				chatView = LayoutInflater.from(context).inflate(R.layout.chat_item_sys_layout, null);
				// Type 0 only holds the description; the shared time text is looked up for every
				// type after the branches.
				holder.sysDescText = (TextView) chatView.findViewById(R.id.chat_item_sys_descr);
				// 2.球队消息（比赛信息）
			} else if (itemViewType == 1) {
				// 其他布局
				chatView = LayoutInflater.from(context).inflate(R.layout.chat_item_team_game_layout, null);
				holder.teamGameTimeText = (TextView) chatView.findViewById(R.id.chat_item_team_game_time);
				holder.teamGameDescText = (TextView) chatView.findViewById(R.id.chat_item_team_game_descr);
				// 3.我的比赛邀请发送到了对方
			} else if (itemViewType == 2) {
				// 其他布局
				chatView = LayoutInflater.from(context).inflate(R.layout.chat_item_invite_card_me_layout, null);
				// The own-card layout binds no nickname view, so nicknameText stays null for type
				// 2.
				holder.avatar = (ImageView) chatView.findViewById(R.id.chat_item_invite_card_usercover);
				holder.inviteContentLayout = chatView.findViewById(R.id.chat_item_invite_card_content_layout);
				holder.inviteTitleText = (TextView) chatView.findViewById(R.id.chat_item_invite_card_title);
				holder.inviteCoverImage = (ImageView) chatView.findViewById(R.id.chat_item_invite_card_cover);
				holder.inviteDescText = (TextView) chatView.findViewById(R.id.chat_item_invite_card_descr);
				// 4.我收到的比赛邀请，他人发送到了我这里
			} else if (itemViewType == 3) {
				// 其他布局
				chatView = LayoutInflater.from(context).inflate(R.layout.chat_item_invite_card_other_layout, null);
				// 发信人头像
				holder.avatar = (ImageView) chatView.findViewById(R.id.chat_item_invite_card_usercover);
				holder.nicknameText = (TextView) chatView.findViewById(R.id.chat_item_others_nickname);
				//我收到的邀请，邀请人或者参加人
				holder.inviteContentLayout = chatView.findViewById(R.id.chat_item_invite_card_content_layout);
				holder.inviteTitleText = (TextView) chatView.findViewById(R.id.chat_item_invite_card_title);
				holder.inviteCoverImage = (ImageView) chatView.findViewById(R.id.chat_item_invite_card_cover);
				holder.inviteDescText = (TextView) chatView.findViewById(R.id.chat_item_invite_card_descr);
				// 5.我发送的消息
			} else if (itemViewType == 4) {
				chatView = LayoutInflater.from(context).inflate(R.layout.chat_item_me_layout, null);
				// Only the own-message layout binds resendIcon; for type 5 it stays null.
				holder.avatar = (ImageView) chatView.findViewById(R.id.chat_item_me_usercover);
				holder.contentText = (TextView) chatView.findViewById(R.id.chat_item_me_content);
				// 图片设置
				holder.imageView = (ImageView) chatView.findViewById(R.id.chat_item_me_image);
				// 声音设置
				holder.voiceIcon = (ImageView) chatView.findViewById(R.id.chat_item_me_voice_image);
				// 需要重发
				holder.resendIcon = (ImageView) chatView.findViewById(R.id.chat_item_me_resend);
				holder.voiceDurationText = (TextView) chatView.findViewById(R.id.chat_item_me_voice_during);
				// 视频设置
				holder.videoLayout = (FrameLayout) chatView.findViewById(R.id.chat_item_me_video_layout);
				holder.videoView = (VideoView) chatView.findViewById(R.id.chat_item_me_video_view);
				holder.videoCover = (ImageView) chatView.findViewById(R.id.chat_item_me_video_image);
				holder.videoProgress = (ProgressBar) chatView.findViewById(R.id.chat_item_me_video_progress);
				holder.videoPlayIcon = (ImageView) chatView.findViewById(R.id.chat_item_me_video_start);
				// 6.收到其他人的消息
			} else {
				// Layout for other users' messages; it adds a nickname view and has no resend
				// icon.
				chatView = LayoutInflater.from(context).inflate(R.layout.chat_item_others_layout, null);
				// 发信人头像
				holder.avatar = (ImageView) chatView.findViewById(R.id.chat_item_others_usercover);
				holder.nicknameText = (TextView) chatView.findViewById(R.id.chat_item_others_nickname);
				holder.contentText = (TextView) chatView.findViewById(R.id.chat_item_others_content);
				holder.imageView = (ImageView) chatView.findViewById(R.id.chat_item_others_image);
				// 声音
				holder.voiceIcon = (ImageView) chatView.findViewById(R.id.chat_item_others_voice_image);
				holder.voiceDurationText = (TextView) chatView.findViewById(R.id.chat_item_others_voice_during);
				// 视频布局
				holder.videoLayout = (FrameLayout) chatView.findViewById(R.id.chat_item_others_video_layout);
				holder.videoView = (VideoView) chatView.findViewById(R.id.chat_item_others_video_view);
				holder.videoCover = (ImageView) chatView.findViewById(R.id.chat_item_others_video_image);
				holder.videoProgress = (ProgressBar) chatView.findViewById(R.id.chat_item_others_video_progress);
				holder.videoPlayIcon = (ImageView) chatView.findViewById(R.id.chat_item_others_video_start);
			}
			// 时间布局
			holder.timeText = (TextView) chatView.findViewById(R.id.chat_item_time);
			// 保存控件引用
			chatView.setTag(holder);
			// 复用视图
		} else {
			// 取出控件引用
			holder = (ViewHolder) convertView.getTag();
			// 获取界面
			chatView = convertView;
		}

		// 获取具体信息
		final ChatMessage message = messages.get(position);

		// 1.系统消息
		if (itemViewType == 0) {

			// 1.1 时间判断
			if (message.timeStr != null) {
				// A null timeStr hides the time header for this row.
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(message.timeStr);
			} else {
				holder.timeText.setVisibility(View.GONE);
			}

			// 1.2 转换note信息（json）
			ScoreEvent evt = (ScoreEvent) JsonUtils.fromJson(message.note, ScoreEvent.class);

			// 1.3 对note进行分析
			if (evt != null && "score".equals(evt.type)) {// 成绩
				// 1.3.1 更改名称
				String writer = evt.writer;
				String nickname = evt.nickname;
				// Names missing from the event are looked up by id in the local database,
				// preferring markname over nickname. The id fields are strings and go through
				// NumberParser first.
				if (StringUtils.isEmpty(writer) && !StringUtils.isEmpty(evt.writerid)) {// 没有记分人名称时从数据库取
					Friend writerUser = userRepository.getUser(NumberParser.parseInt(evt.writerid));
					if (StringUtils.isEmpty(writerUser.markname)) {
						writer = writerUser.nickname;
					} else {
						writer = writerUser.markname;
					}
				}
				if (StringUtils.isEmpty(nickname) && !StringUtils.isEmpty(evt.userid)) {
					Friend dbUser = userRepository.getUser(NumberParser.parseInt(evt.userid));
					if (StringUtils.isEmpty(dbUser.markname)) {
						nickname = dbUser.nickname;
					} else {
						nickname = dbUser.markname;
					}
				}
				// 1.3.2 成绩修正
				String msg = formatScoreChange(evt.gross, evt.par);
				// Old and new results are both measured against the same par. Example: par 4, old
				// gross 5 and new gross 3 render as "+1(1柏忌)" changed to "-1(小鸟)".
				String msg2 = formatScoreChange(evt.old_gross, evt.par);

				holder.sysDescText.setText(writer + "将" + nickname + "的" + evt.holename + "洞的成绩由原来的 " + msg2 + " 修改成 " + msg);

				// Set back to VISIBLE because a recycled type-0 row may have been hidden by an
				// earlier non-score event.
				chatView.setVisibility(View.VISIBLE);
			} else if (evt != null && "court".equals(evt.type)) {
				// Court events, other event types and notes that do not parse are not shown: the
				// row stays in the list but collapses to nothing.
				chatView.setVisibility(View.GONE);
			} else {
				chatView.setVisibility(View.GONE);
			}

			// 2.球队消息
		} else if (itemViewType == 1) {

			// 2.1 时间信息
			if (message.timeStr != null) {
				holder.teamGameTimeText.setVisibility(View.VISIBLE);
				holder.teamGameTimeText.setText(message.timeStr);
			} else {
				// INVISIBLE, unlike the GONE used in other rows, keeps the space of the time text
				// on the team card.
				holder.teamGameTimeText.setVisibility(View.INVISIBLE);
			}
			// The team notice shows the raw note text with no parsing.
			holder.teamGameDescText.setText(message.note);

			// 3.我的邀请函
		} else if (itemViewType == 2) {

			if (itemViewType == 2) {// 自己的头像
				// Own card uses the cover stored in preferences, with the default logo while
				// loading or when there is none.
				ImageLoader.load(holder.avatar, UserPrefs.getCover(context), R.drawable.defuserlogo);
			} else {
				loadUserAvatar(holder.avatar, message.userid);
			}
			Friend commentUser = userCache.get(message.userid);
			// A nickname shows only outside chattype 0 and only when the cached user has a
			// nickname; markname wins when set.
			if (holder.nicknameText != null && commentUser != null && !StringUtils.isEmpty(commentUser.nickname)
					&& message.chattype != 0) {
				holder.nicknameText.setVisibility(View.VISIBLE);
				holder.nicknameText.setText(StringUtils.isEmpty(commentUser.markname) ? commentUser.nickname : commentUser.markname);
			} else {
				if (holder.nicknameText != null) {
					holder.nicknameText.setVisibility(View.GONE);
				}
			}
			// 时间
			if (message.timeStr != null) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(message.timeStr);
			} else {
				holder.timeText.setVisibility(View.GONE);
			}
			// 解析一下
			final GameInfo gameInfo = (GameInfo) JsonUtils.fromJson(message.note, GameInfo.class);
			// The note holds the game as JSON; a note that does not parse blanks the card and
			// hides its time.
			if (gameInfo != null) {

				// gametype "1" shows the team picture and the team name in brackets before the
				// title; any other value shows the creator's picture and the plain title.
				if ("1".equals(gameInfo.gametype)) {// 球队比赛邀请
					ImageLoader.load(holder.inviteCoverImage, gameInfo.team_picurl, R.drawable.defuserlogo);
					holder.inviteTitleText.setText("[" + gameInfo.teamname + "]" + context.getResources().getString(R.string.chat_invite_card_title));
				} else {// 朋友邀请
					ImageLoader.load(holder.inviteCoverImage, gameInfo.creatorpicurl, R.drawable.defuserlogo);
					holder.inviteTitleText.setText(R.string.chat_invite_card_title);
				}
				holder.inviteDescText.setText(gameInfo.coursename + ", 开球时间：" + gameInfo.pre_starttime);
			} else {
				holder.inviteTitleText.setText("");
				holder.inviteCoverImage.setImageBitmap(null);
				holder.inviteDescText.setText("");
				holder.timeText.setVisibility(View.GONE);
			}

			// 点击邀请名片，转去比赛
			holder.inviteContentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// gameInfo is captured per bind, so the listener opens the game currently
					// shown; the id is passed as a string extra.
					if (gameInfo != null) {
						Intent intent = new Intent(context, ApplyGameActivity.class);
						intent.putExtra("gameid", "" + gameInfo.gameid);
						context.startActivity(intent);
					}
				}

			});

			// 4.对方的邀请
		} else if (itemViewType == 3) {

			// 加载头像
			loadUserAvatar(holder.avatar, message.userid);
			// Same nickname rule as on the own card, read from the cache that loadUserAvatar has
			// just filled when it could.
			Friend commentUser = userCache.get(message.userid);
			// 昵称
			if (holder.nicknameText != null && commentUser != null && !StringUtils.isEmpty(commentUser.nickname)
					&& message.chattype != 0) {
				holder.nicknameText.setVisibility(View.VISIBLE);
				holder.nicknameText.setText(StringUtils.isEmpty(commentUser.markname) ? commentUser.nickname : commentUser.markname);
			} else {
				if (holder.nicknameText != null) {
					holder.nicknameText.setVisibility(View.GONE);
				}
			}

			// 获取时间
			if (message.timeStr != null) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(message.timeStr);
			} else {
				holder.timeText.setVisibility(View.GONE);
			}

			// 解析邀请函
			final GameInfo gameInfo = (GameInfo) JsonUtils.fromJson(message.note, GameInfo.class);
			// Parsed and filled the same way as the own card, including blanking when the note
			// does not parse.
			if (gameInfo != null) {

				if ("1".equals(gameInfo.gametype)) {// 收到球队比赛邀请
					ImageLoader.load(holder.inviteCoverImage, gameInfo.team_picurl, R.drawable.defuserlogo);
					holder.inviteTitleText.setText("[" + gameInfo.teamname + "]" + context.getResources().getString(R.string.chat_invite_card_title));
				} else {// 收到朋友邀请
					ImageLoader.load(holder.inviteCoverImage, gameInfo.creatorpicurl, R.drawable.defuserlogo);
					holder.inviteTitleText.setText(R.string.chat_invite_card_title);
				}
				holder.inviteDescText.setText(gameInfo.coursename + ", 开球时间：" + gameInfo.pre_starttime);
			} else {
				holder.inviteTitleText.setText("");
				holder.inviteCoverImage.setImageBitmap(null);
				holder.inviteDescText.setText("");
				holder.timeText.setVisibility(View.GONE);
			}

			// 点击进入比赛
			holder.inviteContentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on a card whose note did not parse do nothing.
					if (gameInfo != null) {
						Intent intent = new Intent(context, ApplyGameActivity.class);
						intent.putExtra("gameid", "" + gameInfo.gameid);
						context.startActivity(intent);
					}
				}

			});

			// 5.文字、语音、图片、表情、视频消息
		} else if (itemViewType == 4 || itemViewType == 5) {

			// 获取头像
			if (itemViewType == 4) {// 自己的头像
				// Own messages use the cover stored in preferences instead of the user cache.
				ImageLoader.load(holder.avatar, UserPrefs.getCover(context), R.drawable.defuserlogo);
				// Status 0 hides the resend icon and any other status shows it; INVISIBLE keeps
				// its space, so the bubble does not shift.
				if (message.status == 0) {
					holder.resendIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.resendIcon.setVisibility(View.VISIBLE);
				}
			} else if (itemViewType == 5) {
				// Other users' avatars go through cache, database and background fetch.
				loadUserAvatar(holder.avatar, message.userid);
			}

			Friend commentUser = userCache.get(message.userid);
			// A nickname shows only outside chattype 0 and only when the cached user has a
			// nickname; markname is preferred when set.
			if (holder.nicknameText != null && commentUser != null && !StringUtils.isEmpty(commentUser.nickname) && message.chattype != 0) {
				holder.nicknameText.setVisibility(View.VISIBLE);
				holder.nicknameText.setText(StringUtils.isEmpty(commentUser.markname) ? commentUser.nickname : commentUser.markname);
			} else {
				if (holder.nicknameText != null) {
					holder.nicknameText.setVisibility(View.GONE);
				}
			}

			// 头像点击，进入个人界面
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// The current user's own avatar opens the profile screen; any other avatar
					// opens friend details with uid as an extra.
					if (UserPrefs.getUid(context) == message.userid) {
						intent = new Intent(context, PersonalInfoActivity.class);
					} else {
						intent = new Intent(context, FriendDetailActivity.class);
						intent.putExtra("uid", message.userid);
					}
					context.startActivity(intent);
				}
			});

			// 时间设置
			if (message.timeStr != null) {
				// Time header only when timeStr is set, as for the other row types.
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeText.setText(message.timeStr);
			} else {
				holder.timeText.setVisibility(View.GONE);
			}

			// 移除上次的视频控件
			if (holder.videoView != null && holder.videoView.getParent() != null) {
				// Detaches the holder's VideoView from its parent in the recycled row; getView
				// never adds it back, so video rows show only the cover image.
				ViewGroup fl = (ViewGroup) holder.videoView.getParent();
				fl.removeView(holder.videoView);
			}

			if ("text".equals(message.objtype)) {

				// Text notes go through the emoji spannable so emoji codes in the note show as
				// images.
				holder.contentText.setText(callback.emojiManager.createSpannable((BaseActivity) context, message.note));

				// Clears any tap listener an earlier binding left on the reused text view; the
				// long-press menu is attached further down.
				holder.contentText.setOnClickListener(null);

				holder.contentText.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				holder.voiceDurationText.setVisibility(View.GONE);
				holder.voiceIcon.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);

			} else if ("audio".equals(message.objtype)) {

				// width is reused to hold the voice length in seconds, with 0 meaning not yet
				// known. It is measured from the cached file named after the MD5 of the note: 4500
				// ms gives 4. A missing file gives 0 again, so the length is retried on the next
				// bind.
				if (message.width == 0) {

					message.width = (int) getAudioDuration(ChatUtil.getVoiceDir(context) + ImageLoader2.md5(message.note)) / 1000;
				}

				// Negative stored lengths are shown as unknown rather than as a negative number.
				if (message.width < 0) {
					message.width = 0;
				}

				// Example: a length of 4 shows 4", and 0 shows nothing.
				holder.voiceDurationText.setText(message.width > 0 ? message.width + "\"" : "");

				// 按时长计算语音条的长度
				int padding = DensityUtil.dip2px(context, (int) (message.width * 1.5f) + 10);

				// The voice bubble grows with the length through padding: 4 s gives (int)(4 × 1.5)
				// + 10 = 16 dp and 10 s gives 25 dp. Own messages add it on the left, others on
				// the right.
				if (itemViewType == 4) {
					// When voiceIsPlaying is set, the playing drawable is shown and, if it is an
					// AnimationDrawable, started unless it is already running.
					if (message.voiceIsPlaying) {
						holder.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f);

						// 播放动画
						if (holder.voiceIcon.getDrawable() instanceof AnimationDrawable) {
							if (!((AnimationDrawable) holder.voiceIcon.getDrawable()).isRunning()) {
								((AnimationDrawable) holder.voiceIcon.getDrawable()).start();
							}
						}
					} else {
						holder.voiceIcon.setImageResource(R.drawable.chatto_voice_playing_n);
					}

					holder.voiceIcon.setPadding(padding, holder.voiceIcon.getPaddingTop(), holder.voiceIcon.getPaddingRight(),
							holder.voiceIcon.getPaddingBottom());
				} else {
					if (message.voiceIsPlaying) {
						// Same playing or idle choice as above, using the incoming-side drawables.
						holder.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f);

						// 播放动画
						if (holder.voiceIcon.getDrawable() instanceof AnimationDrawable) {
							if (!((AnimationDrawable) holder.voiceIcon.getDrawable()).isRunning()) {
								((AnimationDrawable) holder.voiceIcon.getDrawable()).start();
							}
						}
					} else {
						holder.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_n);
					}

					holder.voiceIcon.setPadding(holder.voiceIcon.getPaddingLeft(), holder.voiceIcon.getPaddingTop(), padding,
							holder.voiceIcon.getPaddingBottom());
				}

				// 声音图片大小
				holder.voiceIcon.getLayoutParams().height = holder.voiceIcon.getPaddingTop() + holder.voiceIcon.getPaddingBottom()
						+ DensityUtil.dip2px(context, 20);

				// 播放的语音路径
				String fileName = ChatUtil.getVoiceDir(context) + ImageLoader2.md5(message.note);

				// Only remote notes are downloaded, and only when the cached file is missing;
				// downloadVoice also drops a repeat for a note already downloading.
				if (message.note != null && message.note.startsWith("http")) {
					// 下载语音
					if (!new File(fileName).exists()) {
						downloadVoice(message, fileName);
					}
				}

				// The adapter does not play audio itself; taps are handed to the listener with the
				// message.
				holder.voiceIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {// 语音监听
							listener.onVoiceClick(message);
						}
					}
				});

				holder.contentText.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.GONE);
				holder.voiceDurationText.setVisibility(View.VISIBLE);
				holder.voiceIcon.setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);

			} else if ("pic".equals(message.objtype)) {

				holder.imageView.setVisibility(View.VISIBLE);
				holder.voiceDurationText.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.GONE);
				holder.voiceIcon.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);

				// 屏幕宽度的一半
				float max = ((BaseActivity) context).screenWidth / 2.0F;

				// 图片的宽度
				if (message.width != 0 && message.height != 0) {
					// The longer side is set to half the screen width and the other side scaled to
					// keep the ratio. Example on a 1080 px wide screen: 800x600 gives 540x405 and
					// 600x800 gives 405x540. A missing width or height gives a 540x540 square.
					if (message.width > message.height) {
						holder.imageView.getLayoutParams().width = (int) max;
						holder.imageView.getLayoutParams().height = (int) (max / message.width * message.height);
					} else {
						holder.imageView.getLayoutParams().height = (int) max;
						holder.imageView.getLayoutParams().width = (int) (max / message.height * message.width);
					}
				} else {
					holder.imageView.getLayoutParams().width = (int) max;
					holder.imageView.getLayoutParams().height = (int) max;
				}

				if (message.note != null && message.note.startsWith("http")) {
					ImageLoader.load(holder.imageView, message.note, R.drawable.placeholder_image);
				} else if (message.note != null && message.note.startsWith("/")) {
					// 本地文件
					ImageLoader.load(holder.imageView, "file://" + message.note, R.drawable.placeholder_image);
				}

				// 表情
			} else if ("emotion".equals(message.objtype)) {

				holder.imageView.setVisibility(View.VISIBLE);
				holder.voiceDurationText.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.GONE);
				holder.voiceIcon.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);

				// 表情
				Bitmap bitmap = null;
				// Emotion notes name a file under the assets folder emotion; a missing or
				// unreadable file is caught and the bitmap stays null.
				try {
					AssetManager am = context.getAssets();
					String path = "emotion/" + message.note;
					InputStream is = am.open(path);
					bitmap = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					holder.imageView.setImageBitmap(bitmap);
					// Shown 80 dp wide with the height from the bitmap's ratio. Example: if 80 dp
					// is 240 px, a 120x90 bitmap gets a height of 240 / 120 × 90 = 180.
					holder.imageView.getLayoutParams().width = DensityUtil.dip2px(context, 80);
					holder.imageView.getLayoutParams().height = (int) (((float) DensityUtil.dip2px(context, 80) / bitmap.getWidth()) * bitmap.getHeight());
				} else {
					// Unknown emotions fall back to a text notice in the content view, which then
					// also gets the long-press menu.
					holder.imageView.setVisibility(View.GONE);
					holder.voiceDurationText.setVisibility(View.GONE);
					holder.contentText.setVisibility(View.VISIBLE);
					holder.contentText.setText("当前版本暂不支持查看此消息，请在升级后查看。");
				}

			} else if ("video".equals(message.objtype)) {

				// Video rows show the scaled cover and a play icon; the VideoView and the progress
				// bar stay hidden, and playback happens in a separate activity.
				holder.videoLayout.setVisibility(View.VISIBLE);// 显示布局
				holder.videoView.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.GONE);
				holder.voiceDurationText.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.GONE);
				holder.voiceIcon.setVisibility(View.GONE);

				// 视频界面大小
				scaleToFitWidth(holder.videoLayout, message.width, message.height);

				holder.videoView.setVisibility(View.GONE);
				holder.videoCover.setVisibility(View.VISIBLE);
				holder.videoProgress.setVisibility(View.GONE);
				holder.videoPlayIcon.setVisibility(View.VISIBLE);

			} else {

				// Any objtype not handled above still shows as a text row with a fixed notice.
				holder.contentText.setText("不支持的消息类型");

				holder.contentText.setOnClickListener(null);

				holder.contentText.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				holder.voiceDurationText.setVisibility(View.GONE);
				holder.voiceIcon.setVisibility(View.GONE);
				holder.videoLayout.setVisibility(View.GONE);
			}
		}

		// 长按菜单
		MessageLongClickListener longClickListener = new MessageLongClickListener(this, itemViewType, message);

		// 长按
		if (holder.contentText != null && holder.contentText.getVisibility() == View.VISIBLE) {
			// Menus go only on the parts visible for this message; the popup picks its entries
			// from the message and view type.
			holder.contentText.setOnLongClickListener(longClickListener);
		}

		// 长按
		if (holder.imageView != null && holder.imageView.getVisibility() == View.VISIBLE) {

			// 长击
			holder.imageView.setOnLongClickListener(longClickListener);

			// 点击查看图片
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Emotion images get this listener too but open nothing; only pictures open
					// the viewer.
					if ("pic".equals(message.objtype)) {
						Intent intent = new Intent(context, ImageWatchActivity.class);
						intent.putExtra("smalliamgepath", message.note);
						// A "p320" in the URL is swapped for "p960" to get the large image, e.g.
						// .../p320/a.jpg becomes .../p960/a.jpg; the note as given is passed as
						// the small image.
						if (!StringUtils.isEmpty(message.note) && message.note.contains("p320")) {
							intent.putExtra("imagepath", message.note.replace("p320", "p960"));
						} else {
							intent.putExtra("imagepath", message.note);
						}

						ArrayList<Rect> sourceRects = new ArrayList<Rect>();
						int[] location = new int[2];
						v.getLocationOnScreen(location);

						// On-screen bounds of the tapped thumbnail let the viewer start from its
						// position; overridePendingTransition(0, 0) turns off the default activity
						// animation.
						sourceRects.add(new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight()));
						intent.putExtra("sourcerects", sourceRects);

						((Activity) context).startActivity(intent);
						((Activity) context).overridePendingTransition(0, 0);// 关闭动画
					}
				}
			});
		}

		// 视频
		if (holder.videoLayout != null && holder.videoLayout.getVisibility() == View.VISIBLE) {

			// Cover from the remote pic URL when there is one. Otherwise a frame is taken from the
			// note itself when it is an absolute path, or from the cached download named after the
			// MD5 of the note, with the placeholder image when neither gives a frame.
			if (!StringUtils.isEmpty(message.pic) && message.pic.startsWith("http")) {
				ImageLoader.load(holder.videoCover, message.pic, R.drawable.placeholder_image);
			} else {
				String fileName = MediaUtils.getVideoDir(context) + ImageLoader2.md5(message.note);
				Bitmap bitmap = null;
				if (message.note != null && message.note.startsWith("/")) {
					bitmap = MediaUtils.getVideoFrame(message.note);
				} else {
					bitmap = MediaUtils.getVideoFrame(fileName);
				}
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_image);
				}
				holder.videoCover.setImageBitmap(bitmap);
			}

			holder.videoLayout.setOnLongClickListener(longClickListener);

			holder.videoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fileName = MediaUtils.getVideoDir(context) + ImageLoader2.md5(message.note);
					String videoPath = null;
					// Same path choice for playback; the network path and cover URL are passed as
					// well.
					if (message.note != null && message.note.startsWith("/")) {
						videoPath = message.note;
					} else {
						videoPath = fileName;
					}
					// 视频播放
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtra("videoPath", videoPath);
					intent.putExtra("videonetpath", message.note);
					intent.putExtra("videoimagepath", message.pic);
					context.startActivity(intent);
				}
			});
		}

		// 头像点击与长按
		if (holder.avatar != null && holder.avatar.getVisibility() == View.VISIBLE) {

			// Covers every row type with a visible avatar, invitation cards included.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if (UserPrefs.getUid(context) == message.userid) {
						intent = new Intent(context, PersonalInfoActivity.class);
					} else {
						intent = new Intent(context, FriendDetailActivity.class);
						intent.putExtra("uid", message.userid);
					}
					context.startActivity(intent);
				}
			});

			// Long-pressing an avatar hands a user to the listener only outside chattype 0.
			if (message.chattype != 0) {// 非 chattype 0 的消息可长按头像
				holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// 响应长按
						if (listener != null) {
							// 点击用户头像
							Friend user = userCache.get(message.userid);
							// Cache first, then database. A user with id above 0 supplies id and
							// nickname; otherwise the message's own userid and nickname are used.
							// The press is consumed only when a listener exists.
							if (user == null) {
								user = userRepository.getUser(message.userid);
							}
							int id = message.userid;
							String nickname = "";
							if (user != null && user.id > 0) {
								id = user.id;
								nickname = user.nickname;
							} else {
								id = message.userid;
								nickname = message.nickname;
							}

							// 发送
							listener.onUserLongClick(id, nickname);
							return true;
						}
						return false;
					}
				});
			}
		}

		return chatView;
	}

	/**
	 * 格式化分数
	 */
	private String formatScoreChange(int gross, int par) {
		// Score is strokes over par. Examples: gross 5 par 4 gives "+1(1柏忌)", gross 3 par 4
		// "-1(小鸟)", gross 2 par 4 "-2(老鹰)", gross 4 par 4 "0(标准杆)". The gross != 1 tests let a
		// hole-in-one take precedence: gross 1 par 2 gives "-1(一杆进)", not the birdie text.
		String msg = "";
		int score = gross - par;
		if (score > 0) {
			msg += "+" + score + "(" + score + "柏忌)";
		} else if (score == -1 && gross != 1) {
			msg += "-" + Math.abs(score) + "(小鸟)";
		} else if (score == -2 && gross != 1) {
			msg += "-" + Math.abs(score) + "(老鹰)";
		} else if (score == -3 && gross != 1) {
			msg += "-" + Math.abs(score) + "(信天翁)";
		} else if (gross == 1) {
			msg += "-" + Math.abs(score) + "(一杆进)";
		} else {
			msg += 0 + "(标准杆)";
		}
		return msg;
	}

	/**
	 * 获取音频时长
	 * 
	 * @param filePath 音频文件地址
	 * @return 时长
	 */
	synchronized final long getAudioDuration(String filePath) {
		// 判断音频是否存在
		if (!new File(filePath).exists()) {
			// A file that is not there yet, such as a voice note still downloading, counts as
			// length 0.
			return 0;
		}

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			// The length in milliseconds is read before finally releases the player; any failure
			// in setDataSource or prepare falls through to 0.
			return mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releasing and clearing the field every time means each call starts with a fresh
			// player, so setDataSource is never called twice on one instance.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return 0;
	}

	/**
	 * 加载用户头像，加载新消息时
	 * 
	 * @param imageView 头像
	 * @param userId 用户id
	 */
	private void loadUserAvatar(final ImageView imageView, final int userId) {
		// 从缓存取出
		Friend user = userCache.get(userId);

		// 缓存为空,从数据库取用户信息
		if (user == null) {// 上面如果缓存获取失败
			// Only users with an id above 0 are cached; a database result without a positive id
			// counts as missing.
			user = userRepository.getUser(userId);

			if (user != null && user.id > 0) {
				userCache.put(userId, user);
			}
		}

		// 头像判断
		if (user != null && user.id > 0) {
			// Clearing the tag means a fetch still running for this view's earlier user will not
			// overwrite the avatar drawn now.
			ImageLoader.load(imageView, user.cover, R.drawable.defuserlogo);// 取出头像
			imageViewTags.remove(imageView);// 移除缓存
		} else {// 缓存和数据库中都没取到用户，在后台获取
				// 加载头像
			// 头像缓存
			imageViewTags.put(imageView, userId);
			// The view is tagged with userId on the main thread before the task is queued, so the
			// result handler can check the view still wants this user.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);// 设置为后台线程优先级

					synchronized (pendingImageViews) {
						// 存在
						if (pendingImageViews.get(userId) != null && pendingImageViews.get(userId).size() != 0) {// 等待队列存在该用户时

							pendingImageViews.get(userId).add(imageView);// 添加头像
							return;
						}
						// 不存在

						ArrayList<ImageView> views = new ArrayList<ImageView>();
						if (imageView != null) {
							views.add(imageView);
						}

						// 加入到用户等待图片中
						pendingImageViews.put(userId, views);
					}

					// 执行函数，获取头像
					final Friend friend = FriendService.fetchUserInfo(context, userId);

					// 发送到UI线程
					if (friend != null) {
						// Cache and views change on the main thread. Example: two rows for user 7
						// bound before the fetch ends both wait in one list; if one was rebound to
						// user 9 in the meantime, its tag reads 9 and only the other view gets
						// user 7's cover.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								userCache.put(userId, friend);

								// 从等待图片中移除该id的所有信息
								ArrayList<ImageView> views;
								synchronized (pendingImageViews) {
									views = pendingImageViews.remove(userId);
								}

								// 取出头像
								if (views != null && views.size() > 0) {
									for (ImageView targetImageView : views) {

										// 从缓存中取出用户id（刚设置的）
										Integer reloadUserId = imageViewTags.get(targetImageView);

										if (reloadUserId != null && userId == reloadUserId.intValue()) {// 控件仍对应该用户
											ImageLoader.load(targetImageView, friend.cover, R.drawable.defuserlogo);

											// 移除缓存
											imageViewTags.remove(targetImageView);
										}
									}
								}
							}
						});
					} else {
						// When the fetch gives nothing, the waiting list is dropped so a later
						// bind can try again; the waiting views keep what they show.
						synchronized (pendingImageViews) {
							pendingImageViews.remove(userId);
						}
					}
				}
			});
		}
	}

	// 下载语音文件
	private void downloadVoice(ChatMessage message, String path) {
		// A note already downloading is skipped, so rebinding the same row does not start a second
		// download.
		if (loadingNotes.contains(message.note)) {
			return;
		}

		// 记录正在下载的语音
		loadingNotes.add(message.note);

		// 下载语音文件
		if (context != null && context instanceof BaseActivity) {
			// The task casts context to BaseActivity to use its apiClient, so downloads start only
			// for such a context.
			executor.execute(new VoiceDownloadTask(this, message, path));
		}
	}

	final void deleteMessage(final ChatMessage message) {
		// The server delete uses message.id, not the local _id. A progress dialog shows while the
		// request runs, and the row is removed when the response's error_code is above 0.
		DeleteGroupChatRequest req = new DeleteGroupChatRequest();
		req.id = message.id;
		ApiClient api = new ApiClient(context);
		api.request(req, new ApiCallback() {
			@Override
			public void onStart() {
				ProgressHelper.showDialog(context);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onFailure(int errorCode, String message) {
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				BaseResponse resp = (BaseResponse) response;
				if (resp.error_code > 0) {
					messages.remove(message);
					ChatAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Note URLs whose download is running; added on the main thread in downloadVoice and removed
	 * by VoiceDownloadTask on a pool thread.
	 */
	ArrayList<String> loadingNotes = new ArrayList<String>();

	/**
	 * Sizes video boxes by the smaller of the two ratios. For a portrait clip on a 1080 px screen,
	 * 720x1280 gives a scale of 540 / 1280 = 0.42 and a box of 303x540.
	 */
	private void scaleToFitWidth(View view, int width, int height) {
		// 按屏幕宽度的一半等比缩放
		float max = ((BaseActivity) context).screenWidth / 2.0F;
		float scale = 1;
		// Fits the larger side to half the screen width. Example: 1080 px screen, 1280x720 video
		// gives a scale of 0.42 and a size of 540x303. A width or height of 0 falls back to a
		// square of half the screen width.
		if (width > 0 && height > 0) {
			scale = Math.min(max / width, max / height);
		} else {
			width = (int) max;
			height = (int) max;
		}

		view.getLayoutParams().width = (int) (width * scale);
		view.getLayoutParams().height = (int) (height * scale);
	}

}
