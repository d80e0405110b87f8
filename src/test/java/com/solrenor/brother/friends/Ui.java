package com.solrenor.brother.friends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What the friends tests share: users, opening screens, finding what they show. */
class Ui {

    static int user(String phone, String nickname) {
        ApiStub.start();
        return SignIn.register(phone, "pw123456", nickname).id;
    }

    static int signIn(String phone) {
        return SignIn.signIn(phone, "pw123456").id;
    }

    /** Opens a screen with extras given as name, value pairs. */
    static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) v);
            } else if (v instanceof String) {
                intent.putExtra((String) extras[i], (String) v);
            } else {
                intent.putExtra((String) extras[i], (Serializable) v);
            }
        }
        return screen.cast(Screens.open(intent));
    }

    /** The shown view whose text is exactly text (list rows are laid out first), or null. */
    static View find(View view, String text) {
        if (view instanceof ListView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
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
