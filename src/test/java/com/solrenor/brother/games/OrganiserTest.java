package com.solrenor.brother.games;

import static com.solrenor.brother.games.Desk.*;
import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.ui.game.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solrenor.brother.match.TeamAccountResponse;
import com.solrenor.brother.request.TeamAccountRequest;

import start.SignIn;
import stubs.Teams;

/** Job 3: the organiser's tools: fees and income, a player's check-in and payment, the refund deadline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrganiserTest {

    @Test
    public void feesPaidAtSignUpAndAfterwardsAddUpToTheOrganisersIncome() {
        int organiser = person("组织者", 150);
        String gameid = game(1, FEES, 0);
        person("小李", 100);
        Activity signed = RegisterTest.signUpForm(gameid, true);
        enterPassword(signed, confirmFee("100"), "135790");
        waitForText(signed, "取消报名");

        as(organiser); // signed up when making the game, not paid yet
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "补款").performClick();
        Activity pay = next(ApplyGamePayDialogActivity.class);
        click(pay, R.id.bottom_confirm_btn);
        toast("请选择付款项");
        click(pay, R.id.pay_check_btn);
        click(pay, R.id.bottom_confirm_btn);
        enterPassword(pay, confirmFee("100"), "135790");
        toast("支付成功");
        back(apply, pay);
        assertTrue(start.Screens.waitFor(() -> !apply.findViewById(R.id.apply_game_detail_bottom_pay_btn).isShown(), 10000));

        menu(apply, "其他管理功能");
        Activity tools = next(ApplyGameOtherManagerAcitivty.class);
        menu(tools, "收入明细");
        Activity income = next(IncomeDetailsAcitivty.class);
        waitForText(income, "收入：200钻石");
        waitForText(income, "小李");
        TeamAccountRequest wallet = new TeamAccountRequest(); // the team's wallet holds the fees
        wallet.teamid = Integer.parseInt(info(gameid).game_info.teamid);
        assertEquals(200, Float.parseFloat(((TeamAccountResponse) SignIn.call(wallet, TeamAccountResponse.class)).team_account_money), 0);
    }

    @Test
    public void theOrganiserChecksAPlayerInAndMarksTheirPayment() {
        int organiser = person("组织者", 0);
        String gameid = game(1, null, 0);
        person("小吴", 0);
        waitForText(RegisterTest.signUpForm(gameid, false), "取消报名");

        as(organiser);
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "小吴");
        menu(apply, "其他管理功能");
        Activity tools = next(ApplyGameOtherManagerAcitivty.class);
        tapRow(tools, "小吴");
        Activity player = next(ApplyPlayerInfoActivity.class);
        tapRow(player, "签到付费");
        dialogWith(R.id.ischeckin_btn).findViewById(R.id.ischeckin_btn).performClick();
        dialogWith(R.id.ispayed_btn).findViewById(R.id.ispayed_btn).performClick();
        ((EditText) dialogWith(R.id.pay_money_edit).findViewById(R.id.pay_money_edit)).setText("80");
        dialogButton(R.id.confirm_dialog_positive);
        toast("修改成功");
        waitForText(player, "已签到  已付：80元");
    }

    @Test
    public void checkInManagementMovesAPlayerToTheCheckedIn() {
        int organiser = person("组织者", 0);
        String gameid = game(1, null, 0);
        person("小郑", 0);
        waitForText(RegisterTest.signUpForm(gameid, false), "取消报名");

        as(organiser);
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "小郑");
        menu(apply, "管理签到");
        Activity checkin = next(GameCheckinManagerActivity.class);
        waitForText(checkin, "未签到球员").performClick();
        tapRow(checkin, "小郑");
        Activity edit = next(PlayerEditCheckinDialogActivity.class);
        click(edit, R.id.ischeckin_btn);
        click(edit, R.id.bottom_confirm_btn);
        back(checkin, edit);
        waitForText(checkin, "已签到球员").performClick();
        waitForText(checkin, "小郑");
        for (GroupMember2 m : info(gameid).squad_info.get(0).squad_user_list) {
            assertEquals(m.nickname, "小郑".equals(m.nickname) ? 1 : 0, m.checkin_status);
        }
    }

    @Test
    public void cancellingTheGameRefundsEveryFee() {
        int organiser = person("组织者", 0);
        String gameid = game(1, FEES, 0);
        int player = person("小何", 100);
        enterPassword(RegisterTest.signUpForm(gameid, true), confirmFee("100"), "135790");

        as(organiser);
        Activity apply = open(ApplyGameActivity.class, "gameid", gameid);
        waitForText(apply, "小何");
        menu(apply, "其他管理功能");
        Activity tools = next(ApplyGameOtherManagerAcitivty.class);
        waitForText(tools, "取消比赛").performClick();
        dialogButton(R.id.confirm_dialog_positive);
        assertTrue(start.Screens.waitFor(tools::isFinishing, 10000));
        assertEquals(5, info(gameid).game_info.gamestate);
        assertEquals(100, stubs.Booking.Wallet.balance(player));
    }

    @Test
    public void theRefundDeadlineSetWithTheFeesShowsOnTheSignUpPage() {
        Teams.Team team = Teams.add(person("组织者", 0), "雄鹰" + phones);
        team.is_pay_jurisdiction = 1;
        Activity create = CreateGameTest.teamGame(open(CreateGameActivity.class, "type", 1, "teamid", "" + team.teamid, "teamname", team.team_name), "雄鹰杯");
        click(create, R.id.create_game_price_value);
        Activity price = next(GameSetPriceActivity.class);
        click(price, R.id.set_price_prepay_btn);
        type(price, R.id.set_price_item_name, "会员");
        type(price, R.id.set_price_item_cost, "100");
        click(price, R.id.set_price_refund_time);
        Activity refund = next(GameRefundSettingActivity.class);
        click(refund, R.id.refund_setting_support_btn);
        pickTime(refund, R.id.refund_setting_time, 2);
        click(refund, R.id.rightbutton);
        back(price, refund);
        waitForText(price, "退款截止时间：");
        click(price, R.id.rightbutton);
        back(create, price);
        click(create, R.id.create_game_confirm_btn);
        Activity apply = next(ApplyGameActivity.class);
        click(apply, R.id.apply_game_detail_descr_more_btn);
        waitForText(apply, "退款截止时间:");
        waitForText(apply, "会员: 100钻石");
        long deadline = info(apply.getIntent().getStringExtra("gameid")).game_info.refund_end_time * 1000;
        assertTrue(deadline > System.currentTimeMillis() + 86400000L && deadline < System.currentTimeMillis() + 3 * 86400000L);
    }
}
