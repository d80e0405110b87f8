package com.solrenor.brother.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.ui.smallvideo.PersonalVideoActivity;
import com.solrenor.brother.video.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import start.Screens;
import start.SignIn;

/**
 * The phone's media hardware on Robolectric's shadows (camera, recorder, decoder, gallery, screen
 * surface), and the steps a person takes on the media screens.
 */
final class Device {

    /** A 40 s, 64x48 MP4 that the stand-in serves from stubs/data/static/. */
    static final File CLIP = new File("stubs/data/static/clip.mp4");
    static final String CLIP_URL = "https://apis.service.example/static/clip.mp4";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(app(), cls);
    }

    /**
     * A fresh phone for each test: the app's permissions granted, and FileProvider's static cache of
     * folders (kept across tests in one JVM, while each test has its own folders) cleared.
     */
    static void phone() {
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A back camera (Camera1) that records 640x480 MP4. */
    static void camera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        for (int q : new int[] {CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P}) {
            ShadowCamcorderProfile.addProfile(0, q, ShadowCamcorderProfile.createProfile(30, q, MediaRecorder.OutputFormat.MPEG_4,
                    MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    /** The screen hands the camera preview its surface. */
    static void showSurface(View cameraView) {
        SurfaceView view = find(cameraView, SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    /** The recorder's encoder: Robolectric's MediaRecorder writes nothing, this one leaves CLIP at the output path. */
    @Implements(MediaRecorder.class)
    public static class Encoder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.copy(CLIP.toPath(), new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The decoder: an MP4 file plays for the length in its mvhd box, with CLIP's 64x48 picture. */
    static void decoder() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int ms = durationMs(new File((String) ReflectionHelpers.getField(source, "dataSource")));
            return ms > 0 ? new ShadowMediaPlayer.MediaInfo(ms, 0) : null;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 64);
            ReflectionHelpers.setField(shadow, "videoHeight", 48);
        });
    }

    static int durationMs(File f) {
        try {
            byte[] b = Files.readAllBytes(f.toPath());
            int at = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            if (at < 0 || b[at + 4] != 0) {
                return -1;
            }
            ByteBuffer box = ByteBuffer.wrap(b, at + 16, 8);
            int scale = box.getInt();
            return (int) (box.getInt() * 1000L / scale);
        } catch (IOException e) {
            return -1;
        }
    }

    /** The retriever finds a frame at every second of a video file, as in CLIP. */
    static void frames(String path) {
        int px = com.blankj.utilcode.util.SizeUtils.dp2px(50);
        for (int s = 0; s <= 40; s++) {
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), s * 1000000L, px, px,
                    android.graphics.Bitmap.createBitmap(px, px, android.graphics.Bitmap.Config.ARGB_8888));
        }
    }

    /** A file put in the phone's gallery (none when content is null); answers the uri that a gallery app hands back. */
    static Uri gallery(Uri table, String name, File content) throws IOException {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app().getContentResolver().insert(table, v);
        try (Cursor c = app().getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            f.getParentFile().mkdirs();
            if (content != null) {
                Files.copy(content.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return uri;
    }

    /** A finger down or up at the middle of a view. */
    static void touch(Activity a, View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    static void tapPopup(String text) {
        View row = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        assertNotNull(text, row);
        row.performClick();
    }

    static Intent next(Class<?> cls) {
        Intent i = Screens.nextStarted(10000);
        assertNotNull("nothing started", i);
        assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(cls.getName()));
        return i;
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Me → personal info → "视频名片". */
    static Activity videoCard(String phone) {
        SignIn.signIn(phone, "pw123456");
        Activity info = Screens.open(intent(PersonalInfoActivity.class));
        TextView nickname = info.findViewById(R.id.nickname_content);
        assertTrue(Screens.waitFor(() -> nickname.getText().length() > 0, 10000));
        info.findViewById(R.id.video_card).performClick();
        return Screens.open(next(PersonalVideoActivity.class));
    }

    /** The publish screen opened with this video, playing it once the player is prepared. */
    static void publishes(Intent publish, String path) {
        VideoView preview = Screens.open(publish).findViewById(R.id.video_view);
        assertEquals(path, shadowOf(preview).getVideoPath());
        shadowOf(preview).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(preview).getCurrentVideoState());
    }

    static byte[] bytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
