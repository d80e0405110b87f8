package com.solrenor.brother.games;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.solrenor.brother.R;
import com.solrenor.brother.match.GameDetail;
import com.solrenor.brother.request.GetGameInfoRequest;
import com.solrenor.brother.ui.game.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.Serializable;
import java.util.Calendar;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What a person does on the game screens: taps, types, picks, and reads what they show. */
public final class Steps {

    static int signIn(String phone) {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return SignIn.signIn(phone, "pw123456").uid;
    }

    static Activity open(Class<?> screen, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2) i.putExtra((String) extras[k], (Serializable) extras[k + 1]);
        return Screens.open(i);
    }

    /** The screen that the app starts next, opened. */
    static Activity next(Class<?> expected) {
        Intent next = Screens.nextStarted(10000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity caller, Activity done) {
        assertTrue(Screens.waitFor(done::isFinishing, 10000));
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The view shown under v whose text contains text, or null. */
    public static View find(View v, String text) {
        View found = v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown() ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Waits until the screen (or view) shows text. */
    public static View waitForText(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        View[] found = new View[1];
        assertTrue("no " + text, Screens.waitFor(() -> (found[0] = find(root, text)) != null, 10000));
        return found[0];
    }

    /** Taps the list row, or the nearest view that takes taps, showing text. */
    public static void tapRow(Object where, String text) {
        View v = waitForText(where, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView) && v.getParent() instanceof View) v = (View) v.getParent();
        ListView list = v.getParent() instanceof ListView ? (ListView) v.getParent() : null;
        if (list == null) v.performClick();
        else list.performItemClick(v, list.getPositionForView(v), list.getAdapter().getItemId(list.getPositionForView(v)));
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof EditText ? (EditText) v : (EditText) v.findViewById(R.id.list_item_content_edit)).setText(text);
    }

    static View popup(Activity a, java.util.function.Function<View, View> has) {
        View[] found = new View[1];
        assertTrue(Screens.waitFor(() -> ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()
                .stream().map(has).filter(v -> v != null).peek(v -> found[0] = v).count() > 0, 10000));
        return found[0];
    }

    static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        assertTrue(Screens.waitFor(() -> {
            ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(viewId) != null).forEach(d -> found[0] = d);
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    static void dialogButton(int id) { dialogWith(id).findViewById(id).performClick(); }

    static void pickTime(Activity a, int itemId, int days) {
        click(a, itemId);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialogWith(R.id.datePicker).findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialogButton(R.id.confirm_dialog_positive);
    }

    /** Picks a course on a create screen, and its front and back half-courses if given. */
    static void pickCourse(Activity create, String course, String... halves) {
        click(create, R.id.create_game_course_name);
        Activity select = next(SelectCourseActivity.class);
        tapRow(select, course);
        if (halves.length > 0) {
            Activity half = next(SelectGameHalfPlaceActivity.class);
            waitForText(half.findViewById(R.id.halp_place_court_before_container), halves[0]).performClick();
            waitForText(half.findViewById(R.id.halp_place_court_after_container), halves[1]).performClick();
            click(half, R.id.rightbutton);
            back(select, half);
        }
        back(create, select);
    }

    /** The tee screen, once it shows a tee (not the "pick one" icon) for every player. */
    static Activity teesGiven(Activity tees) {
        ViewGroup rows = tees.findViewById(R.id.game_group_select_tland_list_layout);
        assertTrue(Screens.waitFor(() -> rows.getChildCount() > 0 && java.util.stream.IntStream.range(0, rows.getChildCount()).allMatch(i ->
                shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.selecttland)).getDrawable()).getCreatedFromResId() != R.drawable.selecttland), 10000));
        return tees;
    }

    /** An instant game on 燕山湖 (A and B) for the signed-in user, from its create screen to its tees. */
    static Activity instantGameTees(Activity create, String name) {
        type(create, R.id.create_game_game_name, name);
        pickCourse(create, "燕山湖高尔夫俱乐部", "A场", "B场");
        click(create, R.id.create_game_confirm_btn);
        return teesGiven(next(GameGroupSelectTlandActivity.class));
    }

    static void toast(String text) {
        assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset(); // the next toast of the same text is waited for afresh
    }

    /** The game as the app reads it back (game/get_game_info/). */
    static GameDetail info(String gameid) {
        GetGameInfoRequest req = new GetGameInfoRequest();
        req.gameid = gameid;
        return (GameDetail) SignIn.call(req, GameDetail.class);
    }
}
