package com.solrenor.brother.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.AddFriendActivity;
import com.solrenor.brother.ui.friends.CaptureActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.session.SessionActivity;
import com.solrenor.brother.ui.team.CreateTeamActivity;
import com.solrenor.brother.widget.SwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends ChatUsers {

    static void swipeLeft(View list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, list.getWidth() - 20 - i * 80, y, 0));
        }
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
        assertTrue(waitFor(() -> sessions.getSession(bob.uid, 0).num == 2 && sessions.getSession(carl.uid, 0).num == 1));

        Activity list = open(SessionActivity.class);
        assertTrue(shows(list, "bring balls"));
        assertEquals("2", ((TextView) row(list, "Bob").findViewById(R.id.session_list_item_num)).getText().toString());
        opens(row(list, "Bob").findViewById(R.id.session_list_item_left), ChatActivity.class);
        assertEquals(0, sessions.getSession(bob.uid, 0).num);

        SwipeListView listView = list.findViewById(R.id.session_list);
        View carlRow = row(list, "Carl");
        swipeLeft(listView, carlRow);
        assertTrue(waitFor(() -> carlRow.getScrollX() == listView.getRightViewWidth()));
        carlRow.findViewById(R.id.session_list_item_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertTrue(waitFor(() -> row(list, "Carl") == null));
        assertEquals(0, sessions.getSession(carl.uid, 0)._id);

        ((BaseTitleActivity) list).rightImageButton.performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        opens(menu.findViewById(R.id.create_group_chat), SelectFriendListActivity.class);
        opens(menu.findViewById(R.id.create_team), CreateTeamActivity.class);
        opens(menu.findViewById(R.id.add_friend), AddFriendActivity.class);
        opens(menu.findViewById(R.id.qrcode_session), CaptureActivity.class);
    }
}
