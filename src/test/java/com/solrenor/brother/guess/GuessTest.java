package com.solrenor.brother.guess;

import static com.solrenor.brother.guess.Rooms.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.guess.CreateGuessActivity;
import com.solrenor.brother.ui.game.guess.RoomDetailActivity;
import com.solrenor.brother.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import stubs.Jianghu;

/** A room's guesses, made, backed, closed and deleted from the room screen. */
@RunWith(RobolectricTestRunner.class)
public class GuessTest {

    static String ownRoom(String phone) {
        int me = signIn(phone);
        Jianghu.grant(me, "guessing_competition_room");
        return room(game("竞猜", me), "房间");
    }

    @Test
    public void guessIsCreatedFromTheRoomAndShownThereWithItsOdds() {
        String roomid = ownRoom("13900002321");
        Activity detail = open(RoomDetailActivity.class, "roomid", roomid);
        click(detail, R.id.add_guess_btn);
        Activity create = next(CreateGuessActivity.class);
        type(create, R.id.create_guess_descr, "谁先上果岭");
        type(create, R.id.create_guess_red_name, "老王");
        click(create, R.id.rightbutton);
        toast("蓝方不能为空");
        type(create, R.id.create_guess_blue_name, "老李");
        type(create, R.id.create_guess_fenpeifangshi_fix_red, "1.50");
        click(create, R.id.rightbutton);
        back(detail, create);
        waitForText(detail, "谁先上果岭");
        waitForText(detail, "1.50:1.00");
        waitForText(detail, "老李");
    }

    @Test
    public void creatorBacksAGuessThenClosesAndDeletesItThenTheRoom() {
        String roomid = ownRoom("13900002322");
        guess(roomid, "一杆进洞", "能", "不能", "9.00", "1.00");
        guess(roomid, "标准杆", "是", "否", "1.00", "1.00");
        Activity detail = open(RoomDetailActivity.class, "roomid", roomid);
        View row = waitForText(detail, "一杆进洞");
        while (row.getParent() != detail.findViewById(R.id.guess_list_layout)) row = (View) row.getParent();
        row.findViewById(R.id.guess_red_support_btn).performClick();
        View wheel = popup(detail, "基本单位");
        ((WheelView) wheel.findViewById(R.id.gamble_num_device_num)).setSeletion(3);
        wheel.findViewById(R.id.gamble_num_device_confirm).performClick();
        toast("下注成功");
        TextView red = row.findViewById(R.id.guess_red_value);
        assertTrue(Screens.waitFor(() -> red.getText().toString().equals("3"), 10000));

        row.findViewById(R.id.guess_info_right_creator_guess_status).performClick();
        toast("竞猜已关闭");
        row.findViewById(R.id.guess_info_right_delbtn).performClick();
        tap(dialog("您确定要删除此竞猜吗？"), "确定");
        toast("删除成功");
        ViewGroup rows = detail.findViewById(R.id.guess_list_layout);
        assertTrue(Screens.waitFor(() -> rows.getChildCount() == 1 && find(rows, "标准杆") != null, 10000));
        click(detail, R.id.rightimgbutton);
        tap(popup(detail, "删除"), "删除");
        tap(dialog("您确定要删除此竞猜房间吗？"), "确定");
        assertTrue(Screens.waitFor(detail::isFinishing, 10000));
    }
}
