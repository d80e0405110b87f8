package com.solrenor.brother.accountbook;

import static com.solrenor.brother.accountbook.Book.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.accountbook.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Screens;
import stubs.Jianghu;

/** A game's money, filled in per player or in detail, saved behind the purchase, then in the statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class GameMoneyTest {

    /** The game's row in the statistics, tapped: the fill dialog it opens. */
    private static Activity fillDialog(AccountBookStatisticsActivity stats, String money) {
        ((ViewGroup) shows(stats.findViewById(R.id.accountbook_recyclerview), money).getParent()).performClick();
        return next(AccountBookFillDialogActivity.class);
    }

    private static EditText field(Activity a, int row, int i) {
        return (EditText) ((ViewGroup) a.findViewById(row)).getChildAt(i);
    }

    @Test
    public void eachPlayersTotalIsSavedOnceGolfBillIsPaidFor() {
        int[] u = players("13700001401", "Fay", "13700001402", "Gus");
        game("101", "1011,1012", "300", u[0], u[1]);
        AccountBookStatisticsActivity stats = open(AccountBookStatisticsActivity.class);
        Activity fill = fillDialog(stats, "-300");
        ViewGroup rows = fill.findViewById(R.id.player_layout);
        shows(rows.getChildAt(1), "Gus");
        ((EditText) rows.getChildAt(0).findViewById(R.id.money)).setText("120");
        ((EditText) rows.getChildAt(1).findViewById(R.id.money)).setText("-120");
        fill.findViewById(R.id.accountbook_help_btn).performClick(); // how a bill counts, with Fay's totals so far
        assertTrue(Screens.page(Screens.nextStarted(10000).getStringExtra("url")).contains("Fay：共 1 笔账单，全部费用 -300，游戏总输赢 0，球费 -300，其他费用总和 -300"));
        fill.findViewById(R.id.confirm_btn).performClick();
        inDialog("取消"); // not paid: nothing saved
        Jianghu.grant(u[0], "golf_bill");
        fill.findViewById(R.id.confirm_btn).performClick();
        toast("保存成功");
        back(fill, stats);
        shows(stats.findViewById(R.id.accountbook_total_money), "+120");
    }

    @Test
    public void theDetailForcesFeesNegativeBalancesPersonalBetsAndWarnsOfUnevenGroupBets() {
        int[] u = players("13700001501", "Hal", "13700001502", "Ivy", "13700001503", "Jon");
        game("101", "1011,1012", "300", u[0], u[1], u[2]);
        Jianghu.grant(u[0], "golf_bill");
        AccountBookStatisticsActivity stats = open(AccountBookStatisticsActivity.class);
        Activity fill = fillDialog(stats, "-300");
        fill.findViewById(R.id.accountbook_detail_btn).performClick();
        Activity detail = next(AccountBookFillDetailActivity.class);
        assertEquals("-300", ((EditText) detail.findViewById(R.id.game_money)).getText().toString());
        ((EditText) detail.findViewById(R.id.tip_money)).setText("50");
        assertEquals("-50", ((EditText) detail.findViewById(R.id.tip_money)).getText().toString());
        field(detail, R.id.group_gamble_layout, 0).setText("30");
        field(detail, R.id.group_gamble_layout, 1).setText("-10");
        field(detail, R.id.group_gamble_layout, 2).setText("-10");
        ((EditText) detail.findViewById(R.id.win_other_player1_edittext)).setText("20"); // Hal won 20 from Ivy
        ((EditText) detail.findViewById(R.id.win_other_player2_edittext)).setText("-5"); // and lost 5 to Jon
        String[] personal = {"+15", "-20", "+5"}, total = {"-305", "-30", "-5"};
        for (int i = 0; i < 3; i++) {
            assertEquals(personal[i], field(detail, R.id.personal_gamble_layout, i).getText().toString());
            assertEquals(total[i], field(detail, R.id.total_money_layout, i).getText().toString());
        }
        detail.findViewById(R.id.rightbutton).performClick();
        inDialog("取消"); // the group bets don't sum to zero
        field(detail, R.id.group_gamble_layout, 0).setText("20");
        detail.findViewById(R.id.rightbutton).performClick();
        toast("保存成功");
        back(detail, fill);
        shows(fill.findViewById(R.id.player_layout), "-315"); // read back: 20 + 15 - 300 - 50
        fill.findViewById(R.id.accountbook_detail_btn).performClick();
        Activity again = next(AccountBookFillDetailActivity.class); // opening again changes nothing
        assertEquals("-20", field(again, R.id.personal_gamble_layout, 1).getText().toString());
        assertEquals("-315", field(again, R.id.total_money_layout, 0).getText().toString());
        shows(open(AccountBookStatisticsActivity.class).findViewById(R.id.accountbook_total_money), "-315");
    }
}
