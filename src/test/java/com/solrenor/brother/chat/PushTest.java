package com.solrenor.brother.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.VerifyDao;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.SendChatMessageRequest;
import com.solrenor.brother.ui.user.LoginBrotherActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;
import stubs.Accounts;
import stubs.Chat;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ChatUsers {

    private boolean notified(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    private boolean rebroadcast(String module, String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            PushMessage m = (PushMessage) i.getSerializableExtra("read_push_bean");
            if (m != null && module.equals(m.module) && action.equals(m.action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterLoginPushesOfChatTeamAndReloginReachTheTables() throws Exception {
        String phone = newPhone();
        SignIn.register(phone, "pw123456", "Ann");
        Activity login = Screens.open(new Intent(app, LoginBrotherActivity.class));
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("pw123456");
        login.findViewById(R.id.loginbtn).performClick();
        assertTrue(Screens.waitFor(() -> UserPrefs.getUid(app) > 0, 10000));
        runPushService();
        int uid = UserPrefs.getUid(app);

        UserInfoResponse bob = someone("Bob");
        SendChatMessageRequest hello = new SendChatMessageRequest();
        hello.chattype = 0;
        hello.chatid = uid;
        hello.type = "text";
        hello.note = "see you at nine";
        assertTrue(as(bob, hello, ChatMessageResponse.class).error_code > 0);
        SessionDao sessions = new SessionDao(app);
        assertTrue("session row", Screens.waitFor(() -> sessions.getSession(bob.uid, 0).num == 1, 15000));
        assertEquals("see you at nine", sessions.getSession(bob.uid, 0).descr);
        assertTrue(Screens.waitFor(() -> notified("Bob"), 5000));
        assertTrue(Screens.waitFor(() -> rebroadcast("user", "chat"), 5000));

        UserInfoResponse carl = someone("Carl");
        Chat.applyTeam(31, "Eagles", "", uid, Accounts.byId(carl.uid), "let me in");
        assertTrue(Screens.waitFor(() -> sessions.getSession(-3, 0).num == 1, 15000));
        assertEquals(1, new VerifyDao(app).getVerifies().size());
        assertTrue(Screens.waitFor(() -> rebroadcast("team", "applyteam"), 5000));

        // The same account signs in on another phone.
        HttpURLConnection other = (HttpURLConnection) new URL("https://apis.service.example/v17/user/login/?name=" + phone + "&password=pw123456&deviceid=another-phone").openConnection();
        assertEquals(200, other.getResponseCode());
        assertTrue("signed out by user/relogin", Screens.waitFor(() -> UserPrefs.getSid(app).isEmpty(), 15000));
        assertEquals(com.solrenor.brother.push.PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
