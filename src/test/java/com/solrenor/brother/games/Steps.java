package com.solrenor.brother.games;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import start.Screens;

/** What a person does on the game screens: taps, types, picks, and reads what they show. */
final class Steps {

    private Steps() {
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The shown view whose text contains text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View waitForText(Activity activity, String text) {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    static View waitForText(View root, String text) {
        View[] found = new View[1];
        assertTrue("no \"" + text + "\" shown", Screens.waitFor(() -> (found[0] = find(root, text)) != null, 10000));
        return found[0];
    }

    /** Taps the list row (or the tappable view) that shows text. */
    static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    /** The list row that holds v. */
    static View row(View v) {
        while (!(v.getParent() instanceof ListView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void tapRow(View root, String text) {
        View v = waitForText(root, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getAdapter().getItemId(pos));
        } else {
            v.performClick();
        }
    }

    /** The edit boxes on the screen, top to bottom. */
    static java.util.List<EditText> edits(Activity activity) {
        java.util.List<EditText> list = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.pollFirst();
            if (v instanceof EditText && v.isShown()) {
                list.add((EditText) v);
            } else if (v instanceof ViewGroup) {
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                    todo.addFirst(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return list;
    }

    /** Taps the row of a popup menu (a PopupWindow) that shows text. */
    static void tapPopup(Activity activity, String text) {
        View[] row = new View[1];
        assertTrue("no popup row \"" + text + "\"", Screens.waitFor(() -> {
            for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                    .extract(activity.getWindowManager())).getViews()) {
                if (root != activity.getWindow().getDecorView() && (row[0] = find(root, text)) != null) {
                    return true;
                }
            }
            return false;
        }, 10000));
        row[0].performClick();
    }

    /** Types into the edit box of a ListItem1Layout row (or into the EditText itself). */
    static void type(Activity activity, int id, String text) {
        View v = activity.findViewById(id);
        EditText edit = v instanceof EditText ? (EditText) v : (EditText) v.findViewById(R.id.list_item_content_edit);
        edit.setText(text);
    }

    /** The screen that the app starts next, opened. */
    static Activity next(Class<?> expected) {
        Intent next = Screens.nextStarted(10000);
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        return Screens.open(next);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity caller, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " did not finish", Screens.waitFor(finished::isFinishing, 10000));
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Screens.waitFor(() -> false, 100);
    }

    /** The dialog on screen that has this view (a ConfirmDialog button, a picker), shown last. */
    static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        assertTrue("no dialog", Screens.waitFor(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    /** Clicks a button (ConfirmDialog's positive or negative one) of the dialog on screen. */
    static void dialogButton(int buttonId) {
        dialogWith(buttonId).findViewById(buttonId).performClick();
    }

    /** Picks a date days from today (and the picker's time) in CreateGameActivity's time dialog. */
    static void pickTime(Activity activity, int itemId, int days) {
        activity.findViewById(itemId).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialogWith(R.id.datePicker).findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialogButton(R.id.confirm_dialog_positive);
    }

    static void toast(String text) {
        assertTrue("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast(),
                Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
