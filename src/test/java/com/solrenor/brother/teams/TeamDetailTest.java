package com.solrenor.brother.teams;

import static com.solrenor.brother.teams.Steps.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solrenor.brother.R;
import com.solrenor.brother.db.VerifyDao;
import com.solrenor.brother.receiver.PushReceiver;
import com.solrenor.brother.ui.session.VerifyMessageActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.ui.team.TeamMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Screens;
import stubs.ApiStub;

/** Job 4: a team's page for guests and members: joining, the notice, adding, sharing, quitting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TeamDetailTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    @Test
    public void aJoinRequestReachesTheLeaderWhoAcceptsIt() {
        int leader = user("13914000301", "Zhou");
        user("13914000302", "Wu");
        as("13914000301");
        int id = team("白鹭队", "");
        as("13914000302");
        Activity detail = Screens.open(screen(TeamDetailActivity.class).putExtra("teamid", id));
        tap(detail, "申请加入球队");
        confirm();
        sees(detail, "已申请");
        Activity again = Screens.open(screen(TeamDetailActivity.class).putExtra("teamid", id));
        tap(again, "申请加入球队");
        confirm();
        toast("您已申请，请等待审核");

        as("13914000301");
        String push = null;
        for (String line : ApiStub.log()) {
            push = line.startsWith("push x_" + leader + ": ") ? line.substring(line.indexOf('{')) : push;
        }
        assertNotNull("no push to the leader", push);
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("PUSH_NOTIFY_MESSAGE_RECEIVED").putExtra("PUSH_NOTIFY_KEY_MESSAGE", push));
        VerifyDao verifies = new VerifyDao(RuntimeEnvironment.getApplication());
        assertTrue(Screens.waitFor(() -> verifies.getVerifies().size() > 0, 10000));
        Activity verify = Screens.open(screen(VerifyMessageActivity.class));
        sees(verify, "“我是Wu”");
        tap(verify, "接受");
        sees(verify, "已接受");
        sees(Screens.open(screen(TeamMemberActivity.class).putExtra("teamid", id)), "Wu");
    }

    @Test
    public void theLeaderPostsANoticeAndAddsAMateWhoSharesAndLeaves() {
        user("13914000311", "Feng");
        int mate = user("13914000312", "Chen");
        as("13914000311");
        int id = team("海燕队", "");
        Activity detail = Screens.open(screen(TeamDetailActivity.class).putExtra("teamid", id));
        tap(detail, R.id.team_detail_notice_content);
        edit(detail, "周六早上七点集合");
        tap(detail, "添加成员");
        Intent pick = Screens.nextStarted(10000);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "" + mate));
        sees(detail, "2人");

        as("13914000312");
        Activity mine = Screens.open(screen(TeamDetailActivity.class).putExtra("teamid", id));
        sees(mine, "周六早上七点集合");
        tap(mine, R.id.rightimgbutton);
        menu("分享");
        assertTrue(Screens.waitFor(() -> find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "分享到") != null, 10000));
        tap(mine, R.id.rightimgbutton);
        menu("退出球队");
        confirm();
        assertTrue(Screens.waitFor(mine::isFinishing, 10000));
        sees(Screens.open(screen(TeamListActivity.class).putExtra("from", "teamList")), "您当前无球队");
    }
}
