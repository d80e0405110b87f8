package com.solrenor.brother.media;

import static com.solrenor.brother.media.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.imagewatch.ImageViewPager;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.ui.imagewatch.MyImageView;
import com.solrenor.brother.ui.me.PersonalInfoActivity;
import com.solrenor.brother.ui.team.CreateTeamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** Job 4: the picture viewer opened from chat and posts; job 6: pictures picked, taken and cropped. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private static final String STATIC = "https://apis.service.example/static/";
    private static final File PHOTO = new File("stubs/data/static/photo_p960.png");

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
    }

    private static MyImageView page(ImageViewPager pager) {
        return pager.getCurrentChildView().findViewById(R.id.picture_view_item_image);
    }

    /** Draws the screen, as the display would, until the shown picture has its size. */
    private static MyImageView shown(Activity viewer, ImageViewPager pager, int width) {
        Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        assertTrue(Screens.waitFor(() -> {
            viewer.getWindow().getDecorView().draw(new Canvas(screen));
            return page(pager).getImageWidth() == width && page(pager).getMiniZoom() > 0;
        }, 10000));
        return page(pager);
    }

    private static void touch(View v, long time, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void aChatPictureOpensFullSizeZoomsAndCloses() {
        String note = STATIC + "photo_p320.png";
        ArrayList<Rect> from = new ArrayList<>(Arrays.asList(new Rect(10, 100, 110, 175)));
        Activity viewer = Screens.open(intent(ImageWatchActivity.class).putExtra("smalliamgepath", note)
                .putExtra("imagepath", note.replace("p320", "p960")).putExtra("sourcerects", from));
        ImageViewPager pager = viewer.findViewById(R.id.image_watch_viewpager);
        MyImageView image = shown(viewer, pager, 96);
        float x = pager.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, x);
        touch(pager, t + 50, MotionEvent.ACTION_UP, x);
        touch(pager, t + 150, MotionEvent.ACTION_DOWN, x);
        touch(pager, t + 200, MotionEvent.ACTION_UP, x);
        assertEquals(2f, image.getScaleRate(), 0.01f);

        t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, x);
        touch(pager, t + 50, MotionEvent.ACTION_UP, x);
        touch(pager, t + 150, MotionEvent.ACTION_DOWN, x);
        touch(pager, t + 200, MotionEvent.ACTION_UP, x);
        assertEquals(1f, image.getScaleRate(), 0.01f);
        viewer.onBackPressed();
        assertTrue(Screens.waitFor(viewer::isFinishing, 5000));
    }

    @Test
    public void aPostsPicturesSwipeFromTheOneTapped() {
        List<String> urls = Arrays.asList(STATIC + "photo_p960.png", STATIC + "photo_p320.png", STATIC + "welcome_ad.png");
        ArrayList<Rect> cells = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            cells.add(new Rect(i * 100, 200, i * 100 + 95, 295));
        }
        Activity viewer = Screens.open(intent(ImageWatchActivity.class).putExtra("smalliamgepaths", new ArrayList<>(urls))
                .putExtra("imagepaths", new ArrayList<>(urls)).putExtra("index", 1).putExtra("sourcerects", cells));
        ImageViewPager pager = viewer.findViewById(R.id.image_watch_viewpager);
        LinearLayout dots = viewer.findViewById(R.id.image_watch_pageIndexControl);
        assertEquals(3, dots.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        shown(viewer, pager, 32);

        float w = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, w * 0.9f);
        for (int i = 1; i <= 8; i++) {
            touch(pager, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f));
        }
        touch(pager, t + 90, MotionEvent.ACTION_UP, w * 0.1f);
        assertEquals(2, pager.getCurrentItem());
        shown(viewer, pager, 48);
        assertEquals(R.drawable.android_page_point_select, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.android_page_point_normal, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTeamCoverTakenWithTheCameraShows() throws Exception {
        Activity create = Screens.open(intent(CreateTeamActivity.class));
        create.findViewById(R.id.create_team_cover).performClick();
        tapPopup("用手机拍照");
        Intent camera = Screens.nextStarted(5000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream photo = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(PHOTO.toPath(), photo);
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView cover = create.findViewById(R.id.create_team_cover_img);
        assertEquals(96, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedThenUploaded() throws Exception {
        SignIn.signIn("13919000012", "pw123456");
        Activity info = Screens.open(intent(PersonalInfoActivity.class));
        assertTrue(Screens.waitFor(() -> ((android.widget.TextView) info.findViewById(R.id.nickname_content)).length() > 0, 10000));
        info.findViewById(R.id.cover).performClick();
        tapPopup("从相册选择");
        Intent pick = Screens.nextStarted(5000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "me.png", PHOTO)));

        Intent crop = Screens.nextStarted(5000);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(800, crop.getIntExtra("outputX", 0));
        Bitmap picked;
        try (InputStream in = app().getContentResolver().openInputStream(crop.getData())) {
            picked = BitmapFactory.decodeStream(in);
        }
        Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(picked, 12, 0, 72, 72), 800, 800, true);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = app().getContentResolver().openOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        int before = ApiStub.log().size();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> ApiStub.log().subList(before, ApiStub.log().size()).stream().anyMatch(l -> l.contains(" user/avatar/ ")), 10000));
    }

    @Test
    public void aPictureGoneFromTheGalleryIsNotTaken() throws Exception {
        Activity create = Screens.open(intent(CreateTeamActivity.class));
        create.findViewById(R.id.create_team_cover).performClick();
        tapPopup("从相册选择");
        Intent pick = Screens.nextStarted(5000);
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone.png", null)));
        assertEquals("获取图片或视频失败，请重试.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Screens.nextStarted(500));
    }
}
