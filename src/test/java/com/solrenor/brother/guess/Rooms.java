package com.solrenor.brother.guess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.CreateRoomRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** What a person does on the guessing-room screens, and the game and rooms they start from. */
final class Rooms {

    static int signIn(String phone) {
        ApiStub.start();
        return SignIn.signIn(phone, "pw123456").uid;
    }

    /** An instant game of the signed-in user running with these players in one group, sent as the create screen sends it. */
    static String game(String name, int... players) {
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = 3;
        req.name = name;
        req.courseid = "102";
        req.court_info = "1021,1022";
        req.pre_starttime = "" + System.currentTimeMillis() / 1000;
        req.attenders = "0:" + IntStream.of(players).mapToObj(String::valueOf).collect(Collectors.joining(","));
        req.attender_tland = IntStream.of(players).mapToObj(p -> p + ",WHITE").collect(Collectors.joining("|")); // tees given: the game runs
        return ((GroupChatInfo) SignIn.call(req, GroupChatInfo.class)).gameid;
    }

    /** A room the signed-in user makes, sent as the create-room screen sends it. */
    static String room(String gameid, String name) {
        CreateRoomRequest req = new CreateRoomRequest();
        req.gameid = gameid;
        req.name = name;
        req.is_allow_group_user_enter = 1;
        BaseResponse r = SignIn.call(req, BaseResponse.class);
        assertTrue(r.error_descr, r.error_code > 0);
        return JsonUtils.getJsonValue("roomid", r.responseString);
    }

    static Activity open(Class<?> screen, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2) i.putExtra((String) extras[k], (Serializable) extras[k + 1]);
        return Screens.open(i);
    }

    static Intent started(Class<?> expected) {
        Intent next = Screens.nextStarted(10000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static Activity next(Class<?> expected) { return Screens.open(started(expected)); }

    static void back(Activity caller, Activity done) {
        assertTrue(Screens.waitFor(done::isFinishing, 10000));
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static View find(View v, String text) {
        View found = v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown() ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    static View waitForText(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
        View[] found = new View[1];
        assertTrue("no " + text, Screens.waitFor(() -> (found[0] = find(root, text)) != null, 10000));
        return found[0];
    }

    /** Taps the view showing text, or the nearest one around it that takes taps. */
    static void tap(Object where, String text) {
        View v = waitForText(where, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The dialog on screen showing text. */
    static Dialog dialog(String text) {
        Dialog[] found = new Dialog[1];
        assertTrue("no dialog " + text, Screens.waitFor(() -> {
            ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), text) != null).forEach(d -> found[0] = d);
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof EditText ? (EditText) v : (EditText) v.findViewById(R.id.list_item_content_edit)).setText(text);
    }

    static void toast(String text) { assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000)); }
}
