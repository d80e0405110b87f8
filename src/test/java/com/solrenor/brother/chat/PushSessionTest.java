package com.solrenor.brother.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.push.PushService;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.*;
import com.solrenor.brother.ui.session.*;
import com.solrenor.brother.ui.user.LoginBrotherActivity;
import com.solrenor.brother.widget.SwipeListView;
import org.junit.*;
import org.robolectric.shadows.ShadowDialog;
import java.net.*;
import start.*;
import stubs.*;

public class PushSessionTest extends ChatUsers {

    boolean rebroadcast(String action) {
        // A copy: the push thread may be adding to the list meanwhile.
        return new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i -> i.hasExtra("read_push_bean")
                && action.equals(((PushMessage) i.getSerializableExtra("read_push_bean")).action));
    }

    @Test
    public void afterLoginPushesOfAChatATeamRequestAndReloginReachTheApp() throws Exception {
        String phone = newPhone();
        SignIn.register(phone, "pw123456", "Ann");
        Activity login = Screens.open(new Intent(app, LoginBrotherActivity.class));
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("pw123456");
        login.findViewById(R.id.loginbtn).performClick();
        check(() -> UserPrefs.getUid(app) > 0);
        runPushService();
        int uid = UserPrefs.getUid(app);

        UserInfoResponse bob = someone("Bob");
        say(bob, 0, uid, "see you at nine");
        SessionDao sessions = new SessionDao(app);
        check(() -> sessions.getSession(bob.uid, 0).num == 1 && rebroadcast("chat"));
        assertEquals("see you at nine", sessions.getSession(bob.uid, 0).descr);
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        assertEquals("Bob", shadowOf(nm).getNotification(bob.uid).extras.getString(Notification.EXTRA_TITLE));

        com.solrenor.brother.request.ApplyJoinTeamRequest apply = new com.solrenor.brother.request.ApplyJoinTeamRequest();
        apply.teamid = String.valueOf(Teams.add(uid, "Eagles").teamid);
        as(someone("Carl"), apply, com.solrenor.brother.api.BaseResponse.class);
        check(() -> sessions.getSession(-3, 0).num == 1 && rebroadcast("applyteam"));

        URL otherPhone = new URL("https://apis.service.example/v17/user/login/?name=" + phone + "&password=pw123456&deviceid=other");
        assertEquals(200, ((HttpURLConnection) otherPhone.openConnection()).getResponseCode());
        check("signed out by user/relogin", () -> UserPrefs.getSid(app).isEmpty());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    void opens(View entry, Class<?> screen) {
        entry.performClick();
        assertEquals(screen.getName(), Screens.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void sessionsShowUnreadCountsOpenChatsSwipeToDeleteAndOfferThePopup() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserInfoResponse carl = someone("Carl");
        say(bob, 0, me.uid, "tee off at nine");
        say(bob, 0, me.uid, "bring balls");
        say(carl, 0, me.uid, "dinner after?");
        SessionDao sessions = new SessionDao(app);
        check(() -> sessions.getSession(bob.uid, 0).num == 2 && sessions.getSession(carl.uid, 0).num == 1);
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        check(() -> shadowOf(nm).getNotification(carl.uid) != null);
        PendingIntent tapBob = shadowOf(nm).getNotification(bob.uid).contentIntent; // Carl's came later
        assertEquals(bob.uid, shadowOf(tapBob).getSavedIntent().getIntExtra("chatid", 0));
        Activity list = Screens.open(new Intent(app, SessionActivity.class));
        shows(list, "bring balls");
        assertEquals("2", ((TextView) row(list, "Bob").findViewById(R.id.session_list_item_num)).getText().toString());
        opens(row(list, "Bob").findViewById(R.id.session_list_item_left), ChatActivity.class);
        assertEquals(0, sessions.getSession(bob.uid, 0).num);

        SwipeListView listView = list.findViewById(R.id.session_list);
        View carlRow = row(list, "Carl");
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 300 - i * 40, carlRow.getTop() + 20, 0));
        }
        check(() -> carlRow.getScrollX() == listView.getRightViewWidth());
        carlRow.findViewById(R.id.session_list_item_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        check(() -> row(list, "Carl") == null);
        assertEquals(0, sessions.getSession(carl.uid, 0)._id);

        ((BaseTitleActivity) list).rightImageButton.performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        opens(menu.findViewById(R.id.create_group_chat), SelectFriendListActivity.class);
        opens(menu.findViewById(R.id.qrcode_session), CaptureActivity.class);
    }
}
