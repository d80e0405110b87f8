package com.solrenor.brother.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.choosepic.MultiChoosePicActivity;
import com.solrenor.brother.ui.smallvideo.VideoEditActivity;
import com.solrenor.brother.ui.timeline.PostBlogActivity;
import com.solrenor.brother.ui.timeline.SelectAddressActivity;
import com.solrenor.brother.ui.timeline.SelectTopicActivity;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;
import com.solrenor.brother.widget.SudokuImageLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TimelinePublishTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        Timeline.settle();
    }

    /** Opens the publish menu of the community tab and picks an entry. */
    private static FragmentActivity publish(String entry) {
        FragmentActivity main = Timeline.community();
        Timeline.feed(main, 2);
        main.findViewById(R.id.home_tab_timeline_edit_btn).performClick();
        Timeline.choose(entry);
        return main;
    }

    /** Finishes a screen the way a tap in it does, and hands its result back to the screen that opened it. */
    private static void returnTo(Activity opener, Activity opened) {
        assertTrue(Screens.waitFor(opened::isFinishing, 10000));
        shadowOf(opener).receiveResult(shadowOf(opener).getNextStartedActivityForResult().intent,
                shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void textPicturesTopicAndCourseArePostedAndShowInTheFeed() throws Exception {
        SignIn.signIn("13800000301", "pw123456");
        Timeline.post("publish: a topic to pick #开球#", "开球", null);
        Timeline.picture("tee1.png", 80, 60);
        Timeline.picture("tee2.png", 80, 60);
        FragmentActivity main = publish("发送文字和图片");
        Activity blog = Timeline.next(PostBlogActivity.class);
        ((EditText) blog.findViewById(R.id.blogcontent)).setText("publish: first tee");

        blog.findViewById(R.id.postblog_select_topic).performClick();
        Activity topics = Timeline.next(SelectTopicActivity.class);
        Timeline.row(topics.getWindow().getDecorView(), "#开球#").performClick();
        returnTo(blog, topics);
        assertEquals("publish: first tee#开球#", ((EditText) blog.findViewById(R.id.blogcontent)).getText().toString());

        blog.findViewById(R.id.postblog_select_address).performClick();
        Activity courses = Timeline.next(SelectAddressActivity.class);
        Timeline.row(courses.getWindow().getDecorView(), "示范球场").performClick();
        returnTo(blog, courses);
        assertEquals("示范球场", ((TextView) blog.findViewById(R.id.postblog_select_address_text)).getText().toString());

        GridView photos = blog.findViewById(R.id.postblog_image_gridview);
        assertTrue(Screens.waitFor(() -> photos.getChildCount() == 1, 5000));
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        Activity gallery = Timeline.next(MultiChoosePicActivity.class);
        GridView pics = gallery.findViewById(R.id.multi_choose_pic_grid);
        assertTrue(Screens.waitFor(() -> pics.getChildCount() >= 2, 10000));
        pics.getChildAt(0).performClick();
        pics.getChildAt(1).performClick();
        Timeline.tap(gallery, "完成(2/9)");
        returnTo(blog, gallery);
        assertTrue(Screens.waitFor(() -> photos.getChildCount() == 3, 5000));
        Timeline.pause();

        blog.findViewById(R.id.rightbutton).performClick();
        returnTo(main, blog);
        View row = Timeline.row(Timeline.feed(main, 2), "publish: first tee");
        assertEquals(2, ((SudokuImageLayout) row.findViewById(R.id.images_layout)).getChildCount());
        assertEquals("示范球场", ((TextView) row.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void anEmptyPostIsNotSent() {
        SignIn.signIn("13800000311", "pw123456");
        publish("发送文字和图片");
        Activity blog = Timeline.next(PostBlogActivity.class);
        blog.findViewById(R.id.rightbutton).performClick();
        assertEquals("请编辑您要上传的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedShortVideoIsPostedAndShowsInTheFeed() throws Exception {
        SignIn.signIn("13800000321", "pw123456");
        FragmentActivity main = publish("选择本地视频");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Timeline.video("swing.mp4", 640, 360)));
        Activity blog = Timeline.next(PostBlogActivity.class);
        ((EditText) blog.findViewById(R.id.blogcontent)).setText("publish: my swing");
        Timeline.pause();
        blog.findViewById(R.id.rightbutton).performClick();
        returnTo(main, blog);
        View video = Timeline.row(Timeline.feed(main, 2), "publish: my swing").findViewById(R.id.video_layout);
        assertTrue(video.isShown());
        assertEquals("the video's own 640x360 shape", 360 / 640f, video.getLayoutParams().height / (float) video.getLayoutParams().width, 0.01f);
    }

    @Test
    public void aRecordedVideoGoesToPostingAndALongPickedOneToTheEditorFirst() throws Exception {
        SignIn.signIn("13800000331", "pw123456");
        FragmentActivity main = publish("拍摄视频");
        Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecorderActivity.class.getName(), record.getComponent().getClassName());
        shadowOf(main).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/golfbrothers/video/r.mp4"));
        Intent posting = Screens.nextStarted(5000);
        assertEquals(PostBlogActivity.class.getName(), posting.getComponent().getClassName());
        assertEquals("video", posting.getStringExtra("postType"));
        assertEquals("/sdcard/golfbrothers/video/r.mp4", posting.getStringExtra("videoPath"));

        main.findViewById(R.id.home_tab_timeline_edit_btn).performClick();
        Timeline.choose("选择本地视频");
        android.net.Uri longOne = Timeline.video("round.mp4", 640, 360);
        String path = Timeline.path(longOne);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(40000, 0));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(longOne));
        Intent edit = Screens.nextStarted(5000);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getStringExtra("videopath"));
    }
}
