package com.solrenor.brother.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.ChatMessageResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.SendChatMessageRequest;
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

    private void say(UserInfoResponse from, String text) {
        SendChatMessageRequest req = new SendChatMessageRequest();
        req.chattype = 0;
        req.chatid = me.uid;
        req.type = "text";
        req.note = text;
        assertTrue(as(from, req, ChatMessageResponse.class).error_code > 0);
    }

    private static View row(ListView list, String title) {
        View text = withText(list, title);
        while (text != null && text.getParent() != list) {
            text = (View) text.getParent();
        }
        return text;
    }

    private static void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 80, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
    }

    @Test
    public void sessionsListUnreadOpenSwipeToDeleteAndPopup() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserInfoResponse carl = someone("Carl");
        say(bob, "tee off at nine");
        say(bob, "bring balls");
        say(carl, "dinner after?");
        SessionDao sessions = new SessionDao(app);
        assertTrue(Screens.waitFor(() -> sessions.getSession(bob.uid, 0).num == 2 && sessions.getSession(carl.uid, 0).num == 1, 15000));

        Activity list = Screens.open(new Intent(app, SessionActivity.class));
        assertTrue(shows(list, "bring balls"));
        ListView listView = list.findViewById(R.id.session_list);
        assertEquals("2", ((TextView) row(listView, "Bob").findViewById(R.id.session_list_item_num)).getText().toString());

        row(listView, "Bob").findViewById(R.id.session_list_item_left).performClick();
        Intent chat = Screens.nextStarted(5000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.uid, chat.getIntExtra("chatid", 0));
        assertEquals(0, sessions.getSession(bob.uid, 0).num);

        View carlRow = row(listView, "Carl");
        swipeLeft(listView, carlRow);
        assertTrue(Screens.waitFor(() -> carlRow.getScrollX() == ((SwipeListView) listView).getRightViewWidth(), 5000));
        carlRow.findViewById(R.id.session_list_item_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertTrue(Screens.waitFor(() -> row(listView, "Carl") == null, 5000));
        assertEquals(0, sessions.getSession(carl.uid, 0)._id);

        ((BaseTitleActivity) list).rightImageButton.performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.create_group_chat).performClick();
        Intent group = Screens.nextStarted(5000);
        assertEquals(SelectFriendListActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("groupchat", group.getStringExtra("from"));
        menu.findViewById(R.id.create_team).performClick();
        assertEquals(CreateTeamActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
        menu.findViewById(R.id.add_friend).performClick();
        assertEquals(AddFriendActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
        menu.findViewById(R.id.qrcode_session).performClick();
        assertEquals(CaptureActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
    }
}
