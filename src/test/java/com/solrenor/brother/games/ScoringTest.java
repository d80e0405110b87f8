package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.model.PlayerSlots;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.GetGameScoreRequest;
import com.solrenor.brother.ui.game.*;
import com.solrenor.brother.widget.score.ScoringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;

/** Live scoring of a group, on its card and hole cards; caddies invited to score. */
@RunWith(RobolectricTestRunner.class)
public class ScoringTest {

    /** The score card's grid once it shows the cell at (column, row). */
    static ScoringView grid(Activity detail, int column, int row) {
        ScoringView[] grid = new ScoringView[1];
        assertTrue(Screens.waitFor(() -> (grid[0] = detail.findViewById(R.id.scoring_mid_layout)) != null && grid[0].findViewAt(column, row) != null, 10000));
        return grid[0];
    }

    @Test
    public void scoresEnteredOnAHoleCardAreKeptShownAndUploaded() {
        Play game = new Play("13900000701", "13900000702", "Zhao");
        Activity detail = open(GameDetailActivity.class, "gameid", game.gameid, "groupid", game.groupid);
        ScoringView grid = grid(detail, 3, 2);
        int par = ((ScoreRecord2) grid.findViewAt(3, 0).getTag()).par;
        grid.findViewAt(3, 1).performClick(); // hole 3 of the first player
        Activity card = next(GameScoreCardActivity.class);
        ViewGroup rows = card.findViewById(R.id.score_card_player_layout);
        View mine = rows.getChildAt(0), his = rows.getChildAt(1);
        for (int id : new int[] {R.id.score_card_item_gross_plus, R.id.score_card_item_gross_plus, R.id.score_card_item_push_plus}) mine.findViewById(id).performClick();
        his.findViewById(R.id.score_card_item_gross_minus).performClick(); // an unscored hole starts at par
        click(card, R.id.score_card_confirm_btn);
        back(detail, card);
        assertTrue(Screens.waitFor(() -> find(grid(detail, 3, 1).findViewAt(3, 1), "" + (par + 1)) != null, 10000));
        assertEquals(2, new GolfDataStore(RuntimeEnvironment.getApplication()).getScores(game.gameid, game.groupid, false).size());
        GetGameScoreRequest req = new GetGameScoreRequest();
        req.gameid = game.gameid;
        req.groupid = game.groupid;
        GameDetailResponse onServer = (GameDetailResponse) SignIn.call(req, GameDetailResponse.class);
        assertEquals((par + 1) + "/1 " + par + "/0", onServer.score_complex.get(1).p4.gross + "/" + onServer.score_complex.get(1).p4.push
                + " " + onServer.score_complex.get(2).p4.gross + "/" + onServer.score_complex.get(2).p4.push);
    }

    @Test
    public void aFourBallSideScoresForBothItsPlayers() {
        int me = signIn("13900000705");
        CreateGameRequest create = new CreateGameRequest();
        create.gametype = 3;
        create.gameformat = 1; // two against two, by holes
        create.courseid = "102";
        create.court_info = "1021,1022";
        create.pre_starttime = "" + System.currentTimeMillis();
        create.attenders = "0:" + me;
        create.attender_tland = me + ",BLUE";
        for (String phone : new String[] {"13900000706", "13900000707", "13900000708"}) {
            int uid = SignIn.register(phone, "pw123456", phone).uid;
            create.attenders += "," + uid;
            create.attender_tland += "|" + uid + ",WHITE";
        }
        String gameid = ((GroupChatInfo) SignIn.call(create, GroupChatInfo.class)).gameid, groupid = info(gameid).group_info.get(0).groupid;
        Activity detail = open(GameDetailActivity.class, "gameid", gameid, "groupid", groupid);
        grid(detail, 3, 2).findViewAt(3, 1).performClick();
        Activity card = next(GameScoreFourBallCardActivity.class);
        ViewGroup sides = card.findViewById(R.id.score_card_player_layout);
        assertEquals(2, sides.getChildCount());
        for (int i = 0; i < 2; i++) sides.getChildAt(0).findViewById(R.id.score_card_item_gross_plus).performClick();
        sides.getChildAt(1).findViewById(R.id.score_card_item_gross_minus).performClick();
        click(card, R.id.score_card_confirm_btn);
        back(detail, card);
        GetGameScoreRequest req = new GetGameScoreRequest();
        req.gameid = gameid;
        req.groupid = groupid;
        assertTrue(Screens.waitFor(() -> {
            java.util.List<PlayerSlots> rows = ((GameDetailResponse) SignIn.call(req, GameDetailResponse.class)).score_complex;
            int par = rows.get(0).p4.par;
            return rows.get(1).p4.gross == par + 1 && rows.get(2).p4.gross == par + 1 && rows.get(3).p4.gross == par && rows.get(4).p4.gross == par;
        }, 10000));
    }

    @Test
    public void caddiesInvitedToScoreShowAsScoring() {
        Play game = new Play("13900000703", "13900000704", "Sun");
        Activity detail = open(GameDetailActivity.class, "gameid", game.gameid, "groupid", game.groupid);
        grid(detail, 1, 1);
        Play.menu(detail, "选择球童记分");
        Intent pick = Screens.nextStarted(10000);
        assertEquals(SelectCaddieActivity.class.getName() + " 102", pick.getComponent().getClassName() + " " + pick.getStringExtra("courseid"));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectCaddieIds", "10201"));
        toast("邀请成功");
        Activity caddies = open(SelectCaddieActivity.class, "courseid", "102");
        waitForText(caddies, "记分中"); // 陈静 (10201), now scoring for the group
    }
}
