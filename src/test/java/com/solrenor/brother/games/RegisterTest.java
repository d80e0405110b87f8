package com.solrenor.brother.games;

import static com.solrenor.brother.games.Desk.*;
import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.*;
import com.solrenor.brother.ui.me.MyWalletActivity;
import com.solrenor.brother.widget.drag.DragFrameLayout;
import com.solrenor.brother.widget.drag.ListSwapLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.Booking;

/** The sign-up page, its fee through the pay panel, and what the organiser does there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RegisterTest {

    /** A player signs up through the form (and picks the fee): the sign-up page. */
    static Activity signUpForm(String gameid, boolean fee) {
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "申请报名").performClick();
        Activity form = next(ApplyGameDialogActivity.class);
        tapRow(form, "飞鹰");
        if (fee) click(form, R.id.pay_check_btn);
        click(form, R.id.bottom_confirm_btn);
        back(apply, form);
        return apply;
    }

    @Test
    public void aFeePaidThroughThePayPanelSignsUpAndCancellingBeforeTheDeadlineRefundsIt() {
        person("组织者", 0);
        String gameid = game(1, FEES, System.currentTimeMillis() / 1000 + 2 * 86400);
        int me = person("小李", 300);
        Activity apply = signUpForm(gameid, true);
        enterPassword(apply, confirmFee("100"), "135790");
        waitForText(apply, "取消报名");
        waitForText(apply, "小李");
        assertEquals(200, Booking.Wallet.balance(me));

        click(apply, R.id.apply_game_detail_bottom_apply_btn);
        dialogButton(R.id.confirm_dialog_positive);
        waitForText(dialogWith(R.id.confirm_dialog_message).getWindow().getDecorView(), "钻石已退还");
        waitForText(apply, "申请报名");
        assertEquals(300, Booking.Wallet.balance(me));
    }

    @Test
    public void theFormWantsASquadAndTooLittleInTheWalletOpensTheWallet() {
        person("组织者", 0);
        String gameid = game(1, FEES, 0);
        person("小王", 60);
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "申请报名").performClick();
        Activity form = next(ApplyGameDialogActivity.class);
        click(form, R.id.bottom_confirm_btn);
        toast("请选择您所代表的球队");
        tapRow(form, "飞鹰");
        click(form, R.id.pay_check_btn);
        click(form, R.id.bottom_confirm_btn);
        back(apply, form);
        enterPassword(apply, confirmFee("100"), "135790");
        waitForText(dialogWith(R.id.confirm_dialog_message).getWindow().getDecorView(), "您的钻石余额不足");
        dialogButton(R.id.confirm_dialog_positive);
        next(MyWalletActivity.class);
        assertNotNull(shown(apply, "申请报名"));
    }

    /** Long-presses a group's row and lets go without moving it. */
    static void holdAndLetGo(View label) {
        View row = label;
        while (!(row.getParent() instanceof ListSwapLayout)) row = (View) row.getParent();
        View layer = row;
        while (!(layer instanceof DragFrameLayout)) layer = (View) layer.getParent();
        assertTrue(row.performLongClick());
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        long t0 = System.currentTimeMillis();
        start.Screens.waitFor(() -> System.currentTimeMillis() - t0 > 500, 5000);
    }

    @Test
    public void theOrganiserClosesSignUpGroupsThePlayersAndStartsTheGame() {
        int organiser = person("组织者", 0);
        String gameid = game(1, null, 0);
        person("小孙", 0);
        waitForText(signUpForm(gameid, false), "取消报名");

        Activity apply = page(organiser, gameid, "小孙");
        menu(apply, "关闭报名");
        dialogButton(R.id.confirm_dialog_positive);
        waitForText(apply, "报名已截止");
        tapRow(apply, "为比赛分组");
        Activity groups = next(GameSubGroupActivity.class);
        holdAndLetGo(waitForText(groups, "第一组")); // picked up and put back where it was: no move
        tapRow(groups, "第一组");
        Activity pick = next(SelectMulTeamPlayerActivity.class);
        tapRow(pick, "组织者");
        tapRow(pick, "小孙");
        click(pick, R.id.bottom_confirm_btn);
        back(groups, pick);
        click(groups, R.id.rightbutton);
        toast("分组成功");
        back(apply, groups);
        tapRow(apply, "点击开始比赛");
        dialogButton(R.id.confirm_dialog_positive);
        Activity live = next(GameGroupActivity.class);
        assertEquals(gameid, live.getIntent().getStringExtra("gameid"));
        waitForText(live, "当前围观人数(0)"); // 小孙 opened the page before signing up: a player, not a watcher
    }
}
