package com.solrenor.brother.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.push.PushService;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.request.SendChatMessageRequest;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.session.ChatFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** A tall phone: lists show all their rows. */
@Config(qualifiers = "h1200dp")
/** Me on this phone with the push service running, friends who act from their own phones, a chat screen. */
abstract class ChatUsers {
    private static int phones = (int) (System.nanoTime() % 10000000);
    final Application app = RuntimeEnvironment.getApplication();
    UserInfoResponse me;
    ServiceController<PushService> push;
    Activity chat;
    ChatFragment fragment;

    @Before
    public void startStub() {
        ApiStub.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopPush() {
        if (push != null) {
            push.destroy();
        }
    }

    static String newPhone() {
        return "135" + String.format("%08d", ++phones);
    }

    static UserInfoResponse someone(String nickname) {
        return SignIn.register(newPhone(), "pw123456", nickname);
    }

    void signInWithPush(String nickname) {
        String phone = newPhone();
        SignIn.register(phone, "pw123456", nickname);
        me = SignIn.signIn(phone, "pw123456");
        PushServiceLauncher.startPush(app, "" + me.uid);
        runPushService();
    }

    /** Runs the service that PushServiceLauncher started (Robolectric runs none by itself). */
    void runPushService() {
        push = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue("push connected", PushService.connected);
    }

    /** Sends a request as another user does from their phone. */
    BaseResponse as(UserInfoResponse user, ApiRequest request, Class<? extends BaseResponse> type) {
        String mine = UserPrefs.getSid(app);
        UserPrefs.setSid(app, user.sid);
        try {
            return SignIn.call(request, type);
        } finally {
            UserPrefs.setSid(app, mine);
        }
    }

    void say(UserInfoResponse from, int chattype, int chatid, String text) {
        assertTrue(as(from, message(chattype, chatid, "text", text), ChatMessageResponse.class).error_code > 0);
    }

    static SendChatMessageRequest message(int chattype, int chatid, String type, String note) {
        SendChatMessageRequest req = new SendChatMessageRequest();
        req.chattype = chattype;
        req.chatid = chatid;
        req.type = type;
        req.note = note;
        return req;
    }

    static boolean waitFor(BooleanSupplier cond) {
        return Screens.waitFor(cond, 15000);
    }

    static View find(View view, Predicate<View> test) {
        if (view.isShown() && test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View text(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    static View id(View root, int id) {
        return find(root, v -> v.getId() == id);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static boolean shows(Activity activity, String text) {
        return waitFor(() -> text(root(activity), text) != null);
    }

    /** The list row that shows this text. */
    static View row(Activity activity, String text) {
        View v = text(root(activity), text);
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    Activity open(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Screens.open(intent);
    }

    void openChat(int chattype, int chatid, String title) {
        chat = open(ChatActivity.class, "chattype", chattype, "chatid", chatid, "title", title);
        fragment = (ChatFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("ChatFragment");
    }

    void type(String text) {
        fragment.inputEdit.setText(text);
        chat.findViewById(R.id.chat_msg_send_button).performClick();
    }

    ChatMessage last() {
        return fragment.messages.get(fragment.messages.size() - 1);
    }

    /** The newest message of the open chat as the phone keeps it (with the server's id once sent). */
    ChatMessage stored() {
        List<ChatMessage> rows = new ChatStore(app).listHistory(fragment.chatType, fragment.chatId, 0, 1);
        return rows.isEmpty() ? new ChatMessage() : rows.get(0);
    }
}
