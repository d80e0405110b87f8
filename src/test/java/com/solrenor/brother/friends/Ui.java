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

import com.solrenor.brother.api.*;
import com.solrenor.brother.request.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.*;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What the friends tests share: users, opening screens, finding what they show. */
class Ui {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static int user(String phone, String nickname) {
        ApiStub.start();
        return SignIn.register(phone, "pw123456", nickname).id;
    }

    static int as(String phone) {
        return SignIn.signIn(phone, "pw123456").id;
    }

    /** The phone's address book (a device): two names and numbers. */
    static void contactsOnThePhone() {
        RoboCursor book = new RoboCursor();
        book.setColumnNames(List.of("display_name", "data1"));
        book.setResults(new Object[][] {{"若伊", "137 4000 0004"}, {"欧力", "13740000099"}});
        shadowOf(app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Signs in as phone and follows the users ids. */
    static void follow(String phone, int... ids) {
        as(phone);
        for (int id : ids) {
            FollowUserRequest follow = new FollowUserRequest();
            follow.fuid = id;
            SignIn.call(follow, BaseResponse.class);
        }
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
        Intent started = Screens.nextStarted(10000);
        assertTrue("nothing started", started != null);
        return Screens.open(started);
    }

    static void closes(Activity screen) {
        assertTrue("still open: " + screen, Screens.waitFor(screen::isFinishing, 10000));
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
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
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
        assertTrue("not shown: " + text, Screens.waitFor(() -> (found[0] = find(root, text)) != null, 15000));
        return found[0];
    }

    /** The list row that holds view (the clickable item, or the list's direct child). */
    static View row(View view) {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the view showing text in the dialog on top. */
    static void inDialog(String text) {
        View[] found = new View[1];
        assertTrue("no dialog with: " + text, Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null, 15000));
        found[0].performClick();
    }

    static void toast(String text) {
        assertTrue("no toast: " + text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
    }
}
