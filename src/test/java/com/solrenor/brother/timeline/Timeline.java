package com.solrenor.brother.timeline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.*;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.model.Post;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.timeline.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What the timeline tests share: the stand-in, calls through the app's client, shown texts, the device's media. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public abstract class Timeline {

    /** How long to wait for the app (ms): long enough for a machine busy with other builds. */
    static final int WAIT = 30000;

    @Before
    public void startStandIn() { ApiStub.start(); }

    /** Lets the app's calls and image loads finish and reach the screen, so none spills into the next test. */
    @After
    public void settle() {
        okhttp3.OkHttpClient client = ReflectionHelpers.getStaticField(ApiClient.class, "client");
        ThreadPoolExecutor images = ReflectionHelpers.getStaticField(ImageLoader2.class, "executor");
        Screens.waitFor(() -> (client == null || client.dispatcher().runningCallsCount() == 0) && images.getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle(), WAIT);
    }

    /** Signs in (registering if new) the user of this phone number; returns the id. */
    static int as(String phone) { return SignIn.signIn(phone, "pw123456").id; }

    /** Sends a request as the signed-in user through the app's ApiClient; it must succeed. */
    static void call(ApiRequest req) { assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0); }

    static void like(String id) { LikePostRequest r = new LikePostRequest(); r.id = id; call(r); }

    static void comment(String id, String text) { AddCommentRequest r = new AddCommentRequest(); r.id = id; r.message = text; call(r); }

    static void follow(int uid) { FollowUserRequest r = new FollowUserRequest(); r.fuid = uid; call(r); }

    /** Publishes a post as the signed-in user; returns its id. */
    static String post(String content, String tags, String courseid) {
        PostAddRequest req = new PostAddRequest();
        req.content = content;
        req.tags = tags;
        req.courseid = courseid;
        Post p = (Post) SignIn.call(req, Post.class);
        assertTrue(p.error_code > 0);
        return p.id;
    }

    /** The shown TextViews under a view or screen whose text contains part, in layout order. */
    static List<TextView> texts(Object in, String part) {
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part) && root.isShown())
            found.add((TextView) root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            found.addAll(texts(((ViewGroup) root).getChildAt(i), part));
        return found;
    }

    static List<String> shown(Object in, String part) { return texts(in, part).stream().map(t -> t.getText().toString()).collect(Collectors.toList()); }

    static boolean shows(Object in, String part) { return !texts(in, part).isEmpty(); }

    /** Waits until text shows; the views showing it, those showing exactly it first. */
    static List<TextView> find(Object in, String text) {
        assertTrue("not shown: " + text, Screens.waitFor(() -> shows(in, text), WAIT));
        List<TextView> all = texts(in, text);
        all.sort(Comparator.comparing(t -> !t.getText().toString().equals(text)));
        return all;
    }

    static void tap(Object in, String text) { find(in, text).get(0).performClick(); }

    /** The list row showing text. */
    static View row(Object in, String text) {
        View v = find(in, text).get(0);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps an entry of the app's last menu. */
    static void choose(String entry) { tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry); }

    /** The next screen the app starts, which must be cls. */
    static Intent started(Class<? extends Activity> cls) {
        Intent it = Screens.nextStarted(WAIT);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    static Activity next(Class<? extends Activity> cls) { return Screens.open(started(cls)); }

    /** Finishes a screen as a tap in it does, and hands its result back to the screen that opened it. */
    static void returnTo(Activity opener, Activity opened) {
        assertTrue(Screens.waitFor(opened::isFinishing, WAIT));
        shadowOf(opener).receiveResult(shadowOf(opener).getNextStartedActivityForResult().intent,
                shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** A person takes longer to write a post than the app caches a feed page (PostsRequest.setSaveTime(1000)). */
    static void pause() {
        long end = System.currentTimeMillis() + 1100;
        Screens.waitFor(() -> System.currentTimeMillis() > end, 5000);
    }

    static FragmentActivity community() {
        FragmentActivity main = (FragmentActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), GolfActivity.class));
        main.findViewById(R.id.home_bottom_bar_tab_1).performClick();
        return main;
    }

    /** The view of the community tab's feed with this sort type, once it is there. */
    static View feed(FragmentActivity main, int sortType) {
        View[] found = new View[1];
        assertTrue(Screens.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>())
                    if (c instanceof TimelineFragment && ((TimelineFragment) c).sortType == sortType)
                        found[0] = c.getView();
            return found[0] != null;
        }, WAIT));
        return found[0];
    }

    /** What the system's picker hands back when the person picks this file. */
    static void pick(Activity opener, Uri file) {
        shadowOf(opener).receiveResult(shadowOf(opener).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Saves a file into the device's media store, as a camera app does, and returns its uri. */
    static Uri store(Uri collection, String name, byte[] content) throws IOException {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(collection, v);
        File f = new File(path(uri));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return uri;
    }

    static String path(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A PNG picture of w x h pixels in the device's gallery. */
    static Uri picture(String name, int w, int h) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        return store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, png.toByteArray());
    }

    /** An MP4 file whose video track header (tkhd) says w x h, in the device's videos. */
    static Uri video(String name, int w, int h) throws IOException {
        ByteBuffer mp4 = ByteBuffer.allocate(124).putInt(16).put("ftypisom".getBytes()).putInt(0).putInt(108).put("moov".getBytes())
                .putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).putInt(0).position(116).putInt(w << 16).putInt(h << 16);
        return store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, mp4.array());
    }
}
