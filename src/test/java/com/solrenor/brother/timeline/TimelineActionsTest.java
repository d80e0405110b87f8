package com.solrenor.brother.timeline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.*;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.timeline.*;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;

import start.Screens;

public class TimelineActionsTest extends Timeline {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void aReaderLikesCommentsAndSharesAPostInTheFeed() {
        as("13800000201");
        post("tla: driver", null, null);
        as("13800000202");
        FragmentActivity main = community();
        View feed = feed(main, 2);
        row(feed, "tla: driver").findViewById(R.id.digg_btn).performClick();
        // The list binds its rows anew after each change, so the row is looked up each time.
        assertTrue(Screens.waitFor(() -> text(row(feed, "tla: driver"), R.id.digg_btn).equals("1"), WAIT));
        assertEquals(1, ((ViewGroup) row(feed, "tla: driver").findViewById(R.id.digg_avatar_layout)).getChildCount());

        row(feed, "tla: driver").findViewById(R.id.comment_btn).performClick();
        EditText edit = main.findViewById(R.id.timeline_comment_edit_text);
        assertTrue(edit.isShown());
        edit.setText("nice shot");
        main.findViewById(R.id.timeline_comment_edit_btn).performClick();
        assertTrue(Screens.waitFor(() -> shows(row(feed, "tla: driver").findViewById(R.id.comment_layout), "13800000202: nice shot"), WAIT));
        assertEquals("1", text(row(feed, "tla: driver"), R.id.comment_btn));

        row(feed, "tla: driver").findViewById(R.id.share_btn).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing() && shows(panel.getContentView(), "分享到"));
        GridView targets = (GridView) ((ViewGroup) texts(panel.getContentView(), "分享到").get(0).getParent()).getChildAt(1);
        assertEquals("微信", targets.getAdapter().getItem(0));
        assertEquals("朋友圈", targets.getAdapter().getItem(1));
        targets.performItemClick(null, 0, 0);
        assertFalse(panel.isShowing());
    }

    @Test
    public void aReaderFollowsTheAuthorFromThePostAndThenSeesTheirPostsInTheFollowFeed() {
        as("13800000221");
        post("tla: follow me", null, null);
        as("13800000222");
        row(feed(community(), 2), "tla: follow me").performClick();
        TextView follow = next(TimeLineDetailActivity.class).findViewById(R.id.follow_btn);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        assertTrue(Screens.waitFor(() -> "已关注".equals(follow.getText().toString()), WAIT));

        FragmentActivity main = community();
        tap(main, "关注");
        View followed = feed(main, 1);
        assertTrue(Screens.waitFor(() -> shows(followed, "tla: follow me"), WAIT));
    }

    @Test
    public void theAuthorSeesCommentsInThePostDetailAndDeletesIt() {
        as("13800000241");
        String id = post("tla: delete me", null, null);
        as("13800000242");
        comment(id, "keep it!");
        row(feed(community(), 2), "tla: delete me").performClick();
        assertFalse("only the author may delete", next(TimeLineDetailActivity.class).findViewById(R.id.rightimgbutton).isShown());

        as("13800000241");
        FragmentActivity main = community();
        View feed = feed(main, 2);
        row(feed, "tla: delete me").performClick();
        Activity detail = next(TimeLineDetailActivity.class);
        assertTrue(Screens.waitFor(() -> shows(detail.findViewById(R.id.recyclerview_layout), "keep it!"), WAIT));
        detail.findViewById(R.id.rightimgbutton).performClick();
        choose("删除");
        returnTo(main, detail);
        assertTrue(Screens.waitFor(() -> !shows(feed, "tla: delete me"), WAIT));
    }
}
