package com.solrenor.brother.media;

import static com.solrenor.brother.media.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.imagewatch.ImageViewPager;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.ui.imagewatch.MyImageView;
import com.solrenor.brother.ui.team.CreateTeamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import start.Screens;
import stubs.ApiStub;

/** The picture viewer as chat and posts open it; the photo picker (avatar and crop: ProfileTest tests them). */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    private static final String STATIC = "https://apis.service.example/static/";
    private static final File PHOTO = new File("stubs/data/static/photo_p960.png");

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
    }

    /** The current page's picture once loaded and fitted (the viewer fits it while the screen is drawn). */
    private static MyImageView shown(Activity viewer, int width) {
        ImageViewPager pager = viewer.findViewById(R.id.image_watch_viewpager);
        Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        MyImageView[] page = new MyImageView[1];
        assertTrue(Screens.waitFor(() -> {
            viewer.getWindow().getDecorView().draw(new Canvas(screen));
            page[0] = pager.getCurrentChildView().findViewById(R.id.picture_view_item_image);
            return page[0].getImageWidth() == width && page[0].getMiniZoom() > 0;
        }, 10000));
        return page[0];
    }

    /** Finger events on the pager at these fractions of its width, 50 ms apart. */
    private static void fingers(Activity viewer, int[] actions, float... x) {
        ImageViewPager pager = viewer.findViewById(R.id.image_watch_viewpager);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < x.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], pager.getWidth() * x[i], 200, 0));
        }
    }

    private static final int D = MotionEvent.ACTION_DOWN, M = MotionEvent.ACTION_MOVE, U = MotionEvent.ACTION_UP;

    @Test
    public void aChatPictureOpensFullSizeZoomsAndCloses() {
        String note = STATIC + "photo_p320.png";
        Activity viewer = Screens.open(intent(ImageWatchActivity.class).putExtra("smalliamgepath", note)
                .putExtra("imagepath", note.replace("p320", "p960")).putExtra("sourcerects", new ArrayList<>(Arrays.asList(new Rect(10, 100, 110, 175)))));
        MyImageView picture = shown(viewer, 96);
        fingers(viewer, new int[] {D, U, D, U}, .5f, .5f, .5f, .5f);
        assertEquals(2f, picture.getScaleRate(), 0.01f);
        viewer.onBackPressed();
        assertTrue(Screens.waitFor(viewer::isFinishing, 5000));
    }

    @Test
    public void aPostsPicturesSwipeOnFromTheOneTapped() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(STATIC + "photo_p960.png", STATIC + "photo_p320.png", STATIC + "welcome_ad.png"));
        ArrayList<Rect> cells = new ArrayList<>(Collections.nCopies(3, new Rect(0, 200, 95, 295)));
        Activity viewer = Screens.open(intent(ImageWatchActivity.class).putExtra("smalliamgepaths", urls)
                .putExtra("imagepaths", urls).putExtra("index", 1).putExtra("sourcerects", cells));
        shown(viewer, 32);
        fingers(viewer, new int[] {D, M, M, M, M, U}, .9f, .8f, .6f, .4f, .2f, .1f);
        assertEquals(2, ((ImageViewPager) viewer.findViewById(R.id.image_watch_viewpager)).getCurrentItem());
        shown(viewer, 48);
        LinearLayout dots = viewer.findViewById(R.id.image_watch_pageIndexControl);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.android_page_point_select, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
    }

    /** Chooses in this item's picture menu; answers what the app then asks for. */
    private static Intent choose(Activity a, int item, String choice) {
        a.findViewById(item).performClick();
        tapPopup(choice);
        return Screens.nextStarted(5000);
    }

    @Test
    public void aTeamCoverTakenWithTheCameraShows() throws Exception {
        Activity create = Screens.open(intent(CreateTeamActivity.class));
        Intent camera = choose(create, R.id.create_team_cover, "用手机拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream photo = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(PHOTO.toPath(), photo);
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView cover = create.findViewById(R.id.create_team_cover_img);
        assertEquals(96, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aPictureGoneFromTheGalleryIsNotTaken() throws Exception {
        Activity create = Screens.open(intent(CreateTeamActivity.class));
        Intent pick = choose(create, R.id.create_team_cover, "从相册选择");
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone.png", null)));
        assertEquals("获取图片或视频失败，请重试.", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(500));
    }
}
