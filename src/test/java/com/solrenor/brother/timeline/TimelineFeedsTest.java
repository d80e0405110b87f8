package com.solrenor.brother.timeline;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.ImageView;

import androidx.fragment.app.*;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.timeline.*;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import start.Screens;

public class TimelineFeedsTest extends Timeline {

    private static int width(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void communityTabsShowLatestPickedAndFollowedPostsAndTheHotTagsFeed() {
        int a = as("13800000101");
        String range = post("tlf: range #推杆#", "推杆", null);
        post("tlf: green #推杆#", "推杆", null);
        as("13800000102");
        post("tlf: B home", null, null);
        like(range);
        as("13800000103");
        follow(a);

        FragmentActivity main = community();
        View latest = feed(main, 2);
        assertTrue(Screens.waitFor(() -> shown(latest, "tlf:").size() == 3, WAIT));
        assertEquals(Arrays.asList("tlf: B home", "tlf: green #推杆#", "tlf: range #推杆#"), shown(latest, "tlf:"));
        View picked = feed(main, 3);
        assertTrue(Screens.waitFor(() -> shows(picked, "tlf:"), WAIT));
        assertEquals(Arrays.asList("tlf: range #推杆#"), shown(picked, "tlf:"));
        tap(main, "关注");
        View followed = feed(main, 1);
        assertTrue(Screens.waitFor(() -> shown(followed, "tlf:").size() == 2, WAIT));
        assertFalse(shows(followed, "tlf: B"));

        tap(picked, "#推杆#");
        Activity tagFeed = next(TimeLineListActivity.class);
        assertTrue(Screens.waitFor(() -> shows(tagFeed, "2条动态") && shown(tagFeed, "tlf:").size() == 2, WAIT));
        assertEquals("tlf: green #推杆#", shown(tagFeed, "tlf:").get(0));
        tagFeed.findViewById(R.id.timeline_tag_tab_hot).performClick();
        assertTrue(Screens.waitFor(() -> shown(tagFeed, "tlf:").toString().startsWith("[tlf: range"), WAIT));
    }

    @Test
    public void aPostsCourseAndAuthorOpenTheirFeeds() {
        int c = as("13800000111");
        post("tlc: a round", null, "1");
        as("13800000112");
        follow(c);
        post("tlc: D's", null, null);
        FragmentActivity main = community();
        View feed = feed(main, 2);
        tap(row(feed, "tlc: a round"), "示范球场");
        Activity courseFeed = next(TimeLineListActivity.class);
        assertTrue(Screens.waitFor(() -> shows(courseFeed, "tlc: a round"), WAIT));
        assertTrue(shows(courseFeed, "球场动态") && shows(courseFeed.findViewById(R.id.course_list_item_name), "示范球场"));

        row(feed, "tlc: a round").findViewById(R.id.user_cover_image).performClick();
        Activity userFeed = next(TimeLineListActivity.class);
        assertTrue(Screens.waitFor(() -> shows(userFeed, "粉丝：1"), WAIT));
        assertTrue(shows(userFeed.findViewById(R.id.username), "13800000111"));
        assertEquals(Arrays.asList("tlc: a round"), shown(userFeed, "tlc:"));
    }

    @Test
    public void ownTimelineBackgroundIsChangedFromThePhotos() throws Exception {
        int me = as("13800000131");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLineListActivity.class).putExtra("userid", me);
        Activity own = Screens.open(intent);
        assertTrue(Screens.waitFor(() -> own.findViewById(R.id.timeline_friend_list_head_bg_image) != null, WAIT));
        ImageView bg = own.findViewById(R.id.timeline_friend_list_head_bg_image);
        bg.performClick();
        choose("照片上传");
        pick(own, picture("bg.png", 64, 40));
        assertTrue(Screens.waitFor(() -> width(bg) == 64, WAIT));
        as("13800000132");
        pause(); // the app caches a feed page for a second, whoever asks
        Activity theirs = Screens.open(intent);
        assertTrue("another user sees the new background", Screens.waitFor(() -> theirs.findViewById(R.id.timeline_friend_list_head_bg_image) != null
                && width(theirs.findViewById(R.id.timeline_friend_list_head_bg_image)) == 64, WAIT));
    }
}
