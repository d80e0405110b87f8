package com.solrenor.brother.media;

import static com.solrenor.brother.media.Device.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.ui.smallvideo.PersonalVideoActivity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** Jobs 2 and 3: trim and publish a video for the video card; play one from a post. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
        decoder();
    }

    @Test
    public void aLongVideoFromTheGalleryIsTrimmedThenPublished() throws Exception {
        Activity card = videoCard("13919000003");
        card.findViewById(R.id.rightbutton).performClick();
        tapPopup("从手机相册选择视频");
        Intent pick = Screens.nextStarted(5000);
        assertEquals("video/*", pick.getType());
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "swing.mp4", CLIP)));
        Intent edit = next(VideoEditActivity.class);
        frames(edit.getStringExtra("videopath"));
        Activity editor = Screens.open(edit);
        LinearLayout thumbnails = editor.findViewById(R.id.thumbnail_layout);
        assertTrue(Screens.waitFor(() -> thumbnails.getChildCount() == 10, 10000));

        ThumbnailView border = editor.findViewById(R.id.thumbnail_view);
        float w = border.getWidth();
        long t = SystemClock.uptimeMillis();
        border.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w, 10, 0));
        border.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w / 2, 10, 0));
        border.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w / 2, 10, 0));
        assertEquals("00:20", ((TextView) editor.findViewById(R.id.duration_text)).getText().toString());
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) editor.findViewById(R.id.video_view)).getCurrentVideoState());

        editor.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Screens.waitFor(editor::isFinishing, 10000));
        Intent result = shadowOf(editor).getResultIntent();
        String trimmed = result.getStringExtra("result");
        assertTrue(new File(trimmed).length() > 0);
        shadowOf(card).receiveResult(edit, Activity.RESULT_OK, result);
        publishes(Screens.nextStarted(5000), trimmed);
    }

    @Test
    public void moreThanThirtySecondsIsNotAccepted() throws Exception {
        File video = new File(app().getExternalFilesDir(null), "long.mp4");
        java.nio.file.Files.copy(CLIP.toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Activity editor = Screens.open(intent(VideoEditActivity.class).putExtra("videopath", video.getPath()));
        editor.findViewById(R.id.confirm_btn).performClick();
        assertEquals("视频时长不能超过30秒", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aPostsVideoIsDownloadedThenPlayed() throws Exception {
        Activity player = Screens.open(intent(VideoPlayerActivity.class)
                .putExtra("videoPath", MediaUtils.getVideoDir(app()) + ImageLoader2.md5(CLIP_URL))
                .putExtra("videonetpath", CLIP_URL).putExtra("videoimagepath", ""));
        RoundProgressView progress = player.findViewById(VideoIds.progressView);
        assertEquals(View.VISIBLE, progress.getVisibility());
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
    public void aVideoWithNoSourceIsNotPlayed() {
        Activity player = Screens.open(intent(VideoPlayerActivity.class).putExtra("videoPath", "/nowhere.mp4"));
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
