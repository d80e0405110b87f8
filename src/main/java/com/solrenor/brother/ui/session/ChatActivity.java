/*
 * Hosts one conversation, picked by the chattype and chatid intent extras, by attaching a
 * ChatFragment whose view sits inside a plain FrameLayout. createContentView reads the extras and
 * sets up the title bar, then onStart builds and attaches the fragment from those values. onResume
 * and onPause forward visibility to the fragment, publish the open chat in the static
 * currentChatId, and restore or keep an unsent draft in preferences. A broadcast receiver
 * registered in onCreate appends newly stored messages for this chat to the fragment's list. On
 * back, the fragment gets the key first; when the chat was opened from a notification, the
 * session's unread counters are cleared before going home.
 */
package com.solrenor.brother.ui.session;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;

public class ChatActivity extends BaseTitleActivity {

    FrameLayout contentLayout;
    ChatFragment chatFragment;
    FragmentManager fragmentManager;
    /**
     * Selects the title icon and the screen onRightImageClick opens. 0 passes chatId as userid, 1
     * as groupid and 2 as teamid.
     */
    private int chatType = 0;
    private int chatId = 0;
    private String title;

    private String fromSource;

    /**
     * Static, so other code can tell which chat is on screen. It equals chatId while this activity
     * is resumed and is 0 after onPause.
     */
    public static int currentChatId;

    ReadPushReceiver receiver;

    NotificationManager notificationManager;
    ChatStore messageDao;

    class ReadPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushMessage bean = (PushMessage)intent.getSerializableExtra("read_push_bean");
            // Handles only broadcasts for this chat's uid from the user or team module. The
            // message is reloaded from the local store by id rather than taken from the intent.
            if (bean != null && bean.uid == chatId) {
                if ("user".equals(bean.module) || "team".equals(bean.module)) {
                    ChatMessage chatMessage = messageDao.getById(bean.id);
                    if (chatMessage != null && chatMessage._id > 0) {
                        // The contains check skips a message already in the list, so a repeated
                        // broadcast adds it only once.
                        if (!chatFragment.messages.contains(chatMessage)) {
                            chatFragment.messages.add(chatMessage);
                            // Scrolls to messages.size(), one more than the new last index; with 5
                            // messages it scrolls to position 5.
                            chatFragment.scrollToPosition(1+chatFragment.messages.size() - 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatFragment != null && chatFragment.isAdded()) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment's onBackPressed returns true when it handled the key itself. The activity
        // leaves only when that returns false or when no fragment is attached.
        boolean canLeave = (chatFragment != null && chatFragment.isAdded()) ? !chatFragment.onBackPressed() : true;
        if (canLeave) {
            // When opened with from=notify, the session's num and ated counters are zeroed and
            // saved, then goHome runs instead of finish.
            if ("notify".equals(fromSource)) {
                ChatSession chatSession = new SessionDao(this).getSession(chatId, 0);
                chatSession.num = 0;
                chatSession.ated = 0;
                new SessionDao(this).update(chatSession, 0);
                goHome();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.leftbutton) {
            onBackPressed();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableTranslucentStatusBar();
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the chat window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        fragmentManager = getSupportFragmentManager();
        messageDao = new ChatStore(getApplicationContext());

        receiver = new ReadPushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrenor.brother.read.message.action");
        // Registered here and unregistered in onDestroy, so broadcasts arrive for the whole life
        // of the activity, including while it is paused.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // The trimmed input is kept per chat under "chat_message_save_" plus chatId, for example
        // chat_message_save_42. An empty box removes the key so an old draft is not restored
        // later.
        if (chatFragment.inputEdit != null && !StringUtils.isEmpty(chatFragment.inputEdit.getText().toString().trim())) {
            PrefHelper.putString(this, "chat_message_save_" + chatId, chatFragment.inputEdit.getText().toString().trim());
        } else if (chatFragment.inputEdit != null) {
            PrefHelper.remove(this, "chat_message_save_" + chatId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentChatId = 0;
        chatFragment.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentChatId = chatId;
        // The notification id used here is the chat id itself, so opening the chat dismisses its
        // notification.
        notificationManager.cancel(currentChatId);
        chatFragment.onShow();
        String savedMessage = PrefHelper.getString(this, "chat_message_save_" + chatId, "");
        // The draft is restored only into an empty input box, so text already typed is not
        // overwritten. The cursor is then placed at the end of the draft.
        if (!StringUtils.isEmpty(savedMessage) && chatFragment.inputEdit != null && StringUtils.isEmpty(chatFragment.inputEdit.getText().toString().trim())) {
            chatFragment.inputEdit.setText(savedMessage);
            chatFragment.inputEdit.setSelection(savedMessage.length());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment is built once from fields set in createContentView, so those extras must be
        // read before onStart.
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            chatFragment.chatType = chatType;
            chatFragment.chatId = chatId;
            chatFragment.teamName = title;
        }
        if (chatFragment != null && !chatFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is added without a container. executePendingTransactions runs the
            // transaction at once, so getView() is ready to be added to contentLayout by hand.
            transaction.add(chatFragment, chatFragment.getClass().getSimpleName());
            transaction.commit();
            fragmentManager.executePendingTransactions();
            contentLayout.addView(chatFragment.getView());
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch the activity receives goes to the fragment's voice handler, whose return
        // value decides whether the event is consumed.
        return chatFragment.onVoiceTouch(event);
    }

    @Override
    public View createContentView() {
        chatType = getIntent().getIntExtra("chattype", 0);
        chatId = getIntent().getIntExtra("chatid", 0);
        title = getIntent().getStringExtra("title");
        fromSource = getIntent().getStringExtra("from");
        contentLayout = new FrameLayout(this);
        setTitleText(title);
        setLeftVisible(true);
        setLeftText(getResources().getString(R.string.back));
        int visiable = 0;
        // No title icon is set for chatId 1 or for an unknown chatType. In those cases visiable
        // stays 0, which skips setRightImageResource.
        if (chatId != 1) {
            if (chatType == 0) {
                visiable = R.drawable.chat_title_right_one;
            } else if (chatType == 1) {
                visiable = R.drawable.chat_title_right_group;
            } else if (chatType == 2) {
                visiable = R.drawable.chat_title_right_team;
            }
        }
        if (visiable > 0) {
            setRightImageResource(visiable);
        }

        return contentLayout;
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
        Intent intent = null;
        if (chatType == 0) {
            intent = new Intent(ChatActivity.this, ChatSettingActivity.class);
            intent.putExtra("userid", chatId);
        } else if (chatType == 1) {
            intent = new Intent(ChatActivity.this, ChatSettingActivity.class);
            intent.putExtra("groupid", chatId);
        } else if (chatType == 2) {
            intent = new Intent(ChatActivity.this, TeamDetailActivity.class);
            intent.putExtra("teamid", chatId);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
