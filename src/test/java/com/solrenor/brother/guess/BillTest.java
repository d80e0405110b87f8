package com.solrenor.brother.guess;

import static com.solrenor.brother.guess.Rooms.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.solrenor.brother.R;
import com.solrenor.brother.match.RoomInfoResponse;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.game.guess.CreateRoomBillActivity;
import com.solrenor.brother.ui.game.guess.RoomDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.Booking;

/** The room's bill, settled from the bets and the winners its owner picks. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    @Test
    public void billSettlesFixedOddsAgainstTheGuessMakerAndNaturalOddsAmongTheBettors() throws Exception {
        int guest = signIn("13900002332");
        Booking.Wallet.creditGold(guest, 10);
        int owner = signIn("13900002331");
        Booking.Wallet.creditGold(owner, 10);
        String roomid = room(game("账单赛", owner), "账房");
        guess(roomid, "谁开球远", "甲", "乙", "2.00", "1.00"); // the owner banks it
        guess(roomid, "谁推杆少", "丙", "丁"); // natural odds
        RoomInfoResponse room = enter(roomid, null);
        String fixed = room.guessing_competition.get(0).id, natural = room.guessing_competition.get(1).id;
        bet(fixed, 1, 5);
        bet(natural, 0, 4);
        signIn("13900002332");
        enter(roomid, room.room_password);
        bet(fixed, 0, 3);
        bet(natural, 1, 2);

        signIn("13900002331");
        Activity detail = open(RoomDetailActivity.class, "roomid", roomid);
        waitForText(detail, "谁推杆少");
        click(detail, R.id.rightimgbutton);
        tap(popup(detail, "生成账单"), "生成账单");
        Activity bill = next(CreateRoomBillActivity.class);
        tap(bill, "甲");
        click(bill, R.id.create_bill_confirm_btn);
        toast("请选择获胜方!");
        tap(bill, "丁");
        click(bill, R.id.create_bill_confirm_btn);
        String url = started(GolfbWebViewActivity.class).getStringExtra("url");
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // 甲 wins at 2.00: the guest +6, the owner pays 6 and keeps the 5 lost on 乙;
            // 丁 wins: the guest's 2 take the owner's 4 lost on 丙.
            assertTrue(page, page.contains("13900002332：+10.00") && page.contains("13900002331：-10.00"));
        }
    }
}
