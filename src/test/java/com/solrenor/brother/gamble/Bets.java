package com.solrenor.brother.gamble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.gamble.GambleGameAddActivity;

import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.match.GroupGameResult;
import com.solrenor.brother.request.AddGambleRequest;
import com.solrenor.brother.request.BatchUpdateScoreRequest;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.GetGambleRequest;
import com.solrenor.brother.api.BaseResponse;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Jianghu;

/** A game group with bets, made through the app's own requests, and what a person does on the bet screens. */
final class Bets {
    final String gameid, groupid;
    final int[] uids = new int[4];

    /** The signed-in user (甲) and 乙, 丙, 丁 in one group of an instant game on 燕山湖's A场 (holes A场1-9). */
    Bets(String phone) {
        this(phone, "1011");
    }

    /** The same on the half-courses named (courtids of 燕山湖, e.g. "1011,1012" for A场 and B场). */
    Bets(String phone, String courts) {
        ApiStub.start();
        String[] names = {"乙", "丙", "丁"};
        for (int i = 0; i < 3; i++) {
            uids[i + 1] = SignIn.register(phone + i, "pw123456", names[i]).uid;
        }
        SignIn.register(phone + "9", "pw123456", "甲");
        uids[0] = SignIn.signIn(phone + "9", "pw123456").uid;
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = 3;
        req.courseid = "101";
        req.court_info = courts;
        req.pre_starttime = "" + System.currentTimeMillis() / 1000;
        req.attenders = uids[0] + "," + uids[1] + "," + uids[2] + "," + uids[3];
        GroupChatInfo game = (GroupChatInfo) SignIn.call(req, GroupChatInfo.class);
        assertTrue(game.error_descr, game.error_code > 0);
        gameid = game.gameid;
        groupid = game.groupid;
    }

    /** A bet of all four on a rule (model.GambleConfig JSON), as the edit screen sends it. */
    void bet(String rulename, String ename) {
        AddGambleRequest req = new AddGambleRequest();
        req.gameid = gameid;
        req.groupid = groupid;
        req.gamblecfg = "{\"ename\":\"" + ename + "\",\"rulename\":\"" + rulename + "\"}";
        req.players = uids[0] + "," + uids[1] + "," + uids[2] + "," + uids[3];
        req.unit = "1";
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    /** Gross scores of hole n of A场 for 甲 乙 丙 丁, as the scoring screen uploads them. */
    void scores(int hole, int... gross) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < gross.length; i++) {
            s.append(i > 0 ? "," : "").append("{\"gameid\":\"").append(gameid).append("\",\"groupid\":\"").append(groupid)
                .append("\",\"userid\":").append(uids[i]).append(",\"courtno\":1,\"holeid\":").append(hole).append(",\"gross\":").append(gross[i]).append("}");
        }
        BatchUpdateScoreRequest req = new BatchUpdateScoreRequest();
        req.score = s.append("]").toString();
        assertTrue(SignIn.call(req, BaseResponse.class).error_code > 0);
    }

    /** The group's bets as the app reads them back. */
    GroupGameResult read() {
        GetGambleRequest req = new GetGambleRequest();
        req.gameid = gameid;
        req.groupid = groupid;
        return (GroupGameResult) SignIn.call(req, GroupGameResult.class);
    }

    /** The group's bet list, opened as the game's bets tab opens it (the basic package paid for). */
    Activity addScreen() {
        Jianghu.grant(uids[0], "basic_package_jurisdiction");
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameid", gameid).putExtra("groupid", groupid));
        ((RadioGroup) detail.findViewById(0).getParent()).check(2);
        View empty = detail.findViewById(R.id.game_gamble_empty_text), top = detail.findViewById(R.id.game_gamble_top_gamble_btn);
        assertTrue(Screens.waitFor(() -> empty.isShown() || top.isShown(), 10000));
        (empty.isShown() ? empty : top).performClick();
        return next(GambleGameAddActivity.class);
    }

    static String page(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The view shown under v whose text contains text, or null. */
    static View find(View v, String text) {
        View found = v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown() ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Waits until the screen (or view) shows text. */
    static View waitForText(Object where, String text) {
        View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        View[] found = new View[1];
        assertTrue("no " + text, Screens.waitFor(() -> (found[0] = find(root, text)) != null, 10000));
        return found[0];
    }

    /** Taps the list row, or the nearest view that takes taps, showing text. */
    static void tapRow(Object a, String text) {
        View v = waitForText(a, text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof ListView) && v.getParent() instanceof View) v = (View) v.getParent();
        ListView list = v.getParent() instanceof ListView ? (ListView) v.getParent() : null;
        if (list == null) v.performClick();
        else list.performItemClick(v, list.getPositionForView(v), list.getAdapter().getItemId(list.getPositionForView(v)));
    }

    /** The bet row (or rule row) showing text, and within it the view showing inside. */
    static View inRow(Activity a, String text, String inside) {
        View v = waitForText(a, text);
        while (find(v, inside) == null || find(v, inside) == v) v = (View) v.getParent();
        return find(v, inside);
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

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

    static void toast(String text) {
        assertTrue(text, Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
