package com.solrenor.brother.timeline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.*;

import com.solrenor.brother.R;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.GetUserInfoRequest;
import com.solrenor.brother.ui.choosepic.MultiChoosePicActivity;
import com.solrenor.brother.ui.smallvideo.VideoEditActivity;
import com.solrenor.brother.ui.timeline.*;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import start.Screens;
import start.SignIn;

public class TimelinePublishTest extends Timeline {

    @Before
    public void letTheDeviceKnowWhereItIs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location("gps");
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled("gps", true);
        shadowOf(lm).setLastKnownLocation("gps", here);
    }

    /** Opens the publish menu of the community tab and picks an entry. */
    private static FragmentActivity menu(FragmentActivity main, String entry) {
        feed(main, 2);
        main.findViewById(R.id.home_tab_timeline_edit_btn).performClick();
        choose(entry);
        return main;
    }

    @Test
    public void textPicturesTopicAndCourseArePostedAndShowInTheFeed() throws Exception {
        as("13800000301");
        post("publish: a topic to pick #开球#", "开球", null);
        picture("tee1.png", 80, 60);
        picture("tee2.png", 80, 60);
        FragmentActivity main = menu(community(), "发送文字和图片");
        Activity blog = next(PostBlogActivity.class);
        ((EditText) blog.findViewById(R.id.blogcontent)).setText("publish: first tee");

        blog.findViewById(R.id.postblog_select_topic).performClick();
        Activity topics = next(SelectTopicActivity.class);
        row(topics, "#开球#").performClick();
        returnTo(blog, topics);

        blog.findViewById(R.id.postblog_select_address).performClick();
        Activity courses = next(SelectAddressActivity.class);
        row(courses, "示范球场").performClick();
        returnTo(blog, courses);

        GridView photos = blog.findViewById(R.id.postblog_image_gridview);
        assertTrue(Screens.waitFor(() -> photos.getChildCount() == 1, WAIT));
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        Activity gallery = next(MultiChoosePicActivity.class);
        GridView pics = gallery.findViewById(R.id.multi_choose_pic_grid);
        assertTrue(Screens.waitFor(() -> pics.getChildCount() >= 2, WAIT));
        pics.getChildAt(0).performClick();
        pics.getChildAt(1).performClick();
        tap(gallery, "完成(2/9)");
        returnTo(blog, gallery);
        pause();

        blog.findViewById(R.id.rightbutton).performClick();
        returnTo(main, blog);
        View row = posted(main, "publish: first tee");
        assertEquals("publish: first tee#开球#", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.images_layout)).getChildCount());
        assertEquals("示范球场", ((TextView) row.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void anEmptyPostIsNotSent() {
        as("13800000311");
        menu(community(), "发送文字和图片");
        Activity blog = next(PostBlogActivity.class);
        blog.findViewById(R.id.rightbutton).performClick();
        assertEquals("请编辑您要上传的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecordedOrShortPickedVideoIsPostedAndALongOneGoesToTheEditorFirst() throws Exception {
        as("13800000321");
        FragmentActivity main = menu(community(), "拍摄视频");
        shadowOf(main).receiveResult(started(VideoRecorderActivity.class), Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/golfbrothers/video/r.mp4"));
        assertEquals("/sdcard/golfbrothers/video/r.mp4", started(PostBlogActivity.class).getStringExtra("videoPath"));

        Uri longOne = video("round.mp4", 640, 360);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(longOne)), new ShadowMediaPlayer.MediaInfo(40000, 0));
        pick(menu(main, "选择本地视频"), longOne);
        assertEquals(path(longOne), started(VideoEditActivity.class).getStringExtra("videopath"));

        pick(menu(main, "选择本地视频"), video("swing.mp4", 640, 360));
        Activity blog = next(PostBlogActivity.class);
        ((EditText) blog.findViewById(R.id.blogcontent)).setText("publish: my swing");
        pause();
        blog.findViewById(R.id.rightbutton).performClick();
        returnTo(main, blog);
        View video = posted(main, "publish: my swing").findViewById(R.id.video_layout);
        assertTrue(video.isShown());
        assertEquals("the video's own 640x360 shape", 360 / 640f, video.getLayoutParams().height / (float) video.getLayoutParams().width, 0.01f);
        // The author's video card (user/info/'s video_propaganda_url) shows it.
        String card = Screens.page(((UserInfoResponse) SignIn.call(new GetUserInfoRequest(), UserInfoResponse.class)).video_propaganda_url);
        assertTrue(card, card.matches("(?s).*<video controls src=\"https://apis.service.example/static/post\\d+\\.mp4\">.*"));
    }

    /** The new post's row in the latest feed; if the feed came from the app's one-second cache, a person pulls it again. */
    static View posted(FragmentActivity main, String text) {
        if (!Screens.waitFor(() -> shows(feed(main, 2), text), 10000)) {
            pause();
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (c instanceof TimelineFragment && ((TimelineFragment) c).sortType == 2) ((TimelineFragment) c).onRefresh();
        }
        return row(feed(main, 2), text);
    }
}
