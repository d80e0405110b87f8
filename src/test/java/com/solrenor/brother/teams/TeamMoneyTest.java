package com.solrenor.brother.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.ui.team.MyTeamActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.team.TeamGameListActivity;
import com.solrenor.brother.ui.team.TeamIncomeLogActivity;
import com.solrenor.brother.ui.team.TeamWalletActivity;
import com.solrenor.brother.ui.team.TeamWithdrawActivity;
import com.solrenor.brother.ui.team.TeamWithdrawLogActivity;

import org.junit.Test;

import start.Screens;
import stubs.Teams;

/** A team's games, and its wallet with withdrawals and income. */
public class TeamMoneyTest extends Steps {

    @Test
    public void onlyAdminsAddGamesToATeamsGameList() {
        user("13914000501", "Ou");
        int mate = user("13914000502", "Pan");
        as("13914000501");
        int id = team("银河队", "" + mate);
        Activity detail = open(TeamDetailActivity.class, id);
        sees(detail, "0场");
        tap(detail, "球队比赛");
        Activity games = next(TeamGameListActivity.class);
        sees(games, "暂无球队比赛");
        tap(games, R.id.team_game_list_head_create_game_layout);
        Intent create = Screens.nextStarted(5000);
        assertEquals(CreateGameActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(id + " 1", create.getStringExtra("teamid") + " " + create.getIntExtra("type", 0));

        as("13914000502");
        Activity theirs = open(TeamGameListActivity.class, id);
        sees(theirs, "暂无球队比赛");
        assertFalse(theirs.findViewById(R.id.team_game_list_head_create_game_layout).isShown());
        Activity hub = open(MyTeamActivity.class);
        tap(hub, R.id.team_game_list_btn);
        sees(next(TeamGameListActivity.class), "暂无球队比赛");
    }

    @Test
    public void anAdminWithdrawsWholeUnitsOfTheBalanceAndReadsTheLogs() {
        me("13914000601", "Qu");
        int id = team("金沙队", "");
        Teams.income(id, "春季赛报名费", "120.5", "");
        Teams.addBank(id, "招商银行", "6225880012345678");
        Activity detail = open(TeamDetailActivity.class, id);
        tap(detail, "球队钱包");
        Activity wallet = next(TeamWalletActivity.class);
        sees(wallet, "120.5");
        tap(wallet, R.id.team_wallet_withdraw);
        Activity withdraw = next(TeamWithdrawActivity.class);
        sees(withdraw, "招商银行");
        type(withdraw, R.id.team_withdraw_money_edittext, "121");
        tap(withdraw, R.id.next_btn);
        toast("提现金额必须是小于余额");
        type(withdraw, R.id.team_withdraw_money_edittext, "120");
        tap(withdraw, R.id.next_btn);
        confirm();
        toast("提现成功");
        Activity log = next(TeamWithdrawLogActivity.class);
        sees(log, "招商银行(5678)");
        sees(log, "120元");

        Activity after = open(TeamWalletActivity.class, id);
        sees(after, "0.5");
        tap(after, R.id.team_wallet_income_log);
        Activity income = next(TeamIncomeLogActivity.class);
        sees(income, "春季赛报名费");
        sees(income, "120");
    }

    @Test
    public void anEmptyWalletHasNothingToWithdraw() {
        me("13914000611", "Ren");
        Activity wallet = Screens.open(screen(TeamWalletActivity.class).putExtra("teamid", team("空钱队", "")));
        sees(wallet, "0");
        tap(wallet, R.id.team_wallet_withdraw);
        toast("您的账户余额为0");
    }
}
