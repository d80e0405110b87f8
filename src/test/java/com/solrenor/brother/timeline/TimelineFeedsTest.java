package com.solrenor.brother.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.FollowUserRequest;
import com.solrenor.brother.request.LikePostRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.timeline.TimeLineListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TimelineFeedsTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @After
    public void tearDown() {
        Timeline.settle();
    }

    private static void follow(int uid) {
        FollowUserRequest req = new FollowUserRequest();
        req.fuid = uid;
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    private static int width(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void communityTabsShowLatestPickedAndFollowedPostsAndTheHotTagsFeed() {
        int a = SignIn.signIn("13800000101", "pw123456").id;
        String range = Timeline.post("feeds: A on the range #推杆#", "推杆", null);
        Timeline.post("feeds: A on the green #推杆#", "推杆", null);
        SignIn.signIn("13800000102", "pw123456");
        Timeline.post("feeds: B at home", null, null);
        LikePostRequest like = new LikePostRequest();
        like.id = range;
        SignIn.call(like, BaseResponse.class);
        SignIn.signIn("13800000103", "pw123456");
        follow(a);

        FragmentActivity main = Timeline.community();
        android.view.View latest = Timeline.feed(main, 2);
        assertTrue(Screens.waitFor(() -> Timeline.shown(latest, "feeds:").size() == 3, 10000));
        assertEquals(Arrays.asList("feeds: B at home", "feeds: A on the green #推杆#", "feeds: A on the range #推杆#"),
                Timeline.shown(latest, "feeds:"));
        android.view.View picked = Timeline.feed(main, 3);
        assertTrue(Screens.waitFor(() -> Timeline.shows(picked, "feeds:"), 10000));
        assertEquals(Arrays.asList("feeds: A on the range #推杆#"), Timeline.shown(picked, "feeds:"));

        Timeline.page(main, 2);
        android.view.View followed = Timeline.feed(main, 1);
        assertTrue(Screens.waitFor(() -> Timeline.shown(followed, "feeds:").size() == 2, 10000));
        assertFalse(Timeline.shows(followed, "feeds: B"));

        Timeline.tap(picked, "#推杆#");
        Activity tagFeed = Timeline.next(TimeLineListActivity.class);
        assertTrue(Screens.waitFor(() -> Timeline.shows(tagFeed, "2条动态") && Timeline.shown(tagFeed, "feeds:").size() == 2, 10000));
        assertEquals("feeds: A on the green #推杆#", Timeline.shown(tagFeed, "feeds:").get(0));
        tagFeed.findViewById(R.id.timeline_tag_tab_hot).performClick();
        assertTrue(Screens.waitFor(() -> Timeline.shown(tagFeed, "feeds:").toString().startsWith("[feeds: A on the range"), 10000));
    }

    @Test
    public void aPostsCourseOpensTheCourseFeed() {
        SignIn.signIn("13800000111", "pw123456");
        Timeline.post("course: a round at the demo course", null, "1");
        FragmentActivity main = Timeline.community();
        android.view.View row = Timeline.row(Timeline.feed(main, 2), "course: a round");
        Timeline.tap(row, "示范球场");
        Activity courseFeed = Timeline.next(TimeLineListActivity.class);
        assertTrue(Screens.waitFor(() -> Timeline.shows(courseFeed, "course: a round"), 10000));
        assertTrue(Timeline.shows(courseFeed, "球场动态"));
        assertTrue(Timeline.shows(courseFeed.findViewById(R.id.course_list_item_name), "示范球场"));
    }

    @Test
    public void anAvatarOpensThatUsersTimeline() {
        int c = SignIn.signIn("13800000121", "pw123456").id;
        Timeline.post("user: C's own words", null, null);
        SignIn.signIn("13800000122", "pw123456");
        follow(c);
        Timeline.post("user: D's words", null, null);
        FragmentActivity main = Timeline.community();
        Timeline.row(Timeline.feed(main, 2), "user: C's own").findViewById(R.id.user_cover_image).performClick();
        Activity userFeed = Timeline.next(TimeLineListActivity.class);
        assertTrue(Screens.waitFor(() -> Timeline.shows(userFeed, "粉丝：1"), 10000));
        assertTrue(Timeline.shows(userFeed.findViewById(R.id.username), "13800000121"));
        assertEquals(Arrays.asList("user: C's own words"), Timeline.shown(userFeed, "user:"));
    }

    @Test
    public void ownTimelineBackgroundIsChangedFromThePhotos() throws Exception {
        int me = SignIn.signIn("13800000131", "pw123456").id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineListActivity.class).putExtra("userid", me);
        Activity own = Screens.open(intent);
        ImageView bg = own.findViewById(R.id.timeline_friend_list_head_bg_image);
        assertTrue(Screens.waitFor(() -> bg != null && bg.isShown(), 10000));
        bg.performClick();
        Timeline.choose("照片上传");
        Intent pick = shadowOf(own).getNextStartedActivityForResult().intent;
        shadowOf(own).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Timeline.picture("bg.png", 64, 40)));
        assertTrue(Screens.waitFor(() -> width(bg) == 64, 10000));
        SignIn.signIn("13800000132", "pw123456");
        ImageView seen = Screens.open(intent).findViewById(R.id.timeline_friend_list_head_bg_image);
        assertTrue("another user sees the new background", Screens.waitFor(() -> width(seen) == 64, 10000));
    }
}
