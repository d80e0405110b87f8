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

import com.otaliastudios.cameraview.CameraListener;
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

/**
 * Job 1: record a video for the video card through cameraview, on Robolectric's camera, recorder
 * and surface shadows (Device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Encoder.class)
public class RecorderTest {

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
        camera();
        decoder();
    }

    /** Opens the recorder from the video card's upload menu and holds the record button until the camera records. */
    private static Activity record(Activity card) {
        card.findViewById(R.id.rightbutton).performClick();
        tapPopup("拍摄视频");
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
}
