package com.solrenor.brother.gamble;

import static com.solrenor.brother.games.Steps.find;
import static com.solrenor.brother.games.Steps.tapRow;
import static com.solrenor.brother.games.Steps.waitForText;
import static com.solrenor.brother.gamble.Bets.*;
import static org.junit.Assert.*;
import android.app.Activity;
import android.view.ViewGroup;
import com.solrenor.brother.R;
import com.solrenor.brother.match.GroupGameResult;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.ui.gamble.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.HashSet;
import java.util.Set;
import start.Screens;

/** A 3-4 player bet made and edited, and two-player bets, one per pair. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class BetEditTest {

    /** From the bet list's "add" row, a rule picked from the library's system rules. */
    static Activity newBet(Activity add, String rule) {
        waitForText(add, "点击添加游戏");
        click(add, R.id.gamble_add_btn);
        Activity edit = next(GambleGameEditActivity.class);
        click(edit, R.id.gamble_game_edit_select_rule);
        Activity rules = next(GambleRuleActivity.class);
        inRow(rules, rule, "选择").performClick();
        back(edit, rules);
        return edit;
    }

    @Test
    public void threePlayerBetIsMadeWithThePlayersPickedThenItsEndHoleChanged() {
        Bets game = new Bets("1390000760", "1011");
        Activity edit = newBet(game.addScreen(), "三人斗");
        click(edit, R.id.gamble_game_edit_select_player);
        Activity picker = next(GambleSelectPlayerActivity.class);
        for (String name : new String[] {"乙", "丙", "丁"}) tapRow(picker, name);
        click(picker, R.id.rightbutton);
        back(edit, picker);
        waitForText(edit, "乙,丙,丁");
        click(edit, R.id.gamble_game_edit_add_btn);
        toast("添加成功");
        GameRule bet = game.read().gambles.get(0);
        assertEquals("三人斗 1 9 " + game.uids[1] + "," + game.uids[2] + "," + game.uids[3],
                bet.gamblecfg.rulename + " " + bet.firstholeindex + " " + bet.lastholeindex + " " + bet.players);

        Activity add = game.addScreen();
        inRow(add, "三人斗", "丁");
        ((ViewGroup) add.findViewById(R.id.gamble_list_layout)).getChildAt(0).findViewById(R.id.team_game_group_item_detail).performClick();
        edit = next(GambleGameEditActivity.class);
        GroupBetsTest.pickHole(edit, R.id.gamble_game_edit_end_hole, "A场5");
        waitForText(edit, "A场5");
        click(edit, R.id.gamble_game_edit_add_btn);
        toast("添加成功");
        assertEquals("5", game.read().gambles.get(0).lastholeindex);
    }

    @Test
    public void aWeightedRuleOpensItsWeightAndMeatEditorsAndIsSavedWithTheRanksPicked() {
        Bets game = new Bets("1390000850", "1011");
        Activity edit = newBet(game.addScreen(), "加权三点(头尾总加)");
        click(edit, R.id.gamble_game_edit_weight_cfg_value);
        Activity weights = next(GambleWeightCfgActivity.class);
        waitForText(weights, "总");
        click(weights, R.id.rightbutton);
        back(edit, weights);
        waitForText(edit, "头2尾1总1");
        click(edit, R.id.gamble_game_edit_select_rule);
        click(next(GambleRuleDetailActivity.class), R.id.rule_detail_chirou_btn);
        waitForText(next(GambleRuleChiRouActivity.class), "全吃");
        ViewGroup ranks = edit.findViewById(R.id.gamble_game_edit_select_position_layout);
        String[] names = {"丁", "丙", "乙", "甲"};
        for (int i = 0; i < 4; i++) {
            ranks.getChildAt(i).performClick();
            Activity picker = next(GambleSelectPlayerActivity.class);
            tapRow(picker, names[i]);
            back(edit, picker);
        }
        click(edit, R.id.gamble_game_edit_add_btn);
        toast("添加成功");
        GameRule bet = game.read().gambles.get(0);
        assertEquals("4_xyz_best_worst_totaladd 2,1,1 " + game.uids[3] + "," + game.uids[2] + "," + game.uids[1] + "," + game.uids[0],
                bet.gamblecfg.ename + " " + bet.weight_cfg + " " + bet.initorder);
    }

    @Test
    public void aBetWithoutARuleIsNotSent() {
        Bets game = new Bets("1390000770", "1011");
        Activity add = game.addScreen();
        waitForText(add, "点击添加游戏");
        click(add, R.id.gamble_add_btn);
        Activity edit = next(GambleGameEditActivity.class);
        click(edit, R.id.gamble_game_edit_add_btn);
        toast("请选择游戏规则");
        assertTrue(game.read().gambles.isEmpty());
    }

    @Test
    public void aTwoPlayerRuleMakesOneBetForEachPairOfTheGroup() {
        Bets game = new Bets("1390000780", "1011");
        newBet(game.addScreen(), "两人比洞");
        Activity pairs = next(GambleTwoPlayerActivity.class);
        ViewGroup rows = pairs.findViewById(R.id.gamble_two_people_edit_group_layout);
        assertEquals(6, rows.getChildCount()); // 4 players, 4*3/2 pairs
        click(pairs, R.id.gamble_two_people_edit_add_btn);
        toast("添加成功");
        GroupGameResult saved = game.read();
        Set<String> pairsSaved = new HashSet<>();
        for (GameRule bet : saved.groupgames.get(0).gambles) {
            assertEquals("两人比洞", bet.gamblecfg.rulename);
            pairsSaved.add(bet.players);
        }
        assertEquals(6, pairsSaved.size());
        assertTrue(saved.gambles.isEmpty());
        Activity add = game.addScreen();
        inRow(add, "两人比洞", "丁");
    }
}
