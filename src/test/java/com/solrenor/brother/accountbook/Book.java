package com.solrenor.brother.accountbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.request.CreateGameRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What a person does on the account book's screens, and the games they played before. */
final class Book {

    /** Registers the players (phone and nickname pairs) and signs in as the first; their ids. */
    static int[] players(String... phoneNick) {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int[] ids = new int[phoneNick.length / 2];
        for (int i = ids.length - 1; i >= 0; i--) {
            SignIn.register(phoneNick[2 * i], "pw123456", phoneNick[2 * i + 1]);
            ids[i] = SignIn.signIn(phoneNick[2 * i], "pw123456").uid;
        }
        return ids;
    }

    /** An instant game on the course (and its half-courses) with this cost, its one group under way with these players. */
    static GroupChatInfo game(String course, String courts, String cost, int... uids) {
        return game(System.currentTimeMillis(), course, courts, cost, uids);
    }

    static GroupChatInfo game(long start, String course, String courts, String cost, int... uids) {
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = 3;
        req.courseid = course;
        req.court_info = courts;
        req.cost = cost;
        req.pre_starttime = "" + start;
        req.attenders = "0:";
        req.attender_tland = "";
        for (int uid : uids) {
            req.attenders += uid + (uid == uids[uids.length - 1] ? "" : ",");
            req.attender_tland += uid + ",BLUE" + (uid == uids[uids.length - 1] ? "" : "|");
        }
        GroupChatInfo made = (GroupChatInfo) SignIn.call(req, GroupChatInfo.class);
        assertTrue(made.error_descr, made.error_code > 0);
        return made;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return screen.cast(Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    /** The screen the app starts next, opened. */
    static Activity next(Class<?> expected) {
        Intent next = Screens.nextStarted(10000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity done, Activity caller) {
        assertTrue(Screens.waitFor(done::isFinishing, 10000));
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The shown view under v whose text is text (lists laid out first), or null. */
    static View find(View v, String text) {
        if (v instanceof ListView || v instanceof androidx.recyclerview.widget.RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 2400);
        }
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    static View shows(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        View[] found = new View[1];
        assertTrue("not shown: " + text, Screens.waitFor(() -> (found[0] = find(root, text)) != null, 10000));
        return found[0];
    }

    /** Taps the row or item showing text. */
    static void tap(Activity a, String text) {
        View v = shows(a, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView)) v = (View) v.getParent();
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getAdapter().getItemId(at));
        } else {
            v.performClick();
        }
    }

    /** Clicks the view showing text in the dialog on top. */
    static void inDialog(String text) {
        View[] found = new View[1];
        assertTrue("no dialog with " + text, Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (found[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null, 10000));
        found[0].performClick();
    }

    /** The view showing text (or with id text) in a popup window over the screen. */
    static View popup(Activity a, Object text) {
        View[] found = new View[1];
        assertTrue("no popup with " + text, Screens.waitFor(() -> ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager()))
                .getViews().stream().anyMatch(w -> (found[0] = text instanceof Integer ? w.findViewById((Integer) text) : find(w, (String) text)) != null), 10000));
        return found[0];
    }

    /** Taps the item showing text in a popup window over the screen. */
    static void inPopup(Activity a, String text) {
        View v = popup(a, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView)) v = (View) v.getParent();
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), list.getAdapter().getItemId(list.getPositionForView(v)));
        } else {
            v.performClick();
        }
    }

    static void toast(String text) {
        assertTrue("no toast " + text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset(); // the next toast of the same text is waited for afresh
    }
}
