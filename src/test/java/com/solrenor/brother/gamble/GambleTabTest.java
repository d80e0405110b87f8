package com.solrenor.brother.gamble;

import static com.solrenor.brother.gamble.Bets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.GameDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.Screens;

/** Job 7: the bets tab of a game shows the group's results, settled from its scores. */
@RunWith(RobolectricTestRunner.class)
public class GambleTabTest {

    @Test
    public void betsTabShowsTheGroupsResultsFromItsScores() {
        Bets game = new Bets("1390000710");
        game.bet("四人斗", "4_skin");
        game.scores(1, 4, 5, 5, 6); // 甲 beats all three, 乙 and 丙 halve, both beat 丁
        game.scores(2, 3, 3, 4, 4);
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameid", game.gameid).putExtra("groupid", game.groupid));
        ((RadioGroup) detail.findViewById(0).getParent()).check(2);
        WebView web = detail.findViewById(R.id.game_gamble_detail_webview);
        assertTrue(Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String page = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("已计2洞") && page.contains("甲</td><td class=\"points\">+5") && page.contains("乙</td><td class=\"points\">+2")
                && page.contains("丙</td><td class=\"points\">-2") && page.contains("丁</td><td class=\"points\">-5"));
    }

    @Test
    public void withoutTheBasicPackageTheTabOffersItsPurchaseInsteadOfTheBetList() {
        Bets game = new Bets("1390000720");
        Activity detail = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gameid", game.gameid).putExtra("groupid", game.groupid));
        ((RadioGroup) detail.findViewById(0).getParent()).check(2);
        assertTrue(Screens.waitFor(() -> detail.findViewById(R.id.game_gamble_empty_text).isShown(), 10000));
        click(detail, R.id.game_gamble_empty_text);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), "该功能需开通") != null), 10000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
