package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import com.solrenor.brother.*;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.request.*;
import com.solrenor.brother.widget.PayNumberPwdTextView;
import java.time.Duration;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import start.*;
import stubs.*;

/** Sign-up desk steps: people, games with a fee, the pay panel. */
final class Desk {
    static int phones = (int) (System.nanoTime() % 1000000);
    static final Map<Integer, String> PHONES = new HashMap<>();
    static final String FEES = "[{\"name\":\"会员\",\"cost\":\"100\",\"explain\":\"含球童\",\"type\":0}]";

    /** A new user signed in here, with pay password 135790 and diamonds. */
    static int person(String nickname, long diamonds) {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String phone = "137" + String.format("%08d", ++phones);
        SignIn.register(phone, "pw123456", nickname);
        int uid = SignIn.signIn(phone, "pw123456").uid;
        PHONES.put(uid, phone);
        SetPayPasswordRequest set = new SetPayPasswordRequest();
        set.password = "135790";
        assertTrue(SignIn.call(set, BaseResponse.class).error_code > 0);
        Booking.Wallet.credit(uid, diamonds);
        return uid;
    }

    /** A game (1 team, 2 meetup) the signed-in user organises. */
    static String game(int type, String fees, long refundEndSeconds) {
        CreateGameRequest r = new CreateGameRequest();
        long now = System.currentTimeMillis(), day = 86400000L;
        r.gametype = type;
        r.name = "周末杯" + phones;
        r.courseid = "101";
        r.court_info = "1011";
        r.pre_starttime = "" + (now + 3 * day);
        r.apply_stoptime = "" + (now + day);
        r.teamid = type == 1 ? "" + Teams.add(UserPrefs.getUid(RuntimeEnvironment.getApplication()), "飞鹰" + phones).teamid : null;
        r.is_pre_payment = fees == null ? 0 : 1;
        r.pay_info = fees;
        r.refund_end_time = refundEndSeconds;
        GroupChatInfo made = (GroupChatInfo) SignIn.call(r, GroupChatInfo.class);
        assertTrue(made.error_descr, made.error_code > 0);
        return made.gameid;
    }

    /** This phone is uid's again. */
    static void as(int uid) {
        SignIn.signIn(PHONES.get(uid), "pw123456");
    }

    /** uid opens the game's sign-up page, once it shows text. */
    static Activity page(int uid, String gameid, String text) {
        as(uid);
        Activity apply = open(com.solrenor.brother.ui.game.ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, text);
        return apply;
    }

    /** Types the password on the pay panel, which closes. */
    static void enterPassword(Activity caller, Activity panel, String digits) {
        keys(panel, R.id.golfb_pay_keyboard_editview_id, R.id.golfb_pay_keyboard_view_id, digits);
        back(caller, panel);
    }

    /** Types digits on a screen's number keyboard, a key at a time. */
    static void keys(Activity a, int cellsId, int keysId, String digits) {
        PayNumberPwdTextView cells = a.findViewById(cellsId);
        assertTrue(Screens.waitFor(() -> cells.getChildCount() == 6, 5000));
        for (char c : digits.toCharArray()) {
            find(a.findViewById(keysId), String.valueOf(c)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    /** Confirms the fee; gives the pay panel. */
    static Activity confirmFee(String total) {
        waitForText(dialogWith(R.id.confirm_dialog_positive).getWindow().getDecorView(), "报名需要支付 " + total + " 钻石");
        dialogButton(R.id.confirm_dialog_positive);
        return next(GolfBPayKeyboardAcitity.class);
    }

    /** Taps the menu item of the screen's title-bar menu. */
    static void menu(Activity a, String item) {
        click(a, R.id.rightimgbutton);
        popup(a, v -> find(v, item)).performClick();
    }

    static View shown(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }
}
