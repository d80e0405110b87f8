package com.solrenor.brother.guess;

import static com.solrenor.brother.guess.Rooms.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.guess.CreateRoomActivity;
import com.solrenor.brother.ui.game.guess.RoomDetailActivity;
import com.solrenor.brother.ui.game.guess.RoomPasswordActivity;
import com.solrenor.brother.widget.PayNumberPwdTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import start.Screens;
import stubs.Booking;

/** Creating and editing a room, and entering one with its password. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    static String password(Activity detail) {
        TextView text = detail.findViewById(R.id.guess_password);
        assertTrue(Screens.waitFor(() -> text.getText().toString().matches("密码: \\d{4}"), 10000));
        return text.getText().toString().substring(4);
    }

    static void keys(Activity pad, String digits) {
        for (char c : digits.toCharArray()) { // one key at a time, as a finger types: each digit is checked 50 ms later
            tap(pad.findViewById(R.id.keyboard_layout), "" + c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    @Test
    public void roomIsCreatedThenRenamedAndAnotherEntersItWithItsPasswordOnceAWrongOneIsRefused() {
        int owner = signIn("13900002311");
        String gameid = game("小黑屋赛", owner);
        Booking.Wallet.creditGold(owner, 10);
        Activity create = open(CreateRoomActivity.class, "gameid", gameid);
        click(create, R.id.rightbutton);
        toast("房间名称不能为空");
        type(create, R.id.create_room_name, "一号房");
        click(create, R.id.rightbutton);
        Activity detail = next(RoomDetailActivity.class);
        waitForText(detail, "一号房");
        String password = password(detail);
        click(detail, R.id.rightimgbutton);
        tap(popup(detail, "修改"), "修改");
        Activity edit = next(CreateRoomActivity.class);
        type(edit, R.id.create_room_name, "二号房");
        click(edit, R.id.rightbutton);
        back(detail, edit);
        assertTrue(Screens.waitFor(() -> "二号房".equals(((BaseTitleActivity) detail).getTitleText()), 10000));

        int guest = signIn("13900002312");
        Booking.Wallet.creditGold(guest, 10);
        Activity list = roomList(gameid);
        tap(list, "二号房");
        tap(dialog("进入房间"), "确定使用");
        Activity pad = next(RoomPasswordActivity.class);
        keys(pad, password.equals("0000") ? "1111" : "0000");
        toast("房间密码错误");
        keys(pad, password);
        back(list, pad);
        Activity entered = next(RoomDetailActivity.class);
        assertEquals(password, password(entered));
        waitForText(entered, "当前围观人数 (2)");
        Activity panel = Screens.open(new Intent(entered, GolfBPayKeyboardAcitity.class));
        PayNumberPwdTextView cells = panel.findViewById(R.id.golfb_pay_keyboard_editview_id);
        assertTrue("a pay panel after the room's 4-digit pad keeps 6 cells", Screens.waitFor(() -> cells.getChildCount() == 6, 5000));
    }
}
