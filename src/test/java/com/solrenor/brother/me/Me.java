package com.solrenor.brother.me;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solrenor.brother.match.UserInfoResponse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import start.Screens;
import start.SignIn;

/** What the Me tests do as a person would: sign up, open screens, find and tap texts, pick a photo. */
final class Me {

    static final String PW = "pw123456";
    private static int next = new Random().nextInt(900000);

    /** A 1x1 PNG, as the camera or the crop screen would write it. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwnnkGAAKbAZnxMlgqAAAAAElFTkSuQmCC");

    /** Registers a new user with this nickname and keeps its session, as the login screen does. */
    static UserInfoResponse newUser(String nickname) {
        String phone = String.format("137%08d", ++next);
        SignIn.register(phone, PW, nickname);
        return SignIn.signIn(phone, PW);
    }

    static Activity open(Class<? extends Activity> cls) {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The view showing exactly this text under root (every view up to root visible), or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view, or the row around it that takes the tap. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no \"" + text + "\" shown", v);
        tap(v);
    }

    /** Taps an item of the popup list the screen opened last. */
    static void tapPopup(String text) {
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    /** The showing dialog with this text, or null. */
    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * FileProvider keeps the folders it hands out in a static cache, made in the first test of
     * the JVM; each test has folders of its own.
     */
    static void freshFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Answers the camera or crop screen that the activity opened: a picture into its output. */
    static void answerWithPicture(Activity activity) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Into the file behind the content uri (a content stream cannot be closed on this JVM).
        Method strategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
        strategy.setAccessible(true);
        Object paths = strategy.invoke(null, activity, out.getAuthority());
        Method fileFor = paths.getClass().getMethod("getFileForUri", Uri.class);
        fileFor.setAccessible(true);
        Files.write(((File) fileFor.invoke(paths, out)).toPath(), PNG);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }
}
