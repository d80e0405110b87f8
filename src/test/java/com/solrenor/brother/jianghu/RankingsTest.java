package com.solrenor.brother.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.ScoreDetailActivity;
import com.solrenor.brother.ui.jianghu.TopLineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import start.Screens;
import stubs.ApiStub;
import stubs.Jianghu;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    private static void round(int uid, String gameid, long time, int gross, String handicap) {
        Jianghu.Round r = new Jianghu.Round();
        r.uid = uid;
        r.gameid = gameid;
        r.time = time;
        r.gross = gross;
        r.handicap = handicap;
        r.net = gross - Double.parseDouble(handicap);
        Jianghu.finished(r);
    }

    /** Position, name and score of each row shown, top first. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.rankusername) != null) {
                rows.add(((TextView) row.findViewById(R.id.rank)).getText() + " " + ((TextView) row.findViewById(R.id.rankusername)).getText()
                        + " " + ((TextView) row.findViewById(R.id.rankscore)).getText());
            }
        }
        return rows;
    }

    @Test
    public void monthlyRankShowsMyFriendsBestRoundsThisMonthAndTheMenuSwitchesToHandicaps() {
        long now = Instant.now().getEpochSecond();
        long lastMonth = YearMonth.now().atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 3600;
        int li = Ui.user("13918000002", "Li"), wang = Ui.user("13918000003", "Wang"), zhao = Ui.user("13918000004", "Zhao");
        int me = Ui.user("13918000001", "Ma");
        Ui.signIn("13918000001");
        Jianghu.friends(me, li, wang);
        round(me, "r1", now - 60, 88, "16.2");
        round(me, "r2", now, 85, "15.8");
        round(li, "r3", lastMonth, 72, "8.9");
        round(li, "r4", now, 79, "8.4");
        round(wang, "r5", now, 92, "20.5");
        round(zhao, "r6", now, 70, "2.0");

        Activity top = Screens.open(Ui.intent(TopLineActivity.class));
        ListView list = top.findViewById(R.id.toplinelistview);
        assertTrue(Screens.waitFor(() -> rows(list).equals(List.of("1 Li 79", "2 Ma 85", "3 Wang 92")), 10000));
        ((View) Ui.find(list, "Li").getParent()).performClick();
        Intent detail = Ui.next(ScoreDetailActivity.class);
        assertEquals("r4", detail.getStringExtra("gameid"));

        top.findViewById(R.id.rightimgbutton).performClick();
        Ui.click("差点榜");
        assertTrue(Screens.waitFor(() -> rows(list).equals(List.of("1 Li 8.4", "2 Ma 15.8", "3 Wang 20.5")), 10000));
        assertEquals("差点榜", ((TextView) top.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void withoutFinishedRoundsTheRankSaysSo() {
        Ui.user("13918000005", "Qian");
        Ui.signIn("13918000005");
        Screens.open(Ui.intent(TopLineActivity.class));
        Ui.waitText("您和好友暂无打球成绩");
    }
}
