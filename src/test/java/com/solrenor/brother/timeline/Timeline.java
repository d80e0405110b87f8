package com.solrenor.brother.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.HomeTimelineFragment;
import com.solrenor.brother.match.PagedPostResult;
import com.solrenor.brother.model.Post;
import com.solrenor.brother.request.PostAddRequest;
import com.solrenor.brother.request.PostsRequest;
import com.solrenor.brother.ui.timeline.TimelineFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import start.Screens;
import start.SignIn;

/** What the timeline tests share: posting through the app's own client, finding shown texts, menus. */
class Timeline {

    /** Publishes a post as the signed-in user through the app's ApiClient; returns its id. */
    static String post(String content, String tags, String courseid) {
        PostAddRequest req = new PostAddRequest();
        req.content = content;
        req.tags = tags;
        req.courseid = courseid;
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
        PostsRequest list = new PostsRequest();
        list.stype = 2;
        list.idx = 1;
        list.size = 1;
        Post p = ((PagedPostResult) SignIn.call(list, PagedPostResult.class)).vs.get(0);
        assertEquals(content, p.content);
        return p.id;
    }

    /** The shown TextViews under root whose text contains part, in layout order. */
    static List<TextView> texts(View root, String part) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part) && root.isShown()) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), part));
            }
        }
        return found;
    }

    /** The texts under root that contain part, in the order shown. */
    static List<String> shown(View root, String part) {
        List<String> list = new ArrayList<>();
        texts(root, part).forEach(t -> list.add(t.getText().toString()));
        return list;
    }

    static List<String> shown(Activity a, String part) {
        return shown(a.getWindow().getDecorView(), part);
    }

    static boolean shows(View root, String part) {
        return !texts(root, part).isEmpty();
    }

    static boolean shows(Activity a, String part) {
        return shows(a.getWindow().getDecorView(), part);
    }

    /** Waits until root shows text, then taps the first view showing exactly it (or containing it). */
    static void tap(View root, String text) {
        assertTrue("not shown: " + text, Screens.waitFor(() -> shows(root, text), 10000));
        List<TextView> all = texts(root, text);
        all.stream().filter(t -> t.getText().toString().equals(text)).findFirst().orElse(all.get(0)).performClick();
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The list row (a child of the RecyclerView) that shows text. */
    static View row(View root, String text) {
        assertTrue("not shown: " + text, Screens.waitFor(() -> shows(root, text), 10000));
        View v = texts(root, text).get(0);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the entry of the popup menu the app opened last. */
    static void choose(String entry) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu", menu);
        tap(menu.getContentView(), entry);
    }

    /** Opens the next screen the app starts, which must be cls. */
    static Activity next(Class<? extends Activity> cls) {
        Intent it = Screens.nextStarted(10000);
        assertNotNull("nothing started", it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Screens.open(it);
    }

    /** The community tab's feed with this sort type, once it is there. */
    static View feed(FragmentActivity main, int sortType) {
        TimelineFragment[] found = new TimelineFragment[1];
        assertTrue(Screens.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    if (c instanceof TimelineFragment && ((TimelineFragment) c).sortType == sortType) {
                        found[0] = (TimelineFragment) c;
                    }
                }
            }
            return found[0] != null && found[0].getView() != null;
        }, 10000));
        return found[0].getView();
    }

    /** Lets the app's calls and image loads under way finish and reach the screen, so none spills into the next test. */
    static void settle() {
        okhttp3.OkHttpClient client = ReflectionHelpers.getStaticField(ApiClient.class, "client");
        ThreadPoolExecutor images = ReflectionHelpers.getStaticField(ImageLoader2.class, "executor");
        Screens.waitFor(() -> (client == null || client.dispatcher().runningCallsCount() == 0) && images.getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle(), 10000);
    }

    /** A person takes longer to write a post than the app keeps a feed page (PostsRequest.setSaveTime(1000)). */
    static void pause() {
        long end = System.currentTimeMillis() + 1100;
        Screens.waitFor(() -> System.currentTimeMillis() > end, 5000);
    }

    /** The main screen on its community tab (tab 1). */
    static FragmentActivity community() {
        FragmentActivity main = (FragmentActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), GolfActivity.class));
        main.findViewById(R.id.home_bottom_bar_tab_1).performClick();
        return main;
    }

    /** Taps the community tab's page title of this index. */
    static void page(FragmentActivity main, int index) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTimelineFragment) {
                ((ViewGroup) f.getView().findViewById(R.id.tabwidget_tabs_layout)).getChildAt(index).performClick();
            }
        }
    }

    /** Saves a file into the device's media store, as a camera app does, and returns its uri. */
    static Uri store(Uri collection, String name, String mime, byte[] content) throws IOException {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, v);
        File f = new File(path(uri));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return uri;
    }

    /** Where the media store keeps the file of uri. */
    static String path(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** A real PNG picture of w x h pixels in the device's gallery. */
    static Uri picture(String name, int w, int h) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        return store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/png", png.toByteArray());
    }

    /** An MP4 file whose video track header says w x h, in the device's videos. */
    static Uri video(String name, int w, int h) throws IOException {
        ByteBuffer tkhd = ByteBuffer.allocate(92).putInt(92).put("tkhd".getBytes()).putInt(0);
        tkhd.position(84);
        tkhd.putInt(w << 16).putInt(h << 16);
        ByteBuffer mp4 = ByteBuffer.allocate(124).putInt(16).put("ftypisom".getBytes()).putInt(0)
                .putInt(108).put("moov".getBytes()).putInt(100).put("trak".getBytes()).put(tkhd.array());
        return store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", mp4.array());
    }
}
