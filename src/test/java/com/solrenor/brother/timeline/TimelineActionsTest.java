package com.solrenor.brother.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.AddCommentRequest;
import com.solrenor.brother.ui.timeline.TimeLineDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TimelineActionsTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @After
    public void tearDown() {
        Timeline.settle();
    }

    @Test
    public void aReaderLikesAndCommentsOnAPostInTheFeed() {
        SignIn.signIn("13800000201", "pw123456");
        Timeline.post("actions: my new driver", null, null);
        SignIn.signIn("13800000202", "pw123456");
        FragmentActivity main = Timeline.community();
        View row = Timeline.row(Timeline.feed(main, 2), "actions: my new driver");
        row.findViewById(R.id.digg_btn).performClick();
        TextView likes = row.findViewById(R.id.digg_btn);
        assertTrue(Screens.waitFor(() -> likes.getText().toString().trim().equals("1"), 10000));
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.digg_avatar_layout)).getChildCount());

        row.findViewById(R.id.comment_btn).performClick();
        EditText edit = main.findViewById(R.id.timeline_comment_edit_text);
        assertTrue(edit.isShown());
        edit.setText("nice shot");
        main.findViewById(R.id.timeline_comment_edit_btn).performClick();
        assertTrue(Screens.waitFor(() -> Timeline.shows(row.findViewById(R.id.comment_layout), "13800000202: nice shot"), 10000));
        assertEquals("1", ((TextView) row.findViewById(R.id.comment_btn)).getText().toString().trim());
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        SignIn.signIn("13800000211", "pw123456");
        Timeline.post("actions: say nothing", null, null);
        FragmentActivity main = Timeline.community();
        Timeline.row(Timeline.feed(main, 2), "actions: say nothing").findViewById(R.id.comment_btn).performClick();
        main.findViewById(R.id.timeline_comment_edit_btn).performClick();
        assertEquals("请输入您要评论的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReaderFollowsTheAuthorFromThePostAndThenSeesTheirPostsInTheFollowFeed() {
        SignIn.signIn("13800000221", "pw123456");
        Timeline.post("actions: follow me", null, null);
        SignIn.signIn("13800000222", "pw123456");
        FragmentActivity main = Timeline.community();
        Timeline.row(Timeline.feed(main, 2), "actions: follow me").performClick();
        Activity detail = Timeline.next(TimeLineDetailActivity.class);
        TextView follow = detail.findViewById(R.id.follow_btn);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        assertTrue(Screens.waitFor(() -> "已关注".equals(follow.getText().toString()), 10000));

        FragmentActivity again = Timeline.community();
        Timeline.page(again, 2);
        View followed = Timeline.feed(again, 1);
        assertTrue(Screens.waitFor(() -> Timeline.shows(followed, "actions: follow me"), 10000));
    }

    @Test
    public void sharingAPostOffersWeChat() {
        SignIn.signIn("13800000231", "pw123456");
        Timeline.post("actions: share me", null, null);
        FragmentActivity main = Timeline.community();
        Timeline.row(Timeline.feed(main, 2), "actions: share me").findViewById(R.id.share_btn).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing() && Timeline.shows(panel.getContentView(), "分享到"));
        GridView targets = (GridView) ((android.view.ViewGroup) Timeline.texts(panel.getContentView(), "分享到").get(0).getParent()).getChildAt(1);
        assertEquals("微信", targets.getAdapter().getItem(0));
        assertEquals("朋友圈", targets.getAdapter().getItem(1));
        targets.performItemClick(null, 0, 0);
        assertFalse(panel.isShowing());
    }

    @Test
    public void theAuthorSeesCommentsInThePostDetailAndDeletesIt() {
        SignIn.signIn("13800000241", "pw123456");
        String id = Timeline.post("actions: delete me", null, null);
        SignIn.signIn("13800000242", "pw123456");
        AddCommentRequest comment = new AddCommentRequest();
        comment.id = id;
        comment.message = "keep it!";
        assertTrue(SignIn.call(comment, BaseResponse.class).error_code > 0);
        FragmentActivity othersMain = Timeline.community();
        Timeline.row(Timeline.feed(othersMain, 2), "actions: delete me").performClick();
        Activity othersDetail = Timeline.next(TimeLineDetailActivity.class);
        assertFalse("only the author may delete", othersDetail.findViewById(R.id.rightimgbutton).isShown());

        SignIn.signIn("13800000241", "pw123456");
        FragmentActivity main = Timeline.community();
        View feed = Timeline.feed(main, 2);
        Timeline.row(feed, "actions: delete me").performClick();
        Activity detail = Timeline.next(TimeLineDetailActivity.class);
        assertTrue(Screens.waitFor(() -> Timeline.shows(detail.findViewById(R.id.recyclerview_layout), "keep it!"), 10000));
        detail.findViewById(R.id.rightimgbutton).performClick();
        Timeline.choose("删除");
        assertTrue(Screens.waitFor(detail::isFinishing, 10000));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(Screens.waitFor(() -> !Timeline.shows(feed, "actions: delete me"), 10000));
    }
}
