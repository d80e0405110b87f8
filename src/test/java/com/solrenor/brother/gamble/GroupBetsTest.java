package com.solrenor.brother.gamble;

import static com.solrenor.brother.games.Steps.find;
import static com.solrenor.brother.games.Steps.tapRow;
import static com.solrenor.brother.games.Steps.waitForText;
import static com.solrenor.brother.gamble.Bets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import com.solrenor.brother.R;
import com.solrenor.brother.match.GroupGameResult;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.gamble.*;
import com.solrenor.brother.ui.game.SelectItemActivity;
import com.solrenor.brother.widget.ListItem2Layout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import start.Screens;

/** The bets tab of a game, the group's bet list from it, its start hole and donation pot. */
@RunWith(RobolectricTestRunner.class)
public class GroupBetsTest {

    /** Picks a hole on the hole screen for a start (or end) hole and saves it. */
    static void pickHole(Activity caller, int row, String hole) {
        click(caller, row);
        Activity holes = next(GambleHoleSequenceActivity.class);
        waitForText(holes, hole).performClick();
        click(holes, R.id.rightbutton);
        back(caller, holes);
    }

    @Test
    public void startHoleRotatesTheGroupsHoleOrderFromTheHolePicked() {
        Bets game = new Bets("1390000730", "1011");
        Activity add = game.addScreen();
        waitForText(add, "A场1");
        pickHole(add, R.id.gamble_add_set_initial_hole, "A场3");
        toast("保存成功");
        waitForText(add, "A场3");
        assertEquals("3,4,5,6,7,8,9,1,2", game.read().holeorder);
        pickHole(add, R.id.gamble_add_set_initial_hole, "A场9"); // shown 7th in the new order
        assertTrue(Screens.waitFor(() -> "9,1,2,3,4,5,6,7,8".equals(game.read().holeorder), 10000));
        waitForText(add, "A场9");
    }

    @Test
    public void aBetRowOpensItsResultsAndIsDeleted() throws Exception {
        Bets game = new Bets("1390000740", "1011");
        game.bet("四人斗", "4_skin");
        game.scores(1, 5, 4, 6, 6);
        Activity add = game.addScreen();
        waitForText(add, "丁");
        tapRow(add, "四人斗");
        Intent web = Screens.nextStarted(10000);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String page = Screens.page(web.getStringExtra("url"));
        assertTrue(page, page.contains("<td>甲</td><td>+1</td></tr><tr><td>乙</td><td>+3</td>"));
        LinearLayout rows = add.findViewById(R.id.gamble_list_layout);
        rows.getChildAt(0).findViewById(R.id.team_game_group_item_delete).performClick();
        assertTrue(Screens.waitFor(() -> rows.getChildCount() == 0, 10000));
        assertTrue(game.read().gambles.isEmpty());
    }

    @Test
    public void donationPotIsSetOnOneOfTheGroupsBets() {
        Bets game = new Bets("1390000750", "1011");
        game.bet("四人斗", "4_skin");
        Activity add = game.addScreen();
        waitForText(add, "四人斗");
        click(add, R.id.gamble_add_donate_pot);
        Activity pot = next(GambleJuanGuoActivity.class);
        click(pot, R.id.gamble_juanguo_select_gamble);
        Activity which = next(GambleJuanguoGambleActivity.class);
        waitForText(which, "选择游戏").performClick();
        back(pot, which);
        click(pot, R.id.gamble_juanguo_select_way);
        Activity way = next(SelectItemActivity.class);
        tapRow(way, "每洞捐1点");
        back(pot, way);
        click(pot, R.id.gamble_juanguo_confirm_btn);
        toast("请输入正整数"); // no points yet
        ((ListItem2Layout) pot.findViewById(R.id.gamble_juanguo_edit_pointnum)).getRightEditTextView().setText("2");
        click(pot, R.id.gamble_juanguo_confirm_btn);
        toast("保存成功");
        back(add, pot);
        GroupGameResult saved = game.read();
        assertEquals(saved.gambles.get(0).gambleid + " juanguo_1_point 2", saved.juanguo.gambleid + " " + saved.juanguo.juanguo_type + " " + saved.juanguo.juanguo_point);
        waitForText(add, "已设置");
    }

    @Test
    public void betsTabShowsTheGroupsResultsFromItsScores() throws Exception {
        Bets game = new Bets("1390000710", "1011");
        game.bet("四人斗", "4_skin");
        game.scores(1, 4, 5, 5, 6); // 甲 beats all three, 乙 and 丙 halve, both beat 丁
        game.scores(2, 3, 3, 4, 4);
        Activity detail = game.tab();
        WebView web = detail.findViewById(R.id.game_gamble_detail_webview);
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String page = Screens.page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("已计2洞") && page.contains("<td>甲</td><td>+5</td></tr><tr><td>乙</td><td>+2</td></tr><tr><td>丙</td><td>-2</td></tr><tr><td>丁</td><td>-5</td>"));
    }

    @Test
    public void withoutTheBasicPackageTheTabOffersItsPurchaseInsteadOfTheBetList() {
        Bets game = new Bets("1390000720", "1011");
        Activity detail = game.tab();
        assertTrue(Screens.waitFor(() -> detail.findViewById(R.id.game_gamble_empty_text).isShown(), 10000));
        click(detail, R.id.game_gamble_empty_text);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), "该功能需开通") != null), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
