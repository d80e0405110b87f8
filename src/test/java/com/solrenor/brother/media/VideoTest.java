package com.solrenor.brother.media;

import static com.solrenor.brother.media.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.ui.smallvideo.VideoEditActivity;
import com.solrenor.brother.ui.smallvideo.VideoPublishActivity;
import com.solrenor.brother.video.VideoIds;
import com.solrenor.brother.video.VideoPlayerActivity;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.widget.RoundProgressView;
import com.solrenor.brother.video.widget.ThumbnailView;
import com.solrenor.brother.video.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import start.Screens;
import stubs.ApiStub;

/**
 * Record (cameraview on Robolectric's camera, recorder and surface shadows), trim and
 * publish a video for the video card; play one from a post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Encoder.class)
public class VideoTest {

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
        camera();
        decoder();
    }

    private static void upload(Activity card, String how) {
        card.findViewById(R.id.rightbutton).performClick();
        tapPopup(how);
    }

    /** The recorder from the card's upload menu, its button held until the camera records. */
    private static Activity record(Activity card) {
        upload(card, "拍摄视频");
        Activity recorder = Screens.open(next(VideoRecorderActivity.class));
        CameraView camera = recorder.findViewById(R.id.camera_view);
        assertTrue(Screens.waitFor(camera::isOpened, 10000));
        showSurface(camera);
        boolean[] started = new boolean[1];
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onVideoRecordingStart() {
                started[0] = true;
            }
        });
        touch(recorder, recorder.findViewById(R.id.record_button), MotionEvent.ACTION_DOWN);
        assertTrue(Screens.waitFor(() -> started[0], 10000));
        return recorder;
    }

    @Test
    public void aRecordedVideoGoesToPublishing() throws Exception {
        Activity card = videoCard("13919000001");
        Activity recorder = record(card);
        long from = System.currentTimeMillis();
        Screens.waitFor(() -> System.currentTimeMillis() - from > 3300, 5000);
        TextView button = recorder.findViewById(R.id.record_button);
        touch(recorder, button, MotionEvent.ACTION_UP);
        assertTrue(Screens.waitFor(() -> "发送".contentEquals(button.getText()), 10000));
        touch(recorder, button, MotionEvent.ACTION_DOWN);
        touch(recorder, button, MotionEvent.ACTION_UP);
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        String path = result.getStringExtra("result");
        assertArrayEquals(bytes(CLIP), bytes(new File(path)));
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        publishes(next(VideoPublishActivity.class), path);
    }

    @Test
    public void aRecordingUnderThreeSecondsIsDiscarded() {
        Activity recorder = record(videoCard("13919000002"));
        TextView button = recorder.findViewById(R.id.record_button);
        touch(recorder, button, MotionEvent.ACTION_UP);
        assertEquals("录制时间不能少于3秒", ShadowToast.getTextOfLatestToast());
        assertEquals("按住可拍摄视频", ((TextView) recorder.findViewById(R.id.hint_text)).getText().toString());
        touch(recorder, button, MotionEvent.ACTION_DOWN);
        touch(recorder, button, MotionEvent.ACTION_UP);
        assertFalse(recorder.isFinishing());
    }

    @Test
    public void aLongVideoFromTheGalleryIsTrimmedThenPublished() throws Exception {
        Activity card = videoCard("13919000003");
        upload(card, "从手机相册选择视频");
        Intent pick = Screens.nextStarted(5000);
        assertEquals("video/*", pick.getType());
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "swing.mp4", CLIP)));
        Intent edit = next(VideoEditActivity.class);
        frames(edit.getStringExtra("videopath"));
        Activity editor = Screens.open(edit);
        LinearLayout thumbnails = editor.findViewById(R.id.thumbnail_layout);
        assertTrue(Screens.waitFor(() -> thumbnails.getChildCount() == 10, 10000));

        editor.findViewById(R.id.confirm_btn).performClick(); // all 40 s
        assertEquals("视频时长不能超过30秒", ShadowToast.getTextOfLatestToast());
        ThumbnailView border = editor.findViewById(R.id.thumbnail_view);
        float w = border.getWidth();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            border.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? w : w / 2, 10, 0));
        }
        assertEquals("00:20", ((TextView) editor.findViewById(R.id.duration_text)).getText().toString());

        editor.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Screens.waitFor(editor::isFinishing, 10000));
        Intent result = shadowOf(editor).getResultIntent();
        String trimmed = result.getStringExtra("result");
        assertTrue(new File(trimmed).length() > 0);
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, result);
        publishes(next(VideoPublishActivity.class), trimmed);
    }

    @Test
    public void aPostsVideoIsDownloadedThenPlayed() throws Exception {
        Activity player = Screens.open(intent(VideoPlayerActivity.class)
                .putExtra("videoPath", MediaUtils.getVideoDir(app()) + ImageLoader2.md5(CLIP_URL))
                .putExtra("videonetpath", CLIP_URL).putExtra("videoimagepath", ""));
        RoundProgressView progress = player.findViewById(VideoIds.progressView);
        VideoView video = player.findViewById(VideoIds.videoView);
        assertTrue(Screens.waitFor(() -> shadowOf(video).getVideoPath() != null, 10000));
        assertEquals(100, progress.getProgress());
        assertArrayEquals(bytes(CLIP), bytes(new File(shadowOf(video).getVideoPath())));
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        video.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(VideoIds.playIcon).getVisibility());
    }

    @Test
    public void aVideoTheServerLacksOrAPlayerLeftWhileDownloadingPlaysNothing() {
        Activity missing = Screens.open(intent(VideoPlayerActivity.class)
                .putExtra("videonetpath", CLIP_URL.replace("clip", "gone")).putExtra("videoimagepath", ""));
        assertTrue(Screens.waitFor(missing::isFinishing, 10000));
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(0));

        ActivityController<VideoPlayerActivity> left = Robolectric.buildActivity(VideoPlayerActivity.class,
                intent(VideoPlayerActivity.class).putExtra("videonetpath", CLIP_URL).putExtra("videoimagepath", "")).setup();
        VideoView video = left.get().findViewById(VideoIds.videoView);
        left.pause().stop().destroy();
        // Downloads run one after another, so this one runs once the player's has ended.
        boolean[] downloaded = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                downloaded[0] = true;
                return null;
            }
        }.execute();
        assertTrue(Screens.waitFor(() -> downloaded[0], 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(video).getVideoPath());
        assertNull(Screens.nextStarted(0));
    }
}
