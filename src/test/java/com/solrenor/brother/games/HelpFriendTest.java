package com.solrenor.brother.games;

import static com.solrenor.brother.games.Desk.*;
import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.provider.ContactsContract;
import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.FollowUserRequest;
import com.solrenor.brother.ui.friends.*;
import com.solrenor.brother.ui.game.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import start.*;
import stubs.Booking;

/** Signing other people up for a game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class HelpFriendTest {

    private static Activity helpPage(String gameid) {
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "申请报名");
        click(apply, R.id.apply_game_detail_bottom_help_apply_btn);
        return next(HelpFriendApplyActivity.class);
    }

    @Test
    public void aContactWithoutAnAccountIsSignedUpListedAndCancelled() {
        person("组织者", 0);
        String gameid = game(2, null, 0);
        person("小陈", 0);
        RoboCursor book = new RoboCursor();
        book.setColumnNames(List.of("display_name", "data1"));
        book.setResults(new Object[][] {{"若伊", "166 1504 0004"}});
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, book);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        Activity help = helpPage(gameid);
        click(help, R.id.help_friend_apply_from_phone);
        Activity contacts = next(ContactListActivity.class);
        tapRow(contacts, "若伊");
        back(help, contacts);
        Activity add = next(AddUnRegistFriendActivity.class);
        click(add, R.id.rightbutton);
        toast("报名成功");

        waitForText(open(ApplyGameActivity.class, "gameid", gameid), "若伊");
        Activity again = helpPage(gameid);
        waitForText(again, "若伊");
        waitForText(again, "取消报名").performClick();
        dialogButton(R.id.confirm_dialog_positive);
        assertTrue(Screens.waitFor(() -> shown(again, "若伊") == null, 10000));
    }

    @Test
    public void twoFriendsArePaidForTogetherFromTheHelpersWallet() {
        person("组织者", 0);
        String gameid = game(1, FEES, 0);
        int me = person("小蒋", 300);
        int[] friends = {person("阿福", 0), person("阿贵", 0)};
        for (int f : friends) { // friends both ways
            as(f);
            follow(me);
        }
        as(me);
        for (int f : friends) follow(f);
        Activity help = helpPage(gameid);
        click(help, R.id.help_friend_apply_from_friend);
        Activity picker = next(SelectFriendListActivity.class);
        tapRow(picker, "阿福");
        tapRow(picker, "阿贵");
        click(picker, R.id.friend_list_bottom_confirm_btn);
        Activity form = next(ApplyGameDialogActivity.class);
        tapRow(form, "飞鹰");
        click(form, R.id.pay_check_btn);
        click(form, R.id.bottom_confirm_btn);
        back(picker, form);
        enterPassword(picker, confirmFee("200"), "135790");
        toast("报名成功");
        assertEquals(100, Booking.Wallet.balance(me));
        Activity again = helpPage(gameid);
        waitForText(again, "阿福");
        waitForText(again, "阿贵");
    }

    @Test
    public void aFriendIsSignedUpOnTheMeetupsNamedList() {
        person("组织者", 0);
        String gameid = game(2, null, 0);
        int me = person("小冯", 0), friend = person("阿福", 0);
        follow(me);
        as(me);
        follow(friend);
        click(helpPage(gameid), R.id.help_friend_apply_from_friend);
        Activity picker = next(SelectFriendListActivity.class);
        tapRow(picker, "阿福");
        click(picker, R.id.friend_list_bottom_confirm_btn);
        Activity form = next(ApplyGameDialogActivity.class);
        tapRow(form, "周末杯"); // the meetup's one list bears the game's name
        click(form, R.id.bottom_confirm_btn);
        back(picker, form);
        toast("报名成功");
    }

    private static void follow(int uid) {
        FollowUserRequest follow = new FollowUserRequest();
        follow.fuid = uid;
        assertTrue(SignIn.call(follow, BaseResponse.class).error_code > 0);
    }
}
