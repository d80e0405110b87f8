package com.solrenor.brother.friends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.FollowUserRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.*;
import java.util.function.BooleanSupplier;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What the friends tests share: users, opening screens, finding what they show. */
class Ui {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static final Map<Integer, String> PHONES = new HashMap<>();

    static int user(String phone, String nickname) {
        ApiStub.start();
        int id = SignIn.register(phone, "pw123456", nickname).id;
        PHONES.put(id, phone);
        return id;
    }

    /** A new user, signed in. */
    static int me(String phone, String nickname) {
        user(phone, nickname);
        return as(phone);
    }

    static int as(String phone) {
        return SignIn.signIn(phone, "pw123456").id;
    }

    /** Makes me and the others follow each other; ends signed in as me. */
    static void friends(int me, int... others) {
        for (int other : others) {
            follow(other, me);
        }
        follow(me, others);
    }

    private static void follow(int me, int... ids) {
        as(PHONES.get(me));
        for (int id : ids) {
            FollowUserRequest follow = new FollowUserRequest();
            follow.fuid = id;
            SignIn.call(follow, BaseResponse.class);
        }
    }

    /** The phone's address book (a device): two names and numbers. */
    static void contactsOnThePhone() {
        RoboCursor book = new RoboCursor();
        book.setColumnNames(List.of("display_name", "data1"));
        book.setResults(new Object[][] {{"若伊", "166 1504 0004"}, {"欧力", "16615040099"}});
        shadowOf(app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Opens a screen with extras given as name, value pairs. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(app(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
            }
        }
        return screen.cast(Screens.open(intent));
    }

    /** Opens the screen the app started last. */
    static Activity next() {
        return Screens.open(Screens.nextStarted(10000));
    }

    static void until(String what, BooleanSupplier condition) {
        assertTrue(what, Screens.waitFor(condition, 15000));
    }

    static void closes(Activity screen) {
        until("still open: " + screen, screen::isFinishing);
    }

    /** Hands the result of a finished screen back to the one that started it, as Android does. */
    static void back(Activity done, Activity to) {
        closes(done);
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The shown view whose text is exactly text (lists are laid out first), or null. */
    static View find(View view, String text) {
        if (view instanceof ListView) {
            int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
            view.measure(size, size);
            view.layout(0, 0, 1080, 1080);
        }
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen shows text, and gives that view. */
    static View shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    static View shows(View root, String text) {
        View[] found = new View[1];
        until("not shown: " + text, () -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /** The list row that holds view (the clickable item, or the list's direct child). */
    static View row(View view) {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps what shows text: the row or item around it that takes clicks. */
    static void tap(Activity screen, String text) {
        row(shows(screen, text)).performClick();
    }

    /** Clicks the view showing text in the dialog on top. */
    static void inDialog(String text) {
        View[] found = new View[1];
        until("no dialog with: " + text, () -> ShadowDialog.getLatestDialog() != null
                && (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null);
        found[0].performClick();
    }

    static void toast(String text) {
        until("no toast: " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset(); // the next toast of the same text is waited for afresh
    }
}
