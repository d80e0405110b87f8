package com.solrenor.brother.games;

import static com.solrenor.brother.games.Desk.*;
import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import com.solrenor.brother.R;
import com.solrenor.brother.match.TeamAccountResponse;
import com.solrenor.brother.request.TeamAccountRequest;
import com.solrenor.brother.ui.game.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.*;
import stubs.*;

/** The organiser's tools: fees and income, a player's check-in and payment, the refund deadline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrganiserTest {

    private static int teamWallet(String gameid) {
        TeamAccountRequest wallet = new TeamAccountRequest();
        wallet.teamid = Integer.parseInt(info(gameid).game_info.teamid);
        return (int) Float.parseFloat(((TeamAccountResponse) SignIn.call(wallet, TeamAccountResponse.class)).team_account_money);
    }

    @Test
    public void feesPaidAreTheIncomeAndGoBackWhenAPlayerIsTakenOffOrTheGameCancelled() {
        int organiser = person("组织者", 150);
        String gameid = game(1, FEES, 0);
        int player = person("小李", 100);
        enterPassword(RegisterTest.signUpForm(gameid, true), confirmFee("100"), "135790");

        Activity apply = page(organiser, gameid, "小李");
        waitForText(apply, "补款").performClick();
        Activity pay = next(ApplyGamePayDialogActivity.class);
        click(pay, R.id.bottom_confirm_btn);
        toast("请选择付款项");
        click(pay, R.id.pay_check_btn);
        click(pay, R.id.bottom_confirm_btn);
        enterPassword(pay, confirmFee("100"), "135790");
        toast("支付成功");
        back(apply, pay);
        assertTrue(Screens.waitFor(() -> !apply.findViewById(R.id.apply_game_detail_bottom_pay_btn).isShown(), 10000));

        menu(apply, "其他管理功能");
        Activity tools = next(ApplyGameOtherManagerAcitivty.class);
        menu(tools, "收入明细");
        Activity income = next(IncomeDetailsAcitivty.class);
        waitForText(income, "收入：200钻石");
        waitForText(income, "小李");
        assertEquals(200, teamWallet(gameid)); // the team's wallet holds the fees

        tapRow(apply, "调整"); // the organiser takes the player off: the fee goes back
        popup(apply, v -> find(v, "删除队员")).performClick();
        Activity squad = next(SelectMulTeamPlayerActivity.class);
        tapRow(squad, "小李");
        click(squad, R.id.rightbutton);
        dialogButton(R.id.confirm_dialog_positive);
        back(apply, squad);
        assertTrue(Screens.waitFor(() -> shown(apply, "小李") == null, 10000));
        assertEquals(100, Booking.Wallet.balance(player));

        waitForText(tools, "取消比赛").performClick();
        dialogButton(R.id.confirm_dialog_positive);
        assertTrue(Screens.waitFor(tools::isFinishing, 10000));
        assertEquals(5, info(gameid).game_info.gamestate);
        assertEquals(150, Booking.Wallet.balance(organiser));
        assertEquals(0, teamWallet(gameid));
    }

    @Test
    public void theOrganiserChecksAPlayerInAndMarksTheirPayment() {
        int organiser = person("组织者", 0);
        String gameid = game(1, null, 0);
        person("小郑", 0);
        waitForText(RegisterTest.signUpForm(gameid, false), "取消报名");

        Activity apply = page(organiser, gameid, "小郑");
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

        menu(apply, "其他管理功能");
        tapRow(next(ApplyGameOtherManagerAcitivty.class), "小郑");
        Activity player = next(ApplyPlayerInfoActivity.class);
        waitForText(player, "已签到  未付");
        tapRow(player, "签到付费");
        dialogWith(R.id.ispayed_btn).findViewById(R.id.ispayed_btn).performClick();
        ((EditText) dialogWith(R.id.pay_money_edit).findViewById(R.id.pay_money_edit)).setText("80");
        dialogButton(R.id.confirm_dialog_positive);
        toast("修改成功");
        waitForText(player, "已签到  已付：80元"); // read back from the stand-in after saving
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
        click(price, R.id.rightbutton);
        back(create, price);
        click(create, R.id.create_game_confirm_btn);
        Activity apply = next(ApplyGameActivity.class);
        click(apply, R.id.apply_game_detail_descr_more_btn);
        waitForText(apply, "退款截止时间:");
        waitForText(apply, "会员: 100钻石");
        assertTrue(info(apply.getIntent().getStringExtra("gameid")).game_info.refund_end_time * 1000 > System.currentTimeMillis() + 86400000L);
    }
}
