package com.solrenor.brother.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;

import start.Screens;
import stubs.ApiStub;
import stubs.Jianghu;

@RunWith(RobolectricTestRunner.class)
public class ScoreAnalysisTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    /** The Jianghu tab's "成绩分析" tile, tapped. */
    private static void tapAnalysisTile() {
        Activity main = Screens.open(Ui.intent(GolfActivity.class));
        main.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        Ui.click("成绩分析");
    }

    @Test
    public void analysisWaitsForThePurchaseAndWeChatPayLeavesItUnpaid() {
        Ui.signIn("13918100001");
        tapAnalysisTile();
        Ui.waitText("该功能需开通基础服务包后使用");
        Ui.click("去开通");
        Activity purchase = Screens.open(Ui.next(GolfbWebViewActivity.class));
        WebView web = purchase.findViewById(R.id.base_webview_id);
        String page = Ui.page(web);
        assertTrue(page, page.contains("未开通") && page.contains("¥98"));

        Ui.tap(web, Ui.link(page, "https://wx.tenpay.com/"));
        assertEquals("https://web.service.example/", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(Ui.page(web).contains("未支付"));
        tapAnalysisTile();
        Ui.waitText("该功能需开通基础服务包后使用");
    }

    /** A finished round of these holes, each "par strokes putts tee" (tee L, M, R or -; S: from a greenside bunker). */
    private static void round(int uid, String gameid, long secondsAgo, String... holes) {
        Jianghu.Round r = new Jianghu.Round();
        r.uid = uid;
        r.gameid = gameid;
        r.time = Instant.now().getEpochSecond() - secondsAgo;
        r.handicap = "12";
        for (String h : holes) {
            String[] f = h.split(" ");
            Jianghu.Hole hole = new Jianghu.Hole();
            hole.par = Integer.parseInt(f[0]);
            hole.gross = Integer.parseInt(f[1]);
            hole.putts = Integer.parseInt(f[2]);
            hole.fairway = f[3].startsWith("L") ? "left" : f[3].startsWith("M") ? "middle" : f[3].startsWith("R") ? "right" : "";
            hole.sand = f[3].endsWith("S");
            r.holes.add(hole);
            r.gross += hole.gross;
        }
        Jianghu.finished(r);
    }

    /** The left and right values of the result row with this title. */
    private static String row(Activity show, String title) {
        View row = (View) Ui.find(show.getWindow().getDecorView(), title).getParent().getParent();
        return ((TextView) row.findViewById(R.id.record_analysis_list_item_left)).getText() + " | "
                + ((TextView) row.findViewById(R.id.record_analysis_list_item_right)).getText();
    }

    private static Activity analyse(Activity analysis) {
        analysis.findViewById(R.id.record_analysis_start_btn).performClick();
        return Screens.open(Ui.next(RecordAnalysisShowActivity.class));
    }

    @Test
    public void paidAnalysisComparesMyLatestGamesWithAFriendsByGamesOrByDays() {
        Friend sun = new Friend();
        sun.id = Ui.user("13918100003", "Sun");
        sun.nickname = "Sun";
        int me = Ui.signIn("13918100002");
        Jianghu.grant(me, "basic_package_jurisdiction");
        for (int i = 0; i < 10; i++) {
            round(me, "a" + i, 3600 * i, "4 4 2 M", "3 4 2 -", "5 6 2 L");
        }
        round(me, "a10", 15 * 86400, "4 9 3 R");
        round(sun.id, "b1", 60, "4 5 1 RS");
        round(sun.id, "b2", 120, "4 3 1 M");
        tapAnalysisTile();
        Ui.next(RecordAnalysisActivity.class);

        Activity analysis = Screens.open(Ui.intent(RecordAnalysisActivity.class).putExtra("pkuserbean", sun));
        Activity show = analyse(analysis);
        assertEquals("最近10场", ((TextView) show.findViewById(R.id.title)).getText().toString());
        assertEquals("10 | 2", row(show, "总场次"));
        assertEquals("14.0 | 4.0", row(show, "平均每场总杆数"));
        assertEquals("33% | 50%", row(show, "On果岭率"));
        assertEquals("4.0 | 0.0", row(show, "标准杆3杆"));
        assertEquals("2.0 | 0.5", row(show, "柏忌"));
        assertEquals("50% | 0%", row(show, "偏左"));
        assertEquals("0% | 50%", row(show, "偏右"));

        analysis.findViewById(R.id.record_analysis_field_time_btn).performClick();
        Ui.click("最近20天");
        Activity byDays = analyse(analysis);
        assertEquals("最近20天", ((TextView) byDays.findViewById(R.id.title)).getText().toString());
        assertEquals("11 | 2", row(byDays, "总场次"));
        assertEquals("13.5 | 4.0", row(byDays, "平均每场总杆数"));
    }
}
