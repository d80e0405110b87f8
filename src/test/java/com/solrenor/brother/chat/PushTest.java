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
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.push.PushService;
import com.solrenor.brother.ui.user.LoginBrotherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import start.SignIn;
import stubs.Accounts;
import stubs.Chat;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ChatUsers {

    boolean notified(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    boolean rebroadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getSerializableExtra("read_push_bean") != null && action.equals(((PushMessage) i.getSerializableExtra("read_push_bean")).action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void afterLoginPushesOfChatTeamRequestAndReloginReachTheApp() throws Exception {
        String phone = newPhone();
        SignIn.register(phone, "pw123456", "Ann");
        Activity login = open(LoginBrotherActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("pw123456");
        login.findViewById(R.id.loginbtn).performClick();
        assertTrue(waitFor(() -> UserPrefs.getUid(app) > 0));
        runPushService();
        int uid = UserPrefs.getUid(app);

        UserInfoResponse bob = someone("Bob");
        say(bob, 0, uid, "see you at nine");
        SessionDao sessions = new SessionDao(app);
        assertTrue(waitFor(() -> sessions.getSession(bob.uid, 0).num == 1));
        assertEquals("see you at nine", sessions.getSession(bob.uid, 0).descr);
        assertTrue(waitFor(() -> notified("Bob") && rebroadcast("chat")));

        Chat.applyTeam(31, "Eagles", "", uid, Accounts.byId(someone("Carl").uid), "let me in");
        assertTrue(waitFor(() -> sessions.getSession(-3, 0).num == 1 && rebroadcast("applyteam")));
        assertEquals(1, new VerifyDao(app).getVerifies().size());

        // The same account signs in on another phone.
        URL other = new URL("https://apis.service.example/v17/user/login/?name=" + phone + "&password=pw123456&deviceid=another-phone");
        assertEquals(200, ((HttpURLConnection) other.openConnection()).getResponseCode());
        assertTrue("signed out by user/relogin", waitFor(() -> UserPrefs.getSid(app).isEmpty()));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
