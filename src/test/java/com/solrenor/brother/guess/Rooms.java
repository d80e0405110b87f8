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
import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.match.RoomInfoResponse;
import com.solrenor.brother.match.RoomListResponse;
import com.solrenor.brother.request.CreateCompetitionRequest;
import com.solrenor.brother.request.EnterGuessingRoomRequest;
import com.solrenor.brother.request.UserBetsRequest;
import com.solrenor.brother.request.CreateRoomRequest;
import com.solrenor.brother.request.GetGuessingRoomListRequest;
import com.solrenor.brother.ui.game.guess.RoomListActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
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
        CacheStore.clearCache(RuntimeEnvironment.getApplication(), 0); // another user's phone holds none of the pages cached before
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

    static String room(String gameid, String name) { return room(gameid, name, 1); }

    /** A room the signed-in user makes, sent as the create-room screen sends it. */
    static String room(String gameid, String name, int playersMayEnter) {
        CreateRoomRequest req = new CreateRoomRequest();
        req.gameid = gameid;
        req.name = name;
        req.is_allow_group_user_enter = playersMayEnter;
        BaseResponse r = SignIn.call(req, BaseResponse.class);
        assertTrue(r.error_descr, r.error_code > 0);
        return JsonUtils.getJsonValue("roomid", r.responseString);
    }

    /** The room as the signed-in user enters it (get_into_room/), with the password if one is given. */
    static RoomInfoResponse enter(String roomid, String password) {
        EnterGuessingRoomRequest req = new EnterGuessingRoomRequest();
        req.roomid = roomid;
        req.password = password;
        RoomInfoResponse r = (RoomInfoResponse) SignIn.call(req, RoomInfoResponse.class);
        assertTrue(r.error_descr, r.error_code > 0);
        return r;
    }

    /** A guess in the room, sent as the create-guess screen sends it; odds are fixed when multiples are given. */
    static void guess(String roomid, String content, String red, String blue, String... multiples) {
        CreateCompetitionRequest req = new CreateCompetitionRequest();
        req.roomid = roomid;
        req.content = content;
        req.red = red;
        req.blue = blue;
        req.odds_type = multiples.length > 0 ? 0 : 1;
        if (multiples.length > 0) {
            req.red_multiple = multiples[0];
            req.blue_multiple = multiples[1];
        }
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    /** A bet of the signed-in user, as the room screen sends it: side 0 red, 1 blue. */
    static void bet(String guessid, int side, int num) {
        UserBetsRequest req = new UserBetsRequest();
        req.id = guessid;
        req.bets_type = side;
        req.bets_num = num;
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    /** The room list screen as the interaction tab opens it, from the app's own room request. */
    static Activity roomList(String gameid) {
        GetGuessingRoomListRequest req = new GetGuessingRoomListRequest();
        req.gameid = gameid;
        RoomListResponse r = (RoomListResponse) SignIn.call(req, RoomListResponse.class);
        return open(RoomListActivity.class, "gameid", gameid, "roomdata", r.rooms, "balance_gold", r.balance_gold, "consume_gold", r.consume_gold);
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

    static View find(View v, String text) { return find(v, text, false); }

    /** The view shown under v whose text holds (or, exact, is) text. */
    static View find(View v, String text, boolean exact) {
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        View found = t != null && (exact ? t.equals(text) : t.contains(text)) && v.isShown() ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text, exact);
        }
        return found;
    }

    static View root(Object where) {
        return where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : where instanceof Dialog ? ((Dialog) where).getWindow().getDecorView() : (View) where;
    }

    static View waitForText(Object where, String text) {
        View root = root(where);
        View[] found = new View[1];
        assertTrue("no " + text, Screens.waitFor(() -> (found[0] = find(root, text)) != null, 10000));
        return found[0];
    }

    /** Taps the view showing just text, or the nearest one around it that takes taps. */
    static void tap(Object where, String text) {
        View v = waitForText(where, text);
        v = find(root(where), text, true) != null ? find(root(where), text, true) : v;
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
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

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    /** The popup window on screen showing text. */
    static View popup(Activity a, String text) {
        View[] found = new View[1];
        assertTrue("no popup " + text, Screens.waitFor(() -> ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()
                .stream().filter(v -> find(v, text) != null).peek(v -> found[0] = v).count() > 0, 10000));
        return found[0];
    }

    static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof EditText ? (EditText) v : (EditText) v.findViewById(R.id.list_item_content_edit)).setText(text);
    }

    static void toast(String text) {
        assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset(); // the next toast of the same text is waited for afresh
    }
}
