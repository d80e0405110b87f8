package com.solrenor.brother.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.*;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.match.*;
import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.push.*;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.session.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import java.util.*;
import java.util.function.*;
import start.*;
import stubs.ApiStub;

/** Me on a tall phone (lists show all rows) with push running; friends act from their own phones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
abstract class ChatUsers {
    static int phones = (int) (System.nanoTime() % 10000000);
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

    // Robolectric runs no started service by itself.
    void runPushService() {
        push = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue("push connected", PushService.connected);
    }

    /** A request from another user's phone: its own preferences hold their session. */
    BaseResponse as(UserInfoResponse user, ApiRequest request, Class<? extends BaseResponse> type) {
        Context phone = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences(name + user.uid, mode);
            }
        };
        UserPrefs.setSid(phone, user.sid);
        BaseResponse[] answer = new BaseResponse[1];
        new ApiClient(phone).requestAsync(request, type, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                answer[0] = (BaseResponse) data;
            }

            @Override
            public void onFailure(int code, String text) {
            }
        });
        check(() -> answer[0] != null);
        return answer[0];
    }

    void say(UserInfoResponse from, int chattype, int chatid, String text) {
        assertTrue(as(from, message(chattype, chatid, "text", text), ChatMessageResponse.class).error_code > 0);
    }

    int group(UserInfoResponse by, int... members) {
        UserGroupRequest create = new UserGroupRequest();
        create.ids = Arrays.toString(members).replaceAll("[\\[\\] ]", "");
        return ((TeamSummaryResponse) as(by, create, TeamSummaryResponse.class)).id;
    }

    static SendChatMessageRequest message(int chattype, int chatid, String type, String note) {
        SendChatMessageRequest req = new SendChatMessageRequest();
        req.chattype = chattype;
        req.chatid = chatid;
        req.type = type;
        req.note = note;
        return req;
    }

    static void check(BooleanSupplier cond) {
        check("", cond);
    }

    static void check(String what, BooleanSupplier cond) {
        assertTrue(what, Screens.waitFor(cond, 15000));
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

    static void shows(Activity activity, String text) {
        check(text, () -> text(root(activity), text) != null);
    }

    static View row(Activity activity, String text) {
        View v = text(root(activity), text);
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    void openChat(int chattype, int chatid, String title) {
        chat = Screens.open(new Intent(app, ChatActivity.class).putExtra("chattype", chattype).putExtra("chatid", chatid).putExtra("title", title));
        fragment = (ChatFragment) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("ChatFragment");
    }

    void type(String text) {
        fragment.inputEdit.setText(text);
        chat.findViewById(R.id.chat_msg_send_button).performClick();
    }

    ChatMessage last() {
        return fragment.messages.get(fragment.messages.size() - 1);
    }

    /** The open chat's newest message as kept on the phone. */
    ChatMessage stored() {
        List<ChatMessage> rows = new ChatStore(app).listHistory(fragment.chatType, fragment.chatId, 0, 1);
        return rows.isEmpty() ? new ChatMessage() : rows.get(0);
    }
}
