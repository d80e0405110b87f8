/*
 * Runs one chat screen. It builds its layout once and reuses it, and shows the shared messages
 * list through ChatAdapter. Its input bar switches between text, hold-to-talk voice, an emoji and
 * sticker pager, and a media menu. An outgoing message goes sendMessage, then saveChatEntry (a
 * ChatStore row plus the SessionDao preview, skipped for chat types 3 and 4), then uploadMessage,
 * which shows the message at once and sends it on an AsyncTask. History is paged by startId: local
 * pages come from ChatStore, and server pages from GetChatHistoryRequest. Voice notes are recorded
 * under recordState (2 while recording, 1 otherwise) and played on one MediaPlayer whose output
 * route the proximity sensor switches between speaker and earpiece.
 */
package com.solrenor.brother.ui.session;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.audio.AudioRecorder;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.db.UserDbSetup;
import com.solrenor.brother.emoji.EmojiManager;
import com.solrenor.brother.emoji.EmojiManager.Entry;
import com.solrenor.brother.match.PagedOrderResult;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.match.TeamDetail;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.model.Tournament;
import com.solrenor.brother.request.GetChatHistoryRequest;
import com.solrenor.brother.request.GetGroupInfoRequest;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.request.SendChatMessageRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.team.TeamGameListActivity;
import com.solrenor.brother.util2.RelativeTimeFormatter;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.FileTypeChecker;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;
import com.solrenor.brother.widget.ChatListView;
import com.solrenor.brother.widget.MyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatListView.RefreshListener, ChatAdapter.OnItemActionListener, SensorEventListener, MediaPlayer.OnCompletionListener {

    /**
     * Static, so every instance of this fragment shares one handler. new Handler() binds to the
     * looper of the thread that initialises the class. Every delayed step in this class goes
     * through it: volume polling, the recording and too-short hints, and the late finishRefresh in
     * onRefresh.
     */
    private static Handler handler = new Handler();
    /**
     * Kept after the first onCreateView, so later calls only detach it from its old parent and
     * return it; views, adapters and listeners are set up once.
     */
    public View rootView;
    public EmojiManager emojiManager;
    // 界面控件
    private RelativeLayout teamGameLayout;
    /**
     * Badge for the count returned by chatDao.getGameNum. It is set by updateUnreadBadge from
     * onShow and, for team chats, from each scrollToPosition.
     */
    private TextView teamGameNum;
    private ChatListView chatList;
    public EditText inputEdit;
    private ImageView smileButton;
    private ImageView moreButton;
    private Button sendButton;
    private ImageView voiceToggle;
    private TextView voiceRecordButton;
    private RelativeLayout bottomLayout;
    private LinearLayout dotLayout;
    private RadioGroup tabGroup;
    private EmojiPagerAdapter emojiPagerAdapter;
    private MenuPagerAdapter menuPagerAdapter;


    // 界面数据
    public int chatType = 0;
    /**
     * Peer id for the chat. It is the chatid of every request, the SessionDao session key, and for
     * type 0 the user id looked up for the session title.
     */
    public int chatId = 0;
    public String teamName;
    /**
     * Wraps the messages list itself, so any change to messages needs a notifyDataSetChanged;
     * scrollToPosition does that for the load and send paths.
     */
    public ChatAdapter chatAdapter;
    // 录制时间过短的提示是否正在显示
    private boolean tooShortFlag = false;
    // 录制开始时间
    private long recordStartTime;
    // 录制结束时间
    private long recordEndTime;
    // 录制的文件名称
    private String recordFileName;
    /**
     * User ids added by onUserLongClick. The next text upload reads them and then clears them,
     * whether or not they were still mentioned.
     */
    private ArrayList<Integer> atIds = new ArrayList<Integer>();
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Friend> userCache = new HashMap<Integer, Friend>();
    /**
     * Ordered oldest first. Older pages are inserted at index 0, while sent, pushed and newer
     * server messages are appended at the end.
     */
    public List<ChatMessage> messages = new ArrayList<ChatMessage>();
    // 录制上滑取消
    private View recordPopup;
    private LinearLayout cancelLayout;
    private ImageView recordingIcon, scIcon;
    private LinearLayout voiceHintRecording;
    private LinearLayout voiceHintTooShort;
    private ImageView volumeIcon;
    private LinearLayout loadingHint;

    // 是否是语音模式
    private boolean voiceMode = false;

    /**
     * Every store and helper in this group is created in onCreateView, so they are null until the
     * view exists.
     */
    ChatStore chatStore;
    UserDao userStore;
    SessionDao chatDao;
    AudioRecorder voiceRecorder;
    PhotoPicker mediaHelper;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor; // 距离传感器
    /**
     * Paging cursor. 0 means first load, which clears the list. onRefresh sets it to the oldest
     * shown message id. After the first local page, loadMessages sets it to the newest message id
     * and asks the server from there.
     */
    public int startId = 0;
    /**
     * Rows per history request, local or server.
     */
    private int pageSize = 10;
    /**
     * Cursor of the last pull-to-refresh. onRefresh skips the request when the cursor has not
     * moved since, so an exhausted history is not asked for again.
     */
    int lastRefreshId = 0;
    /**
     * Polls the recorder's volume level every 300 ms by reposting itself. Only stopRecordingUi
     * stops it, by removing the callback.
     */
    private Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            int level = voiceRecorder.getVolumeLevel();
            updateAmplitude(level);
            handler.postDelayed(amplitudeRunnable, 300);
        }
    };
    /**
     * 2 from startVoiceRecord until finishVoiceRecord or cancelVoiceRecord set it back to 1.
     * onVoiceTouch and the countdown loop both branch on it.
     */
    private int recordState = 1; // 录制数据的状态
    /**
     * Created on demand by playAudio. stopAudio releases it and sets it to null, so every playback
     * after a stop gets a new player.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Last message handed to playAudio. It is not cleared on stop, which lets onSensorChanged
     * restart the same note after a route change.
     */
    private ChatMessage playingMessage = null; // 正在播放的语音消息
    private boolean menuPanelShown = false; // 更多面板是否显示
    private boolean emojiPanelShown = false; // 表情面板是否显示
    /**
     * 0 means no value saved yet. The first setScreenBrightness call saves the window's current
     * value so that a later restore can put it back.
     */
    private float originalBrightness = 0;


    /**
     * Shows the recording popup, starts AudioRecorder on a file named after the start time in
     * milliseconds plus .amr, sets recordState to 2 and starts the countdown. recordState must be
     * 2 before startRecordTimer runs, or its loop ends at the first check.
     */
    private void startVoiceRecord() {
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
        recordPopup.setVisibility(View.VISIBLE);
        loadingHint.setVisibility(View.VISIBLE);
        voiceHintRecording.setVisibility(View.GONE);
        voiceHintTooShort.setVisibility(View.GONE);
        // After 300 ms the loading hint gives way to the recording hint. This is skipped if
        // finishVoiceRecord has meanwhile raised tooShortFlag, so a quick tap keeps showing the
        // too-short hint.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!tooShortFlag) {
                    loadingHint.setVisibility(View.GONE);
                    voiceHintRecording.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        recordingIcon.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        recordStartTime = System.currentTimeMillis();
        // The same name is later passed to deleteRecording on cancel and md5-hashed to find the
        // file in the voice directory on finish, so it must stay fixed for the whole recording.
        recordFileName = recordStartTime + ".amr";
        startRecording(recordFileName);
        recordState = 2;
        startRecordTimer();
    }

    /**
     * Caps a recording at 59 seconds. A background job sleeps one second per tick while the
     * fragment is attached and recordState stays 2. After the 59th tick timeLeft reaches 0 and the
     * recording is finished on the UI thread.
     */
    private void startRecordTimer() {
        TaskRunner.getInstance().submit(new Runnable() {
            int timeLeft = 59;

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The loop ends as soon as the host activity is gone or recordState leaves 2. This
                // is how cancel and release stop the countdown without a separate flag.
                while (getActivity() != null && recordState == 2 && timeLeft >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep, because a release or cancel during that
                    // second must not count down further or finish a recording that has already
                    // stopped.
                    if (getActivity() != null && recordState != 1) {
                        timeLeft--;
                        if (timeLeft == 0) {
                            // finishVoiceRecord touches views and starts an upload, so it is
                            // posted to the UI thread, and the loop then breaks.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finishVoiceRecord();
                                }
                            });
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        });
    }

    /**
     * 添加底部选项卡
     *
     * @param title   选项卡标题
     * @param divider 是否添加分隔线
     */
    private RadioButton addBottomTab(String title, boolean divider) {
        // The new button's id is one more than the number of RadioButtons already present, so the
        // four tabs from bindViews get ids 1 to 4. The click handler and onPageSelected use those
        // ids as 1-based indices into pageInfos. Width is (screenWidth - 3 dividers of 1 dp) / 4,
        // e.g. (1080 - 9) / 4 = 267 px at 3x density.
        RadioButton btn = new RadioButton(app);
        int id = 0;
        // Only RadioButtons are counted, so divider views added between tabs do not make gaps in
        // the 1 to 4 id sequence.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            if (tabGroup.getChildAt(i) instanceof RadioButton) {
                id++;
            }
        }
        btn.setId(id + 1);
        btn.setButtonDrawable(R.drawable.trans_drawable);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btn.setTextColor(getResources().getColor(R.color.text_color_gray_white));
        btn.setGravity(Gravity.CENTER);
        btn.setText(title);
        btn.setBackgroundResource(R.drawable.chat_bottom_tab_btn_bg);
        tabGroup.addView(btn, new RadioGroup.LayoutParams((app.screenWidth - DensityUtil.dip2px(app, 1) * 3) / 4, ViewGroup.LayoutParams.MATCH_PARENT));
        if (divider) {
            View view = new View(app);
            view.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
            tabGroup.addView(view, new RadioGroup.LayoutParams(DensityUtil.dip2px(app, 1), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // On tap, jumps the pager to the first page of the chosen group and rebuilds the dots for
        // that group. For example, with checked id 3 the target is pageOffset(2), the face pages
        // plus the emoji pages.
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViewPager viewpager = null;
                // The container is searched on each click because showEmojiPanel and showMenuPanel
                // replace its child pager with a new one every time they open.
                int count = ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).getChildAt(i);
                    if (v instanceof ViewPager) {
                        viewpager = (ViewPager) v;
                        break;
                    }
                }
                if (viewpager != null) {
                    int pos = 0;
                    if (tabGroup.getCheckedRadioButtonId() == 1) {
                        pos = 0;
                    } else if (tabGroup.getCheckedRadioButtonId() == 2) {
                        pos = emojiPagerAdapter.pageOffset(1);
                    } else if (tabGroup.getCheckedRadioButtonId() == 3) {
                        pos = emojiPagerAdapter.pageOffset(2);
                    } else if (tabGroup.getCheckedRadioButtonId() == 4) {
                        pos = emojiPagerAdapter.pageOffset(3);
                    }
                    // setCurrentItem is skipped when the pager is already on the target page,
                    // which avoids an extra page-change callback.
                    if (viewpager.getCurrentItem() != pos) {
                        viewpager.setCurrentItem(pos);
                    }
                    // Checked id minus 1 indexes pageInfos. The highlight goes back to dot 0
                    // because the pager now sits on the group's first page.
                    setDotCount(emojiPagerAdapter.pageInfos.get(tabGroup.getCheckedRadioButtonId() - 1).pageCount);
                    updateDots(0);
                }
            }
        });
        return btn;
    }

    /**
     * Hides the popup, stops polling and the recorder, sets recordState to 1 (which also ends the
     * countdown loop) and deletes the recorded file, so nothing is sent.
     */
    private void cancelVoiceRecord() {
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_normal);
        recordPopup.setVisibility(View.GONE);
        recordingIcon.setVisibility(View.VISIBLE);
        cancelLayout.setVisibility(View.GONE);
        stopRecordingUi();
        recordState = 1;
        voiceRecorder.deleteRecording(recordFileName);
    }

    /**
     * Stops recording and measures its length in whole seconds, rounded down. Under 1 second it
     * shows the too-short hint for 500 ms and returns false. Otherwise it sends the file as an
     * audio message and returns true. For example, 999 ms gives 0 and is rejected, while 1500 ms
     * gives 1 and is sent.
     */
    private boolean finishVoiceRecord() {
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_normal);
        voiceHintRecording.setVisibility(View.GONE);
        stopRecordingUi();
        recordEndTime = System.currentTimeMillis();
        recordState = 1;
        int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);
        // 当短于1秒时提示录制时间过短
        if (recordTime < 1) {
            // Raised so that the 300 ms callback from startVoiceRecord cannot replace the
            // too-short hint; it is lowered again when that hint is hidden.
            tooShortFlag = true;
            loadingHint.setVisibility(View.GONE);
            voiceHintRecording.setVisibility(View.GONE);
            voiceHintTooShort.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    voiceHintTooShort.setVisibility(View.GONE);
                    recordPopup.setVisibility(View.GONE);
                    tooShortFlag = false;
                }
            }, 500);
            return false;
        }
        // The file is located by the voice directory plus the md5 of the file name, the same
        // naming that onVoiceClick and uploadMessage use for voice files. The plain file name
        // becomes the message note.
        File file = new File(ChatUtil.getVoiceDir(app) + ImageLoader2.md5(recordFileName));
        sendMessage(recordFileName, "audio", file);
        recordPopup.setVisibility(View.GONE);
        return true;
    }

    /**
     * Builds the one-line preview stored in the session. Pic, emotion, audio, gamecard and video
     * get a fixed label, and any other type gets its note text. When chatType is not 0, the
     * sender's remark name is put in front with ": ", or the nickname when the remark name is
     * empty. For example, text "hi" from nickname A in a team chat gives "A: hi".
     */
    private String describeMessage(ChatMessage msg) {
        Friend friend = userStore.getUser(msg.userid);
        String nickname = "";
        if (StringUtils.isEmpty(friend.markname)) {
            nickname = friend.nickname;
        } else {
            nickname = friend.markname;
        }
        String prefix = "";
        if (!StringUtils.isEmpty(nickname) && msg.chattype != 0) {
            prefix = nickname + ": ";
        }
        if ("pic".equals(msg.objtype)) {
            return prefix + "[图片]";
        } else if ("emotion".equals(msg.objtype)) {
            return prefix + "[表情]";
        } else if ("audio".equals(msg.objtype)) {
            return prefix + "[语音]";
        } else if ("gamecard".equals(msg.objtype)) {
            return prefix + "[邀请卡]";
        } else if ("video".equals(msg.objtype)) {
            return prefix + "[视频]";
        } else {
            return prefix + msg.note;
        }
    }

    /**
     * 隐藏表情面板
     */
    private boolean hideEmojiPanel() {
        // Returns true only when the shared bottom layout was actually visible; onBackPressed uses
        // this to report whether it consumed the back press. The flag and the smile icon are reset
        // in every case.
        boolean hide = false;
        emojiPanelShown = false;
        smileButton.setImageResource(R.drawable.chat_bottom_smile);
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            hide = true;
        }
        return hide;
    }

    private boolean hideMenuPanel() {
        boolean hide = false;
        // Hides the same bottomLayout that hideEmojiPanel hides, so either call closes whichever
        // panel or keyboard spacer is showing; only the flag it clears differs.
        menuPanelShown = false;
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            hide = true;
        }
        return hide;
    }

    private void hideBottomPanel() {
        // Hides the panel without touching either flag. The keyboard listener uses it only when
        // neither panel flag is set.
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Finds the input bar views, sends their clicks to onClick, and watches the text box. It then
     * adds the four pager tabs in the same order as pageInfos and checks the first.
     */
    private void bindViews() {
        voiceToggle = (ImageView) rootView.findViewById(R.id.chat_voice_text_trans_btn);
        voiceRecordButton = (TextView) rootView.findViewById(R.id.chat_voice_record_btn);
        inputEdit = (EditText) rootView.findViewById(R.id.chat_text_edit);
        sendButton = (Button) rootView.findViewById(R.id.chat_msg_send_button);
        smileButton = (ImageView) rootView.findViewById(R.id.chat_smile_button);
        moreButton = (ImageView) rootView.findViewById(R.id.chat_more_button);
        volumeIcon = (ImageView) rootView.findViewById(R.id.volume);
        recordPopup = rootView.findViewById(R.id.rcChat_popup);
        recordingIcon = (ImageView) rootView.findViewById(R.id.img1);
        scIcon = (ImageView) rootView.findViewById(R.id.sc_img1);
        cancelLayout = (LinearLayout) rootView.findViewById(R.id.del_re);
        voiceHintRecording = (LinearLayout) rootView.findViewById(R.id.voice_rcd_hint_rcding);
        loadingHint = (LinearLayout) rootView.findViewById(R.id.voice_rcd_hint_loading);
        voiceHintTooShort = (LinearLayout) rootView.findViewById(R.id.voice_rcd_hint_tooshort);
        smileButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Shows the send button while the box has text and the more button while it is empty, so
        // the send case in onClick normally sees non-empty input.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (null != inputEdit && !StringUtils.isEmpty(inputEdit.getText().toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made by the emoji grid, so
                // inserted face and emoji keys also pass through emojiManager.toSpannable.
                if (null != s && !StringUtils.isEmpty(s.toString())) {
                    emojiManager.toSpannable(s, app);
                }
            }
        });
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.chat_edit_bottom_layout);
        dotLayout = (LinearLayout) bottomLayout.findViewById(R.id.chat_edit_bottom_point);
        tabGroup = (RadioGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_tab);
        // 底部标签
        addBottomTab("表情", true);
        addBottomTab("emoji", true);
        addBottomTab("店小二", true);
        addBottomTab("老板娘", false);
        // Works because the first tab was given id 1 by addBottomTab.
        tabGroup.check(1);
    }

    /**
     * Plays a local file on the single MediaPlayer. The stream is the ring stream when the audio
     * mode is MODE_NORMAL (speaker) and the voice-call stream otherwise (earpiece, set by
     * onSensorChanged). On any exception the listener receives onCompletion(null), so the caller's
     * cleanup runs as if playback had ended.
     */
    private void playAudio(String path, MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // A player that is still playing is stopped and reset before it takes a new source;
            // after a completion the player is already null, because onCompletion calls stopAudio.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            int audioMode = audioManager.getMode();
            if (audioMode == AudioManager.MODE_NORMAL) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mediaPlayer.setScreenOnWhilePlaying(true);

            mediaPlayer.setOnCompletionListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onCompletion(null);
            }
        }
    }

    /**
     * Builds the outgoing message locally: id -1 until the server answers, status 0, and addtime
     * and tm in Unix seconds. For pic and video files it reads the width and height from the file.
     * It stores the message locally except for chat types 3 and 4, then uploads it. Only text
     * sends clear the input box.
     */
    private void sendMessage(String content, String objtype, File uploadFile) {
        ChatMessage msg = new ChatMessage();
        msg.id = -1;
        msg.chattype = chatType;
        msg.chatid = chatId;
        msg.objtype = objtype;

        msg.userid = UserPrefs.getUid(app);
        msg.nickname = UserPrefs.getNickname(app);

        msg.note = content;
        msg.befrom = "来自android客户端";
        msg.size = inputEdit.getText().toString().getBytes().length;
        msg.status = 0;
        msg.tm = (int) (System.currentTimeMillis() / 1000);
        // 如果是图片则要对其获取图片宽度和高度
        msg.addtime = (int) (System.currentTimeMillis() / 1000);
        if ("pic".equals(objtype) && (null != uploadFile) && uploadFile.exists()) {
            int[] size = BitmapUtil.getImageSize(uploadFile.getPath());
            msg.width = size[0];
            msg.height = size[1];
        } else if ("video".equals(objtype) && null != uploadFile && uploadFile.exists()) {
            int[] size = MediaUtils.getVideoSize(uploadFile.getAbsolutePath());
            msg.width = size[0];
            msg.height = size[1];
        }
        // 消息列表中如果超过4分钟没有历史记录就显示时间
        if (messages.size() > 0 && System.currentTimeMillis() / 1000 - messages.get(messages.size() - 1).addtime > 240) {
            msg.timeStr = RelativeTimeFormatter.formatRelativeTime(new Date());
        }
        // Chat types 3 and 4 are never written to ChatStore, so their _id stays unset and the
        // later status and content updates are skipped too.
        if (chatType != 4 && chatType != 3) {
            int id = saveChatEntry(msg);
            // _id is the local row id that uploadMessage later uses to update the status or
            // content; an id that is already set is kept.
            if (msg._id <= 0) {
                msg._id = id;
            }
        }
        uploadMessage(msg, uploadFile);
        if ("text".equals(objtype)) {
            inputEdit.setText("");
        }
    }

    /**
     * Builds the send request, then runs an AsyncTask. It adds the message to the list on the UI
     * thread first, so it shows at once. It sends in the background, and on failure it marks
     * status 1 in memory and in ChatStore. On success it records the server id and content, and
     * copies the source file to the cache path derived from the server's note, so the sender's own
     * media loads locally.
     */
    private void uploadMessage(final ChatMessage msg, final File uploadFile) {
        final SendChatMessageRequest req = new SendChatMessageRequest();
        req.chatid = chatId;
        req.chattype = chatType;
        req.note = msg.note;
        req.type = msg.objtype;
        // Walks the list backwards, so remove(i) does not shift entries still to be visited. An id
        // is dropped when its known user's "@nickname" no longer appears in the text; an id whose
        // lookup fails is kept. The survivors are joined in reverse order: kept ids [5, 9] give
        // "9,5".
        if ("text".equals(req.type) && atIds.size() > 0) {
            for (int i = atIds.size() - 1; i >= 0; i--) {
                Friend user = userStore.getUser(atIds.get(i));
                if (null != user && user.id > 0 && !msg.note.contains("@" + user.nickname)) {
                    atIds.remove(i);
                } else {
                    if (StringUtils.isEmpty(req.atids)) {
                        req.atids = "" + atIds.get(i);
                    } else {
                        req.atids += "," + atIds.get(i);
                    }
                }
            }
            atIds.clear();
        }
        // A file is attached only for non-text types and only if it exists; sticker messages pass
        // null and send only their note.
        if (!"text".equals(msg.objtype) && null != uploadFile && uploadFile.exists()) {
            req.file = uploadFile;
        }
        AsyncTask<SendChatMessageRequest, Integer, ChatMessageResponse> task = new AsyncTask<SendChatMessageRequest, Integer, ChatMessageResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                messages.add(msg);
                scrollToPosition(messages.size());
            }

            @Override
            protected ChatMessageResponse doInBackground(SendChatMessageRequest... params) {
                // Pictures are first compressed into a copy with the same name in the image
                // directory, and the request is pointed at that copy instead of the original.
                if ("pic".equals(msg.objtype)) {
                    if (null != uploadFile && uploadFile.exists()) {
                        // 压缩后把路径付给file
                        String outFile = KeyboardUtil.getImageDir(app) + uploadFile.getName();
                        try {
                            BitmapUtil.compressImage(uploadFile.getPath(), outFile, 800);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        req.file = new File(outFile);
                    }
                }
                // A blocking network call; it is acceptable here only because doInBackground runs
                // off the UI thread.
                ChatMessageResponse res = networkManager.getDataWithType(params[0], ChatMessageResponse.class);
                // The compressed temporary copy is deleted after the call whatever the result; the
                // original uploadFile is kept for the cache copies below.
                if ("pic".equals(msg.objtype)) {
                    if (null != req.file && req.file.exists()) {
                        req.file.delete();
                    }
                }
                // As everywhere in this class, a null response or error_code of 0 or less counts
                // as failure, and a positive error_code as success.
                if (res == null || res.error_code <= 0) {
                    if (chatType != 4 && chatType != 3) {
                        if (null != chatStore) {
                            chatStore.updateStatus(1, msg._id);
                        }
                    }
                    msg.status = 1;
                } else {
                    msg.id = res.id;
                    if (chatType != 4 && chatType != 3) {
                        if (null != chatStore) {
                            // The local row, found by _id, is overwritten with the server's
                            // version of the message.
                            chatStore.update(msg._id, res.content);
                        }
                    }
                    // The sender's own voice note is copied to the voice directory under the md5
                    // of the server's note, the path onVoiceClick checks, so it plays without a
                    // download.
                    if ("audio".equals(res.content.objtype)) {
                        if (null != uploadFile && uploadFile.exists() && null != app) {
                            try {
                                File file = new File(ChatUtil.getVoiceDir(app.getApplicationContext()) + ImageLoader2.md5(res.content.note));
                                FileUtils2.copyFile(uploadFile, file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The local note was the device path of the picture. It is replaced by the
                    // server's note once the file sits in ImageLoader2's cache path for that note.
                    if ("pic".equals(res.content.objtype)) {
                        if (null != uploadFile && uploadFile.exists()) {
                            try {
                                File file = new File(ImageLoader2.getCacheFilePath(app, res.content.note));
                                FileUtils2.copyFile(uploadFile, file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            msg.note = res.content.note;
                        }
                    }
                    if ("video".equals(res.content.objtype)) {
                        if (null != uploadFile && uploadFile.exists()) {
                            try {
                                File file = new File(MediaUtils.getVideoDir(app.getApplicationContext()) + ImageLoader2.md5(res.content.note));
                                FileUtils2.copyFile(uploadFile, file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onPostExecute(ChatMessageResponse res) {
                super.onPostExecute(res);
                if (null == app || app.isFinishing()) {
                    return;
                }
                if (null == res || res.error_code <= 0) {
                    scrollToPosition(messages.size());
                    ToastUtil.showResource(app, R.string.request_net_err);
                } else {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        };
        task.execute(req);
    }

    /**
     * With trans false the window goes to brightness 0, used while the phone is at the ear; with
     * true it goes back to the value saved on the first call.
     */
    private void setScreenBrightness(boolean trans) {
        Window mWindow = app.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        if (originalBrightness == 0) {
            originalBrightness = mParams.screenBrightness;
        }
        mParams.screenBrightness = trans ? originalBrightness : 0;
        mWindow.setAttributes(mParams);
    }

    /**
     * Hides the keyboard and installs a new pager with EmojiPagerAdapter, showing the tab row and
     * the dots. The panel is at least 240 dp high, and the face tab is selected. The page listener
     * maps each pager position back to its group tab and a dot index within that group.
     */
    private void showEmojiPanel() {

        emojiPanelShown = true;
        KeyboardUtil.hideKeyboard(app, inputEdit);
        smileButton.setImageResource(R.drawable.chatting_setmode_voice_btn);
        // The container is emptied before the new pager is added, so only one ViewPager exists at
        // a time; addBottomTab's click handler relies on this when it looks for that child.
        ViewPager pager = new MyViewPager(app);
        ((ViewGroup) tabGroup.getParent()).setVisibility(View.VISIBLE);
        dotLayout.setVisibility(View.VISIBLE);
        ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).removeAllViews();
        ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emojiPagerAdapter = new EmojiPagerAdapter();
        pager.setAdapter(emojiPagerAdapter);
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // pageInfos.get(0).pageCount equals pageOffset(1), so the four branches test the
                // ranges [0, pageOffset(1)), [pageOffset(1), pageOffset(2)) and so on. With 3 face
                // pages and 5 emoji pages, position 4 selects tab 2 and dot 4 - 3 = 1.
                if (pos < emojiPagerAdapter.pageInfos.get(0).pageCount) {
                    if (tabGroup.getCheckedRadioButtonId() != 1) {
                        tabGroup.check(1);
                        setDotCount(emojiPagerAdapter.pageInfos.get(0).pageCount);
                    }
                    updateDots(pos);
                } else if (pos >= emojiPagerAdapter.pageInfos.get(0).pageCount && pos < emojiPagerAdapter.pageOffset(2)) {
                    if (tabGroup.getCheckedRadioButtonId() != 2) {
                        tabGroup.check(2);
                        setDotCount(emojiPagerAdapter.pageInfos.get(1).pageCount);
                    }
                    updateDots(pos - emojiPagerAdapter.pageInfos.get(0).pageCount);
                } else if (pos >= emojiPagerAdapter.pageOffset(2) && pos < emojiPagerAdapter.pageOffset(3)) {
                    if (tabGroup.getCheckedRadioButtonId() != 3) {
                        tabGroup.check(3);
                        setDotCount(emojiPagerAdapter.pageInfos.get(2).pageCount);
                    }
                    updateDots(pos - emojiPagerAdapter.pageOffset(2));
                } else if (pos >= emojiPagerAdapter.pageOffset(3) && pos < emojiPagerAdapter.pageOffset(4)) {
                    if (tabGroup.getCheckedRadioButtonId() != 4) {
                        tabGroup.check(4);
                        setDotCount(emojiPagerAdapter.pageInfos.get(3).pageCount);
                    }
                    updateDots(pos - emojiPagerAdapter.pageOffset(3));
                }
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
        // Page 0 is the first face page, so the dots start with the face group's count and the
        // first dot lit.
        setDotCount(emojiPagerAdapter.pageInfos.get(0).pageCount);
        updateDots(0);
        bottomLayout.setVisibility(View.VISIBLE);
        // A panel taller than 240 dp, e.g. one left at keyboard height by showKeyboardPanel, keeps
        // its height; a shorter one is raised to 240 dp.
        if (bottomLayout.getHeight() <= DensityUtil.dip2px(app, 240)) {
            bottomLayout.getLayoutParams().height = DensityUtil.dip2px(app, 240);
            bottomLayout.requestLayout();
        }
        tabGroup.check(1);
    }

    /**
     * Uses the same bottom container as the emoji panel but hides the tab row and the dots, and
     * shows MenuPagerAdapter's single page. The same 240 dp minimum height applies.
     */
    private void showMenuPanel() {
        menuPanelShown = true;
        KeyboardUtil.hideKeyboard(app, inputEdit);
        ViewPager pager = new MyViewPager(app);
        ((ViewGroup) tabGroup.getParent()).setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);
        ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).removeAllViews();
        ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menuPagerAdapter = new MenuPagerAdapter();
        pager.setAdapter(menuPagerAdapter);
        bottomLayout.setVisibility(View.VISIBLE);
        if (bottomLayout.getHeight() <= DensityUtil.dip2px(app, 240)) {
            bottomLayout.getLayoutParams().height = DensityUtil.dip2px(app, 240);
            bottomLayout.requestLayout();
        }
    }

    /**
     * Called by the keyboard listener in onCreateView when the keyboard opens. It clears both
     * panel flags, empties the pager, and turns bottomLayout into a blank full-width spacer as
     * tall as the keyboard.
     */
    private void showKeyboardPanel(int height) {
        menuPanelShown = false;
        emojiPanelShown = false;
        smileButton.setImageResource(R.drawable.chat_bottom_smile);
        ((ViewGroup) tabGroup.getParent()).setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);
        ((ViewGroup) bottomLayout.findViewById(R.id.chat_edit_bottom_viewpager)).removeAllViews();
        bottomLayout.getLayoutParams().width = app.screenWidth;
        bottomLayout.getLayoutParams().height = height;
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Volume polling starts 300 ms after the recorder and then repeats through amplitudeRunnable.
     */
    private void startRecording(String fileName) {
        voiceRecorder.startRecording(fileName);
        // 定时刷新音量显示
        handler.postDelayed(amplitudeRunnable, 300);
    }

    private void stopRecordingUi() {
        // The poll callback is removed before the recorder stops, so no poll runs against a
        // stopped recorder. onPause calls this whether or not a recording is running.
        handler.removeCallbacks(amplitudeRunnable);
        voiceRecorder.stopRecording();
        volumeIcon.setImageResource(R.drawable.amp1);
    }

    private void updateAmplitude(int level) {
        // Levels 1 to 7 select the seven volume icons; any other value shows the lowest one.
        switch (level) {
            case 1:
                volumeIcon.setImageResource(R.drawable.amp1);
                break;
            case 2:
                volumeIcon.setImageResource(R.drawable.amp2);
                break;
            case 3:
                volumeIcon.setImageResource(R.drawable.amp3);
                break;
            case 4:
                volumeIcon.setImageResource(R.drawable.amp4);
                break;
            case 5:
                volumeIcon.setImageResource(R.drawable.amp5);
                break;
            case 6:
                volumeIcon.setImageResource(R.drawable.amp6);
                break;
            case 7:
                volumeIcon.setImageResource(R.drawable.amp7);
                break;
            default:
                volumeIcon.setImageResource(R.drawable.amp1);
                break;
        }
    }

    /**
     * 设置面板点数量
     *
     * @param count 点数量
     */
    private void setDotCount(int count) {
        // The new dots have no image until updateDots runs, so every call here is followed by
        // updateDots.
        dotLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(app);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(app, 10), DensityUtil.dip2px(app, 10));
            params.leftMargin = DensityUtil.dip2px(app, 6);
            params.rightMargin = DensityUtil.dip2px(app, 6);
            dotLayout.addView(dot, params);
        }
    }

    private void updateUnreadBadge() {
        // 查询当前未读消息数量
        int unreadNum = chatDao.getGameNum(chatId);
        if (unreadNum > 0) {
            teamGameNum.setText("" + unreadNum);
            teamGameNum.setVisibility(View.VISIBLE);
        } else {
            teamGameNum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 填充时间数据
     */
    private void fillTimeStrings(List<ChatMessage> messages) {
        // Sets timeStr on a message only when it is more than 4 minutes before or after the last
        // labelled message, not the previous one. lastTime starts at 0, so the first message
        // always gets a label. For example, messages at +0 s, +100 s, +200 s and +300 s label only
        // +0 s and +300 s.
        if (null == messages || messages.size() == 0) {
            return;
        }
        long lastTime = 0;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage msg = messages.get(i);
            // The 1000l long literal makes the multiply happen in long, so addtime in seconds
            // cannot overflow int when turned into milliseconds.
            long curr = msg.addtime * 1000l;
            long spend = lastTime - curr;
            if (spend > 60 * 4 * 1000 || spend < -60 * 4 * 1000) {
                msg.timeStr = RelativeTimeFormatter.formatRelativeTime(new Date(curr));
                lastTime = curr;
            } else {
                msg.timeStr = null;
            }
        }
    }

    private int saveChatEntry(ChatMessage message) {
        // Inserts the message into ChatStore and returns the new row id. It then refreshes the
        // session preview: type 0 from the local contact, while types 1 and 2 fetch match or team
        // info and write the session only in the callback, after this method has returned. Any
        // other type only updates the preview fields.
        int id = chatStore.insert(message);
        final ChatSession session = chatDao.getSession(chatId, 0);
        session.descr = describeMessage(message);
        // uid is read before the branches change the session. A positive value is treated as an
        // existing row to update; otherwise uid is set to chatId and a new row is inserted.
        final int uid = session.uid;
        if (chatType == 0) {
            Friend f = userStore.getUser(chatId);
            session.id = message.id;
            session.action = "chat";
            if (null != f && f.id > 0) {
                session.cover = f.cover;
                session.title = f.nickname;
            }
            session.module = "user";
            session.addtime = (int) (System.currentTimeMillis() / 1000);
            session.tm = (int) (System.currentTimeMillis() / 1000);
            session.objtype = message.objtype;
            // 如果存在就更新，如果不存在就新增
            if (uid > 0) {
                chatDao.update(session, 0);
            } else {
                session.uid = chatId;
                chatDao.insert(session);
            }
        } else if (chatType == 1) {// 比赛聊天
            GetGroupInfoRequest req = new GetGroupInfoRequest();
            req.id = chatId;
            req.setSaveTime(1000);
            networkManager.requestAsync(req, Tournament.class, new ApiCallback() {
                @Override
                public void onSuccess(int errcode, Object response) {
                    Tournament tournament = (Tournament) response;
                    // As elsewhere, only a positive error_code counts as success; onFailure leaves
                    // the session as it was.
                    if (null != tournament && tournament.error_code > 0) {
                        session.id = message.id;
                        session.cover = tournament.cover;
                        session.title = StringUtils.isEmpty(tournament.name) ? tournament.tips : tournament.name;
                        session.objtype = message.objtype;
                        session.tm = (int) (System.currentTimeMillis() / 1000);
                        session.addtime = (int) (System.currentTimeMillis() / 1000);
                        session.action = "groupchat";
                        session.module = "user";
                        // 如果存在就更新，如果不存在就新增
                        if (uid > 0) {
                            chatDao.update(session, 0);
                        } else {
                            session.uid = chatId;
                            chatDao.insert(session);
                        }
                    }
                }

                @Override
                public void onFailure(int errcode, String errmsg) {
                }
            });
        } else if (chatType == 2) {// 球队聊天
            GetTeamRequest teamRequest = new GetTeamRequest();
            teamRequest.setSaveTime(60 * 1000);
            teamRequest.teamid = chatId;
            networkManager.requestAsync(teamRequest, TeamDetailResponse.class, new ApiCallback() {
                @Override
                public void onSuccess(int errcode, Object response) {
                    TeamDetailResponse tdResponse = (TeamDetailResponse) response;
                    // The team session is written only when the response succeeds and carries
                    // team_info; the title and cover come from the team record.
                    if (tdResponse.error_code > 0) {
                        TeamDetail teamInfo = tdResponse.team_info;
                        if (null != teamInfo) {
                            session.id = message.id;
                            session.cover = teamInfo.team_picurl;
                            session.title = teamInfo.team_name;
                            session.objtype = message.objtype;
                            session.tm = (int) (System.currentTimeMillis() / 1000);
                            session.addtime = (int) (System.currentTimeMillis() / 1000);
                            session.action = "chat";
                            session.module = "team";
                            // 如果存在就更新，如果不存在就新增
                            if (uid > 0) {
                                chatDao.update(session, 0);
                            } else {
                                session.uid = chatId;
                                chatDao.insert(session);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errcode, String errmsg) {
                }
            });
        } else {
            // sendMessage never calls this for types 3 and 4, so this branch runs for any other
            // type outside 0 to 2. It stores the raw note without a type label and always updates,
            // never inserts.
            session.descr = message.note;
            session.objtype = message.objtype;
            session.tm = (int) (System.currentTimeMillis() / 1000);
            session.addtime = (int) (System.currentTimeMillis() / 1000);
            chatDao.update(session, 0);
        }
        return id;
    }

    /**
     * 加载更多消息
     */
    public void loadHistoryMore() {
        // Asks the server for pageSize messages from startId. For types 3 and 4 the server is the
        // only source: pages go to the front of the list, and the first page clears it and
        // installs the refresh listener. For other types, messages not yet in ChatStore are
        // inserted and appended at the end, and the session preview is taken from the newest
        // message in the list.
        GetChatHistoryRequest req = new GetChatHistoryRequest();
        req.chatid = chatId;
        req.chattype = chatType;
        req.startid = startId;
        req.size = pageSize;
        networkManager.requestAsync(req, PagedOrderResult.class, new ApiCallback() {
            @Override
            public void onSuccess(int errcode, Object response) {
                // A reply that arrives after the fragment has left its activity is ignored.
                if (getActivity() == null) {
                    return;
                }
                PagedOrderResult result = (PagedOrderResult) response;
                if (null != result.vs && result.vs.size() > 0) {
                    if (chatType == 4 || chatType == 3) {
                        // 第一次加载的时候
                        if (startId == 0) {
                            messages.clear();
                            // 设置刷新的监听事件
                            chatList.setonRefreshListener(ChatFragment.this);
                        }
                        fillTimeStrings(result.vs);
                        messages.addAll(0, result.vs);
                        // The first page scrolls to the bottom. Later pages select result size +
                        // 1, which keeps the view near the message that was on top before; for
                        // example, 10 prepended messages select 11.
                        scrollToPosition(startId == 0 ? messages.size() : result.vs.size() + 1);
                        if (result.vs.size() == 0) {
                            chatList.finishRefresh(false);
                        } else {
                            chatList.finishRefresh(true);
                        }
                    } else {
                        List<ChatMessage> itemEntries = new ArrayList<ChatMessage>();
                        for (int i = 0; i < result.vs.size(); i++) {
                            ChatMessage entry = result.vs.get(i);
                            // 查询重复数据
                            boolean found = chatStore.exists(entry.id);
                            if (!found) {
                                chatStore.insert(entry);
                                itemEntries.add(entry);
                            }
                        }
                        fillTimeStrings(itemEntries);
                        messages.addAll(itemEntries);
                        ChatSession session = chatDao.getSession(chatId, 0);
                        // The preview always comes from the last item in the list, whether or not
                        // this page added anything.
                        session.descr = describeMessage(messages.get(messages.size() - 1));
                        session.objtype = messages.get(messages.size() - 1).objtype;
                        chatDao.update(session, 0);
                        scrollToPosition(messages.size());
                    }
                } else {
                    if (chatType == 4 || chatType == 3) {
                        chatList.finishRefresh(false);
                    }
                }
            }

            @Override
            public void onFailure(int errcode, String errmsg) {
                // Types 3 and 4 end the pull-to-refresh spinner on failure; other types have no
                // refresh running here.
                if (chatType == 4 || chatType == 3) {
                    chatList.finishRefresh(false);
                }
            }
        });
    }

    /**
     * 接收到比赛推送的聊天数据
     */
    public void onGameEvent(final PushMessage msg) {
        // Accepts only game pushes for this chat: chat type 3 or 4, module "game", and a push uid
        // equal to chatId. In the background the message is parsed from the push content, or
        // fetched by id when there is none. On the UI thread the user's own messages are dropped,
        // because uploadMessage already added them, and the rest are appended.
        if (null == msg) {
            return;
        }
        if (!(chatType == 3 || chatType == 4)) {
            return;
        }
        if (!"game".equals(msg.module) || chatId != msg.uid) {
            return;
        }
        TaskRunner.getInstance().execute(new TaskRunner.Job<Integer, ChatMessage>() {
            @Override
            protected void onPostExecute(ChatMessage response) {
                super.onPostExecute(response);
                if (null == getContext() || null == response) {
                    return;
                }
                if (response.userid == UserPrefs.getUid(getContext())) {
                    return;
                }
                messages.add(messages.size(), response);
                // scrollToPosition with -1 only refreshes the adapter; positions of 0 or less skip
                // the selection change, so the list does not jump.
                scrollToPosition(-1);
            }

            @Override
            protected ChatMessage doInBackground(Integer... ids) {
                ChatMessage response = null;
                if (!StringUtils.isEmpty(msg.content)) {
                    response = (ChatMessage) JsonUtils.fromJson(msg.content, ChatMessage.class);
                }
                if (null == response) {
                    response = ChatUtil.fetchChatFromNet(app, chatType, msg.uid, msg.id);
                }
                return response;
            }
        }, msg.id);
    }

    /**
     * 处理按住说话时的触摸事件，上滑到取消区域松开则取消录制
     */
    public boolean onVoiceTouch(MotionEvent event) {
        // Each touch is refused with a toast while external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showMessage(app, "没有检测到储存卡");
            return false;
        }
        // Touches only count in voice mode. DOWN while idle starts a recording. UP while recording
        // cancels inside the cancel box and finishes outside it, and CANCEL cancels. MOVE while
        // recording falls through to the hint update below. A finish that is too short returns
        // early and skips that update.
        if (voiceMode) {
            int[] location = new int[2];
            voiceRecordButton.getLocationInWindow(location);
            int buttonTop = location[1];
            int buttonLeft = location[0];
            int[] cancelLocation = new int[2];
            cancelLayout.getLocationInWindow(cancelLocation);
            int cancelTop = cancelLocation[1];
            int cancelLeft = cancelLocation[0];
            if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
                if (event.getY() > buttonTop && event.getX() > buttonLeft) {
                    startVoiceRecord();
                }
            } else if (event.getAction() != MotionEvent.ACTION_MOVE || recordState != 2) {
                if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
                    if (event.getY() >= cancelTop && event.getY() <= cancelLayout.getHeight() + cancelTop && event.getX() >= cancelLeft
                            && event.getX() <= cancelLayout.getWidth() + cancelLeft) {
                        cancelVoiceRecord();
                    } else {
                        if (!finishVoiceRecord()) {
                            return false;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL && recordState == 2) {
                    cancelVoiceRecord();
                }
            }
            // A finger above the button's top swaps the recording icon for the cancel box; over
            // the box itself, it highlights the box and animates its icon. Back below the top, the
            // normal recording icon returns.
            if (event.getY() < buttonTop) {
                Animation cancelAnim = AnimationUtils.loadAnimation(app, R.anim.cancel_rc);
                Animation cancelAnim2 = AnimationUtils.loadAnimation(app, R.anim.cancel_rc2);
                recordingIcon.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                cancelLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                if (event.getY() >= cancelTop && event.getY() <= cancelTop + cancelLayout.getHeight() && event.getX() >= cancelLeft
                        && event.getX() <= cancelLeft + cancelLayout.getWidth()) {
                    cancelLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                    scIcon.startAnimation(cancelAnim);
                    scIcon.startAnimation(cancelAnim2);
                }
            } else {
                recordingIcon.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                cancelLayout.setBackgroundResource(0);
            }
        }
        return false;
    }

    /**
     * Types 3 and 4 page from the server through loadHistoryMore. Other types read a page from
     * ChatStore and cache the contacts in the background, then put the page at the front of the
     * list. After the first local page, startId becomes the newest message id and the server is
     * asked from there. With an empty local store startId stays 0 and no server call is made.
     */
    public synchronized void loadMessages() {
        if (chatType == 4 || chatType == 3) {
            loadHistoryMore();
        } else {
            AsyncTask<Void, Integer, List<ChatMessage>> task = new AsyncTask<Void, Integer, List<ChatMessage>>() {
                @Override
                protected synchronized List<ChatMessage> doInBackground(Void... arg0) {
                    List<ChatMessage> res = chatStore.listHistory(chatType, chatId, startId, pageSize);
                    ArrayList<Friend> friends = userStore.getContacts();
                    for (int i = 0; i < friends.size(); i++) {
                        Friend user = friends.get(i);
                        userCache.put(user.id, user);
                    }
                    return res;
                }

                @Override
                protected void onPostExecute(List<ChatMessage> result) {
                    super.onPostExecute(result);
                    // 第一次加载另外处理
                    if (startId == 0) {
                        messages.clear();
                        // 设置刷新的监听事件
                        chatList.setonRefreshListener(ChatFragment.this);
                    }
                    fillTimeStrings(result);
                    messages.addAll(0, result);
                    // Same scroll rule as in loadHistoryMore: the bottom on the first load, and
                    // just below the prepended page on later ones.
                    scrollToPosition(startId == 0 ? messages.size() : result.size() + 1);
                    if (startId == 0) {
                        startId = messages.size() == 0 ? 0 : messages.get(messages.size() - 1).id;
                        if (startId > 0) {
                            loadHistoryMore();
                        }
                    }
                    // The refresh result is true when the page held rows; the ChatListView call
                    // receives that flag.
                    if (result.size() == 0) {
                        chatList.finishRefresh(false);
                    } else {
                        chatList.finishRefresh(true);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Refreshes the adapter, and for team chats the unread badge. A pos of 0 or less stops there.
     * A pos inside the list is selected, 25 dp from the top on Lollipop and later. A pos at or
     * past the end is passed straight to setSelection; callers use messages.size() for this to
     * reach the bottom.
     */
    public void scrollToPosition(int pos) {
        if (getActivity() == null) {
            return;
        }
        if (2 == chatType) {
            updateUnreadBadge();
        }
        chatAdapter.notifyDataSetChanged();
        if (pos > 0) {
            if (pos < messages.size()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    chatList.setSelectionFromTop(pos, DensityUtil.dip2px(app, 25));
                } else {
                    chatList.setSelection(pos);
                }
            } else {
                chatList.setSelection(pos);
            }
        }
    }

    @Override
    public void onUserLongClick(int userid, String nickname) {
        inputEdit.setText(inputEdit.getText().toString() + "@" + nickname + " ");
        inputEdit.setSelection(inputEdit.getText().toString().length());
        boolean exists = false;
        for (int i = 0; i < atIds.size(); i++) {
            if (atIds.get(i) == userid) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            atIds.add(userid);
        }
    }

    /**
     * selIndex is relative to the current group's dots; a value outside the range leaves every dot
     * grey.
     */
    public void updateDots(int selIndex) {
        for (int j = 0; j < dotLayout.getChildCount(); j++) {
            ImageView imgPoint = ((ImageView) dotLayout.getChildAt(j));
            if (j == selIndex) {// selIndex为需要高亮点的位置
                imgPoint.setImageResource(R.drawable.point_66_10_drawable);
            } else {
                imgPoint.setImageResource(R.drawable.point_cc_10_drawable);
            }
        }
    }

    @Override
    public void onVoiceClick(ChatMessage msg) {
        File file = new File(ChatUtil.getVoiceDir(app) + ImageLoader2.md5(msg.note));
        // 如果本地数据不存在就返回
        if (!file.exists()) {
            return;
        }
        if (msg.voiceIsPlaying) {
            stopAudio();
            msg.voiceIsPlaying = false;
        } else {
            playAudio(file.getPath(), this);
            for (ChatMessage it : messages) {
                it.voiceIsPlaying = false;
            }
            msg.voiceIsPlaying = true;
            playingMessage = msg;
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        return hideEmojiPanel() || hideMenuPanel();
    }

    @Override
    public void onShow() {
        super.onShow();
        updateUnreadBadge();
        if (null == audioManager || null == sensorManager || null == proximitySensor) {
            audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);// 获取距离传感器
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File uploadFile = mediaHelper.handleResult(requestCode, resultCode, data);
        if (null != uploadFile && uploadFile.exists() && FileTypeChecker.isImageFile(uploadFile.getAbsolutePath())) {
            sendMessage(uploadFile.getPath(), "pic", uploadFile);
        } else {
            if (null != uploadFile && uploadFile.exists() && FileTypeChecker.isVideoFile(uploadFile.getAbsolutePath())) {
                // 选取的视频文件在这里不做处理
            } else if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    if (null != data) {
                        String filePath = data.getStringExtra("result");
                        File file = new File(filePath);
                        if (!file.exists()) {
                            ToastUtil.showMessage(app, "视频录制失败，请重试");
                            return;
                        }
                        sendMessage(filePath, "video", file);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the team's game list and then clears the stored unread flag through
            // updateGameNum.
            case R.id.chat_team_game_layout: {
                Intent intent = new Intent(app, TeamGameListActivity.class);
                intent.putExtra("teamid", chatId);
                intent.putExtra("teamname", teamName);
                startActivity(intent);
                // 清除未读标记的记录
                chatDao.updateGameNum(chatId, false);
                break;
            }
            case R.id.chat_voice_text_trans_btn:
                if (voiceMode) {
                    voiceRecordButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    voiceMode = false;
                    voiceToggle.setImageResource(R.drawable.chatting_setmode_msg_btn);
                    inputEdit.requestFocus();
                    KeyboardUtil.showKeyboard(inputEdit, app);
                } else {// 如果是6.0以上的版本就需要动态申请权限
                    // The permission request does not wait for an answer; the switch to voice mode
                    // below happens either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionHelper helper = new PermissionHelper();
                        if (!helper.hasPermission(app, Manifest.permission.RECORD_AUDIO)) {
                            helper.requestPermission(app, Manifest.permission.RECORD_AUDIO);
                        }
                    }
                    voiceRecordButton.setVisibility(View.VISIBLE);
                    inputEdit.setVisibility(View.GONE);
                    voiceToggle.setImageResource(R.drawable.chatting_setmode_voice_btn);
                    voiceMode = true;
                    hideEmojiPanel();
                    hideMenuPanel();
                    KeyboardUtil.hideKeyboard(app, inputEdit);
                }
                break;
            // With the panel open, a second tap only shows the keyboard; the keyboard listener
            // then calls showKeyboardPanel, which clears the flags and empties the pager.
            case R.id.chat_smile_button:
                if (emojiPanelShown) {
                    smileButton.setImageResource(R.drawable.chat_bottom_smile);
                    inputEdit.requestFocus();
                    KeyboardUtil.showKeyboard(inputEdit, app);
                } else {
                    showEmojiPanel();
                    voiceRecordButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    voiceMode = false;
                    voiceToggle.setImageResource(R.drawable.chatting_setmode_msg_btn);
                }
                break;
            // Same pattern as the smile button: open the menu panel, or bring back the keyboard
            // when it is already open. The menu is never open together with voice mode.
            case R.id.chat_more_button:
                if (menuPanelShown) {
                    inputEdit.requestFocus();
                    KeyboardUtil.showKeyboard(inputEdit, app);
                } else {
                    showMenuPanel();
                    voiceRecordButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    voiceMode = false;
                    voiceToggle.setImageResource(R.drawable.chatting_setmode_msg_btn);
                }
                break;
            case R.id.chat_msg_send_button:
                // 网络类型为0时视为没有网络
                if (DeviceInfo.networkType == 0) {
                    DeviceInfo.refreshNetworkType(app);
                }
                if (DeviceInfo.networkType == 0) {
                    ToastUtil.showMessage(app, getResources().getString(R.string.not_net_connect_err));
                    return;
                }
                String message = inputEdit.getText().toString();
                // Only length is checked, so text that is only whitespace is still sent.
                if (message.length() <= 0) {
                    ToastUtil.showMessage(app, "发送内容不能为空");
                    return;
                }
                sendMessage(message, "text", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (null != playingMessage) {
            playingMessage.voiceIsPlaying = false;
            chatAdapter.notifyDataSetChanged();
        }
        stopAudio();
    }

    /**
     * Returns the playback position in milliseconds if a note was playing, else 0. It releases the
     * player and sets it to null so the next playAudio makes a new one, and sets the audio back to
     * normal mode with the speakerphone on.
     */
    public int stopAudio() {
        int position = 0;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 初始化表情数据
        if (null == emojiManager) {
            emojiManager = new EmojiManager();
        }
        if (rootView != null) {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        } else {
            rootView = LayoutInflater.from(app).inflate(R.layout.chat, null, false);
            teamGameLayout = (RelativeLayout) rootView.findViewById(R.id.chat_team_game_layout);
            teamGameNum = (TextView) rootView.findViewById(R.id.chat_team_game_num);
            chatList = (ChatListView) rootView.findViewById(R.id.chat_list);
            // 如果是球队类型的就加上比赛
            if (chatType == 2) {
                teamGameLayout.setVisibility(View.VISIBLE);
                teamGameLayout.setOnClickListener(this);
            }
            bindViews();
            voiceRecorder = new AudioRecorder(app.getApplicationContext());
            chatStore = new ChatStore(app);
            userStore = new UserDao(app);
            chatDao = new SessionDao(app);
            new UserDbSetup(app);
            mediaHelper = new PhotoPicker(app);
            chatAdapter = new ChatAdapter(app, messages, userCache, this);
            chatAdapter.setListener(this);
            chatList.setAdapter(this.chatAdapter);
            // Once a drag passes the system touch slop, the panels and keyboard are hidden.
            // touchSlop is then set to -1, so this happens only once per gesture until the next
            // DOWN. Returning false leaves scrolling to the list.
            chatList.setChatListViewListener(new ChatListView.ChatListViewListener() {
                private int touchSlop = -1;
                private float lastTouchY = 0.0F;

                @Override
                public boolean onTouchEvent(MotionEvent ev) {
                    final int action = ev.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touchSlop = ViewConfiguration.get(app).getScaledTouchSlop();
                            lastTouchY = ev.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 滑动超过阈值时收起面板和键盘
                            if (touchSlop > 0 && Math.abs(lastTouchY - ev.getY()) > touchSlop) {
                                hideEmojiPanel();
                                hideMenuPanel();
                                KeyboardUtil.hideKeyboard(app, inputEdit);
                                // 事件被截取就重置
                                touchSlop = -1;
                            }
                            lastTouchY = ev.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            touchSlop = -1;
                            lastTouchY = ev.getY();
                            break;
                        default:
                            break;
                    }
                    return false;
                }

                @Override
                public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // 监听键盘高度
            app.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Last keyboard height seen. Layout passes that leave the height unchanged are
                // ignored, so panels are not shown or hidden again on every layout.
                int previousHeight = 0;

                @Override
                public void onGlobalLayout() {
                    // 应用可以显示的区域
                    Rect r = new Rect();
                    // Keyboard height is the root view's height minus the bottom of the visible
                    // frame. For example, 1920 - 1100 = 820 px counts as an open keyboard because
                    // it is more than 1920 / 3 = 640. A small gap such as a 126 px navigation bar
                    // stays under the limit.
                    app.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    // 屏幕高度
                    int screenHeight = app.getWindow().getDecorView().getRootView().getHeight();
                    // 键盘高度
                    int keyboardHeight = screenHeight - r.bottom;
                    if (previousHeight == keyboardHeight) {
                        return;
                    }
                    previousHeight = keyboardHeight;
                    // With the keyboard open, the bottom panel becomes a spacer of that height.
                    // With it closed, the panel is hidden only when no emoji or menu panel has
                    // been opened in its place.
                    if (keyboardHeight > screenHeight / 3) {
                        showKeyboardPanel(keyboardHeight);
                    } else {
                        // 隐藏键盘
                        if (!emojiPanelShown && !menuPanelShown) {
                            hideBottomPanel();
                        }
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
        }
        stopAudio();
        stopRecordingUi();
        if (null != playingMessage && playingMessage.voiceIsPlaying) {
            playingMessage.voiceIsPlaying = false;
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        startId = messages.size() > 0 ? messages.get(0).id : 0;
        if (startId == lastRefreshId) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatList.finishRefresh(false);
                }
            }, 500);
            return;
        }
        lastRefreshId = startId;
        loadMessages();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }

        if ((!(app instanceof ChatActivity) && !(app instanceof GameDetailActivity))) {
            return;
        }
        if (event.values[0] == proximitySensor.getMaximumRange()) {
            stopAudio();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            if (null != playingMessage) {
                File file = new File(ChatUtil.getVoiceDir(app) + ImageLoader2.md5(playingMessage.note));
                if (file.exists()) {
                    playAudio(file.getPath(), this);
                }
            }
            setScreenBrightness(true);
        } else {
            stopAudio();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            if (null != playingMessage) {
                File file = new File(ChatUtil.getVoiceDir(app) + ImageLoader2.md5(playingMessage.note));
                if (file.exists()) {
                    playAudio(file.getPath(), this);
                }
            }
            setScreenBrightness(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 加载缓存数据
        startId = 0;
        loadMessages();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 底部表情页
    class EmojiPagerAdapter extends PagerAdapter {
        /**
         * Four groups in fixed order: faces, emoji, sticker group one, sticker group two. Index i
         * matches tab id i + 1, and page ranges come from pageOffset.
         */
        public ArrayList<PageInfo> pageInfos = null;
        private ArrayList<Entry> faceItems = null;
        private ArrayList<Entry> emojiItems = null;
        private ArrayList<Entry> stickerOneItems = null;
        private ArrayList<Entry> stickerTwoItems = null;

        /**
         * Page counts use ceiling division: 20 faces or emoji per 7x3 page, since the last of the
         * 21 cells is a delete key, and 8 stickers per 4x2 page. For example, 45 faces give 45 /
         * 20 = 2 with remainder 5, so 3 pages; an empty group gives 0 pages.
         */
        public EmojiPagerAdapter() {
            super();
            faceItems = emojiManager.getFaceEntries();
            emojiItems = emojiManager.getEmojiEntries();
            stickerOneItems = emojiManager.getStickerGroupOne();
            stickerTwoItems = emojiManager.getStickerGroupTwo();
            pageInfos = new ArrayList<PageInfo>();
            int facePageCount = faceItems.size() % 20 == 0 ? (faceItems.size() / 20) : (faceItems.size() / 20) + 1;
            int emojiPageCount = emojiItems.size() % 20 == 0 ? (emojiItems.size() / 20) : (emojiItems.size() / 20) + 1;
            int stickerOnePageCount = stickerOneItems.size() % 8 == 0 ? (stickerOneItems.size() / 8) : (stickerOneItems.size() / 8) + 1;
            int stickerTwoPageCount = stickerTwoItems.size() % 8 == 0 ? (stickerTwoItems.size() / 8) : (stickerTwoItems.size() / 8) + 1;
            pageInfos.add(new PageInfo(facePageCount, faceItems.size(), 7, 3));
            pageInfos.add(new PageInfo(emojiPageCount, emojiItems.size(), 7, 3));
            pageInfos.add(new PageInfo(stickerOnePageCount, stickerOneItems.size(), 4, 2));
            pageInfos.add(new PageInfo(stickerTwoPageCount, stickerTwoItems.size(), 4, 2));
        }

        /**
         * Pages before pageOffset(2), the faces and emoji, take group 0's grid of 7 columns by 3
         * rows; all later pages take group 2's 4 by 2. The columns and rows stored for groups 1
         * and 3 are never read for layout.
         */
        private int[] gridSize(int pos) {
            return new int[]{
                    pos < pageOffset(2) ? pageInfos.get(0).columns : pageInfos.get(2).columns,
                    pos < pageOffset(2) ? pageInfos.get(0).rows : pageInfos.get(2).rows
            };
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < getCount()) {
                container.removeView((View) object);
            }
        }

        /**
         * Returns the first page index of group index, i.e. the sum of the earlier groups' page
         * counts; pageOffset(4) is the total. With counts [3, 5, 2, 2], pageOffset(2) is 8 and
         * pageOffset(4) is 12.
         */
        public int pageOffset(int index) {
            int pages = 0;
            for (int i = 0; i < index; i++) {
                pages += pageInfos.get(i).pageCount;
            }
            return pages;
        }

        @Override
        public int getCount() {
            return pageOffset(4);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 每页显示的条目
            GridView view = new GridView(app);
            int padding = DensityUtil.dip2px(app, 10);
            view.setPadding(padding, padding, padding, padding);
            view.setVerticalScrollBarEnabled(false);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setGravity(Gravity.CENTER);
            view.setSelector(R.drawable.trans_drawable);
            view.setNumColumns(gridSize(position)[0]);
            view.setVerticalSpacing(DensityUtil.dip2px(app, 15));
            view.setHorizontalSpacing(DensityUtil.dip2px(app, 15));
            EmojiAdapter emojiAdapter = new EmojiAdapter();
            emojiAdapter.setPageIndex(position);
            view.setAdapter(emojiAdapter);
            container.addView(view);

            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    int[] gridSize = gridSize(position);
                    if (position < pageOffset(1)) {
                        // For face and emoji pages each page holds cells - 1 items because the
                        // last cell is delete. With 21 cells, face page 2 and cell 5 give 20 * 2 +
                        // 5 = 45.
                        int pos = (gridSize[0] * gridSize[1] - 1) * position + index;
                        if (index == gridSize[0] * gridSize[1] - 1) {
                            String oldText = inputEdit.getText().toString();
                            int selIndex = inputEdit.getSelectionStart();
                            // The delete cell removes a whole face key ending at the cursor if
                            // findFaceKey finds one, or else a single character; with the cursor
                            // at 0 there is nothing to remove.
                            if (selIndex <= 0) {
                                return;
                            }
                            String preStr = oldText.substring(0, selIndex);
                            String sufStr = oldText.substring(selIndex, oldText.length());
                            String key = emojiManager.findFaceKey(preStr);
                            String newStr = "";
                            if (key != null) {
                                newStr = preStr.substring(0, preStr.length() - key.length());
                            } else {
                                newStr = preStr.substring(0, preStr.length() - 1);
                            }
                            inputEdit.setText(newStr + sufStr);
                            inputEdit.setSelection(newStr.length());
                            return;
                        }
                        if (pos < pageInfos.get(0).itemCount) {
                            // The key is appended at the end of the text, not at the cursor, and
                            // the cursor is moved to the end.
                            inputEdit.setText(inputEdit.getText().toString() + faceItems.get(pos).key);
                            inputEdit.setSelection(inputEdit.getText().toString().length());
                        }
                    } else if (position >= pageOffset(1) && position < pageOffset(2)) {
                        if (index < gridSize[0] * gridSize[1]) {
                            // Same count as for faces, but counted from the emoji group's first
                            // page, pageOffset(1).
                            int pos = (gridSize[0] * gridSize[1] - 1) * (position - pageOffset(1)) + index;
                            if (index == gridSize[0] * gridSize[1] - 1) {
                                String oldText = inputEdit.getText().toString();
                                int selIndex = inputEdit.getSelectionStart();
                                if (selIndex <= 0) {
                                    return;
                                }
                                String preStr = oldText.substring(0, selIndex);
                                String sufStr = oldText.substring(selIndex, oldText.length());
                                String key = emojiManager.findEmojiKey(preStr);
                                String newStr = "";
                                if (key != null) {
                                    newStr = preStr.substring(0, preStr.length() - key.length());
                                } else {
                                    newStr = preStr.substring(0, preStr.length() - 1);
                                }
                                inputEdit.setText(newStr + sufStr);
                                inputEdit.setSelection(newStr.length());
                                return;
                            }
                            if (pos < pageInfos.get(1).itemCount) {
                                inputEdit.setText(inputEdit.getText().toString() + emojiItems.get(pos).key);
                                inputEdit.setSelection(inputEdit.getText().toString().length());
                            }
                        }
                    } else if (position >= pageOffset(2) && position < pageOffset(3)) {
                        // Stickers have no delete cell, so each page holds all 8 cells. The note
                        // becomes "p1_" plus the index plus ".png"; for example, page 1 and cell 3
                        // give index 8 * 1 + 3 = 11.
                        int pos = gridSize[0] * gridSize[1] * (position - pageOffset(2)) + index;
                        if (index >= gridSize[0] * gridSize[1]) {
                            return;
                        }
                        if (pos >= 0 && pos <= pageInfos.get(2).itemCount - 1) {
                            sendMessage("p1_" + pos + ".png", "emotion", null);
                        }
                    } else if (position >= pageOffset(3)) {
                        if (index >= gridSize[0] * gridSize[1]) {
                            return;
                        }
                        // Same mapping for sticker group two, counted from pageOffset(3) and sent
                        // with the "p2_" prefix.
                        int pos = gridSize[0] * gridSize[1] * (position - pageOffset(3)) + index;
                        if (pos >= 0 && pos <= pageInfos.get(3).itemCount - 1) {
                            sendMessage("p2_" + pos + ".png", "emotion", null);
                        }
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Layout for one group: how many pager pages it spans, how many entries it has, and the
         * grid size. Only the columns and rows of groups 0 and 2 are used, through gridSize.
         */
        public class PageInfo {
            public int pageCount;
            public int itemCount;

            public int columns;
            public int rows;

            public PageInfo(int pageCount, int itemCount, int columns, int rows) {
                this.pageCount = pageCount;
                this.itemCount = itemCount;
                this.columns = columns;
                this.rows = rows;
            }
        }

        /**
         * Shows one pager page; its cell count is columns times rows of that page's grid, whatever
         * the number of entries left, so pages keep their shape.
         */
        class EmojiAdapter extends BaseAdapter {
            int pageIndex;
            int itemWidth = 0, itemHeight = 0;

            public EmojiAdapter() {
            }

            public void setPageIndex(int index) {
                this.pageIndex = index;
            }

            @Override
            public int getCount() {
                int[] gridSize = gridSize(pageIndex);
                return gridSize[0] * gridSize[1];
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @SuppressLint({"InflateParams", "ViewHolder"})
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = app.getLayoutInflater().inflate(R.layout.chat_bottom_page_item, null);
                }
                ImageView loadImageView = (ImageView) convertView.findViewById(R.id.chat_bottom_page_item_image);
                TextView message = (TextView) convertView.findViewById(R.id.chat_bottom_page_item_name);
                loadImageView.setPadding(0, 0, 0, 0);

                int[] gridSize = gridSize(pageIndex);
                itemWidth = (app.screenWidth - DensityUtil.dip2px(app, 120)) / gridSize[0];
                itemHeight = itemWidth;

                if (pageIndex < pageOffset(1)) {
                    int pos = (gridSize[0] * gridSize[1] - 1) * pageIndex + position;
                    // The last cell of a face page is always the delete key, even on a page that
                    // is not full; the click handler uses the same index.
                    if (position == gridSize[0] * gridSize[1] - 1) {
                        loadImageView.setVisibility(View.VISIBLE);
                        loadImageView.setImageResource(R.drawable.btn_emoji_delete);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                        loadImageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        loadImageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        int padding = DensityUtil.dip2px(app, 5);
                        loadImageView.setPadding(padding, padding, padding, padding);
                    } else {
                        // Indexes past the last face leave a blank, invisible cell of the normal
                        // size.
                        if (pos < 0 || pos > faceItems.size() - 1) {
                            loadImageView.setVisibility(View.INVISIBLE);
                            loadImageView.getLayoutParams().width = itemWidth;
                            loadImageView.getLayoutParams().height = itemHeight;
                        } else {
                            Entry entry = faceItems.get(pos);
                            InputStream is;
                            Bitmap bmp = null;
                            try {
                                is = app.getAssets().open("biaoqing/" + entry.value + ".png");
                                bmp = BitmapFactory.decodeStream(is);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadImageView.setVisibility(View.VISIBLE);
                            loadImageView.setImageBitmap(bmp);
                            loadImageView.getLayoutParams().width = itemWidth;
                            loadImageView.getLayoutParams().height = itemHeight;
                        }
                    }
                    message.setVisibility(View.GONE);
                } else if (pageIndex >= pageOffset(1) && pageIndex < pageOffset(2)) {
                    int pos = (gridSize[0] * gridSize[1] - 1) * (pageIndex - pageOffset(1)) + position;
                    if (position == gridSize[0] * gridSize[1] - 1) {
                        loadImageView.setVisibility(View.VISIBLE);
                        loadImageView.setImageResource(R.drawable.btn_emoji_delete);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                        loadImageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        loadImageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        int padding = DensityUtil.dip2px(app, 5);
                        loadImageView.setPadding(padding, padding, padding, padding);
                    } else {
                        if (pos < 0 || pos > emojiItems.size() - 1) {
                            loadImageView.setVisibility(View.INVISIBLE);
                            loadImageView.getLayoutParams().width = itemWidth;
                            loadImageView.getLayoutParams().height = itemHeight;
                        } else {
                            Entry entry = emojiItems.get(pos);
                            InputStream is;
                            Bitmap bmp = null;
                            try {
                                is = app.getAssets().open("emoji/" + entry.value + ".png");
                                bmp = BitmapFactory.decodeStream(is);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadImageView.setVisibility(View.VISIBLE);
                            loadImageView.setImageBitmap(bmp);
                            loadImageView.getLayoutParams().width = itemWidth;
                            loadImageView.getLayoutParams().height = itemHeight;
                        }
                    }
                    message.setVisibility(View.GONE);
                } else if (pageIndex >= pageOffset(2) && pageIndex < pageOffset(3)) {
                    int pos = gridSize[0] * gridSize[1] * (pageIndex - pageOffset(2)) + position;
                    // Sticker pages use itemCount from pageInfos for the range check; they show a
                    // caption, which the face and emoji cells hide.
                    if (pos < 0 || pos >= pageInfos.get(2).itemCount) {
                        loadImageView.setVisibility(View.INVISIBLE);
                        message.setVisibility(View.INVISIBLE);
                        loadImageView.getLayoutParams().width = itemWidth;
                        loadImageView.getLayoutParams().height = itemHeight;
                    } else {
                        Entry entry = stickerOneItems.get(pos);
                        InputStream is;
                        Bitmap bmp = null;
                        try {
                            is = app.getAssets().open("emotion/" + entry.value + ".png");
                            bmp = BitmapFactory.decodeStream(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        loadImageView.setVisibility(View.VISIBLE);
                        loadImageView.setImageBitmap(bmp);
                        loadImageView.getLayoutParams().width = itemWidth;
                        loadImageView.getLayoutParams().height = itemHeight;
                        message.setVisibility(View.VISIBLE);
                        message.setText(entry.key);
                    }
                } else if (pageIndex >= pageOffset(3) && pageIndex < pageOffset(4)) {
                    int pos = gridSize[0] * gridSize[1] * (pageIndex - pageOffset(3)) + position;
                    if (pos < 0 || pos >= pageInfos.get(3).itemCount) {
                        loadImageView.setVisibility(View.INVISIBLE);
                        message.setVisibility(View.INVISIBLE);
                        loadImageView.getLayoutParams().width = itemWidth;
                        loadImageView.getLayoutParams().height = itemHeight;
                    } else {
                        Entry entry = stickerTwoItems.get(pos);
                        InputStream is;
                        Bitmap bmp = null;
                        try {
                            is = app.getAssets().open("emotion/" + entry.value + ".png");
                            bmp = BitmapFactory.decodeStream(is);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        loadImageView.setVisibility(View.VISIBLE);
                        loadImageView.setImageBitmap(bmp);
                        loadImageView.getLayoutParams().width = itemWidth;
                        loadImageView.getLayoutParams().height = itemHeight;
                        message.setVisibility(View.VISIBLE);
                        message.setText(entry.key);
                    }
                }
                return convertView;
            }
        }
    }

    class MenuPagerAdapter extends PagerAdapter {
        /**
         * A single-page pager for the more panel: one 4-column grid holding the picture, camera
         * and short-video actions.
         */
        public MenuPagerAdapter() {
            super();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeViewAt(position);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 每页显示的条目
            GridView view = new GridView(app);
            int paddingInner = DensityUtil.dip2px(app, 10);
            int padding = DensityUtil.dip2px(app, 15);
            view.setVerticalScrollBarEnabled(false);
            view.setPadding(padding, paddingInner, padding, paddingInner);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setGravity(Gravity.CENTER);
            view.setSelector(R.drawable.trans_drawable);
            view.setNumColumns(4);
            view.setVerticalSpacing(DensityUtil.dip2px(app, 15));
            view.setHorizontalSpacing(DensityUtil.dip2px(app, 15));
            MenuAdapter menuAdapter = new MenuAdapter();
            view.setAdapter(menuAdapter);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        class MenuAdapter extends BaseAdapter {

            class MenuItem2 {
                public int iconRes;
                public String label;
                public int action;
            }

            ArrayList<MenuItem2> items;

            /**
             * Action codes: 0 picks an image, 1 takes a photo, 2 records a short video. The click
             * handler switches on the code, not on the grid position.
             */
            public MenuAdapter() {
                super();
                items = new ArrayList<MenuAdapter.MenuItem2>();
                MenuItem2 picItem = new MenuItem2();
                picItem.iconRes = R.drawable.chat_menu_pic;
                picItem.action = 0;
                picItem.label = "图片";
                items.add(picItem);

                MenuItem2 cameraItem = new MenuItem2();
                cameraItem.iconRes = R.drawable.chat_menu_camera;
                cameraItem.action = 1;
                cameraItem.label = "拍照";
                items.add(cameraItem);

                MenuItem2 videoItem = new MenuItem2();
                videoItem.iconRes = R.drawable.chat_menu_video;
                videoItem.action = 2;
                videoItem.label = "小视频";
                items.add(videoItem);
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Builds a new cell on each call without using convertView. Icons are (screenWidth - 5
             * × 15 dp) / 4 wide, which fits four columns with their padding and spacing; at 1080
             * px and 3x density that is (1080 - 225) / 4 = 213 px.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout linearLayout = new LinearLayout(app);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                ImageView menuImage = new ImageView(app);
                menuImage.setScaleType(ImageView.ScaleType.FIT_XY);
                menuImage.setImageResource(items.get(position).iconRes);
                menuImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked or captured image comes back through onActivityResult, where
                        // mediaHelper.handleResult turns it into the file that is sent.
                        if (items.get(position).action == 0) {
                            mediaHelper.pickImage();
                        } else if (items.get(position).action == 1) {
                            // When camera permission is missing, only the request is made and the
                            // camera does not open; the user must tap again after granting it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                PermissionHelper helper = new PermissionHelper();
                                if (!helper.hasPermission(app, Manifest.permission.CAMERA)) {
                                    helper.requestPermission(app, Manifest.permission.CAMERA);
                                    return;
                                }
                            }
                            mediaHelper.takePhoto();
                        } else if (items.get(position).action == 2) {
                            Intent intent = new Intent(app, VideoRecorderActivity.class);
                            // Started on the host activity with request code 1, the code that
                            // onActivityResult's video branch checks.
                            app.startActivityForResult(intent, 1);
                        }
                    }
                });
                int width = (app.screenWidth - DensityUtil.dip2px(app, 15) * 5) / 4;
                linearLayout.addView(menuImage, width, width);

                TextView message = new TextView(app);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                message.setTextColor(app.getResources().getColor(R.color.color_666666));
                message.setSingleLine();
                message.setEllipsize(TextUtils.TruncateAt.END);
                message.setGravity(Gravity.CENTER_HORIZONTAL);
                message.setText(items.get(position).label);
                LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                textLayout.topMargin = DensityUtil.dip2px(app, 1);
                linearLayout.addView(message, textLayout);
                return linearLayout;
            }
        }
    }
}
