package com.solrenor.brother.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.*;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.ui.smallvideo.PersonalVideoActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import start.Screens;
import start.SignIn;

/** The phone's media hardware on Robolectric's shadows, and steps on the media screens. */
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

    /** Permissions granted; FileProvider's static cache of folders (it outlives each test's folders) cleared. */
    static void phone() {
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** A back camera (Camera1) that records 640x480 MP4. */
    static void camera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        int q = CamcorderProfile.QUALITY_480P;
        ShadowCamcorderProfile.addProfile(0, q, ShadowCamcorderProfile.createProfile(30, q, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** The display hands the camera preview its surface. */
    static void showSurface(View cameraView) {
        View v = cameraView;
        while (!(v instanceof SurfaceView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, v.getWidth(), v.getHeight());
        }
    }

    /** The encoder: Robolectric's MediaRecorder writes nothing; this one leaves CLIP at the output path. */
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

    /** The decoder: an MP4 file plays for the length in its mvhd box (version 0), with CLIP's 64x48 picture. */
    static void decoder() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File((String) ReflectionHelpers.getField(source, "dataSource")).toPath()));
                int at = new String(b.array(), StandardCharsets.ISO_8859_1).indexOf("mvhd");
                return at < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) (b.getInt(at + 20) * 1000L / b.getInt(at + 16)), 0);
            } catch (IOException e) {
                return null;
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 64);
            ReflectionHelpers.setField(shadow, "videoHeight", 48);
        });
    }

    /** The retriever finds a frame at every second of a video file, as in CLIP. */
    static void frames(String path) {
        int px = com.blankj.utilcode.util.SizeUtils.dp2px(50);
        for (int s = 0; s <= 40; s++) {
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), s * 1000000L, px, px,
                    android.graphics.Bitmap.createBitmap(px, px, android.graphics.Bitmap.Config.ARGB_8888));
        }
    }

    /** A gallery entry (its file missing when content is null); answers the uri a gallery app hands back. */
    static Uri gallery(Uri table, String name, File content) throws IOException {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app().getContentResolver().insert(table, v);
        File f = new File(path(uri));
        f.getParentFile().mkdirs();
        if (content != null) {
            Files.copy(content.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return uri;
    }

    static void touch(Activity a, View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    static void tapPopup(String text) {
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
    }

    /** The first of this class among the activities started next; null once none starts for ms. */
    static Intent started(Class<?> cls, long ms) {
        for (Intent i = Screens.nextStarted(ms); i != null; i = Screens.nextStarted(ms)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    static Intent next(Class<?> cls) {
        Intent i = started(cls, 10000);
        assertNotNull(cls.getName(), i);
        return i;
    }

    /** Me → personal info → "视频名片". */
    static Activity videoCard(String phone) {
        SignIn.signIn(phone, "pw123456");
        Activity info = Screens.open(intent(PersonalInfoActivity.class));
        TextView nickname = info.findViewById(R.id.nickname_content);
        assertTrue(Screens.waitFor(() -> nickname.length() > 0, 10000));
        info.findViewById(R.id.video_card).performClick();
        return Screens.open(next(PersonalVideoActivity.class));
    }

    static void publishes(Intent publish, String path) {
        android.widget.VideoView preview = Screens.open(publish).findViewById(R.id.video_view);
        assertEquals(path, shadowOf(preview).getVideoPath());
        shadowOf(preview).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(preview).getCurrentVideoState());
    }

    static String path(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static byte[] bytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
