package com.solrenor.brother.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.VerifyDao;
import com.solrenor.brother.receiver.PushReceiver;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.session.VerifyMessageActivity;
import com.solrenor.brother.ui.team.TeamCardActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.ui.team.TeamManageActivity;
import com.solrenor.brother.ui.team.TeamMemberActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import stubs.ApiStub;

/**
 * A team's page for guests and members (joining, the notice, adding, sharing,
 * quitting), its members, admins and leader, and a member's team card.
 */
public class TeamDetailTest extends Steps {

    @Test
    public void aJoinRequestReachesTheLeaderWhoAcceptsIt() {
        int leader = user("13914000301", "Zhou");
        user("13914000302", "Wu");
        as("13914000301");
        int id = team("白鹭队", "");
        as("13914000302");
        Activity detail = open(TeamDetailActivity.class, id);
        tap(detail, "申请加入球队");
        confirm();
        sees(detail, "已申请");
        Activity again = open(TeamDetailActivity.class, id);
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
        Activity verify = open(VerifyMessageActivity.class);
        sees(verify, "“我是Wu”");
        tap(verify, "接受");
        sees(verify, "已接受");
        sees(open(TeamMemberActivity.class, id), "Wu");
    }

    @Test
    public void theLeaderPostsANoticeAndAddsAMateWhoSharesAndLeaves() {
        user("13914000311", "Feng");
        int mate = user("13914000312", "Chen");
        as("13914000311");
        int id = team("海燕队", "");
        Activity detail = open(TeamDetailActivity.class, id);
        tap(detail, R.id.team_detail_notice_content);
        edit(detail, "周六早上七点集合");
        tap(detail, "添加成员");
        Intent pick = Screens.nextStarted(10000);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", "" + mate));
        sees(detail, "2人");

        as("13914000312");
        Activity mine = open(TeamDetailActivity.class, id);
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

    private static Activity manage(int id, int creator) {
        return Screens.open(screen(TeamManageActivity.class).putExtra("teamid", id).putExtra("teamcreatorid", creator));
    }

    /** The leader label of the admin row showing this name. */
    private static String leaderLabel(Activity manage, String name) {
        return ((TextView) ((View) sees(manage, name).getParent()).findViewById(R.id.set_leader)).getText().toString();
    }

    @Test
    public void theLeaderMakesAMemberAdminAndHandsOverTheLead() {
        int lead = user("13914000401", "Gao");
        int hu = user("13914000402", "Hu");
        int jiang = user("13914000403", "Jiang");
        as("13914000401");
        int id = team("雄鹰队", hu + "," + jiang);
        Activity members = Screens.open(screen(TeamMemberActivity.class).putExtra("teamid", id)
                .putExtra("teamadmin", true).putExtra("teamcreatorid", lead));
        sees(members, "Jiang");
        tap(members, "管理");
        menu("设置队长和管理员");
        Activity manage = next(TeamManageActivity.class);
        tap(manage, "添加管理员");
        Activity picker = next(SelectFriendListActivity.class);
        tap(picker, "Hu");
        tap(picker, R.id.friend_list_bottom_confirm_btn);
        assertTrue(Screens.waitFor(picker::isFinishing, 10000));

        Activity admins = manage(id, lead);
        assertEquals("设为队长", leaderLabel(admins, "Hu"));
        tap(((View) sees(admins, "Hu").getParent()).findViewById(R.id.set_leader));
        assertTrue(Screens.waitFor(() -> "队长".equals(leaderLabel(admins, "Hu")), 10000));
        assertEquals("设为队长", leaderLabel(admins, "Gao"));
    }

    @Test
    public void aMemberSetsTheirTeamCardAndSortsByHandicap() {
        user("13914000411", "Kong");
        int lu = user("13914000412", "Lu");
        as("13914000411");
        int id = team("飞燕队", "" + lu);
        as("13914000412");
        Activity card = open(TeamCardActivity.class, id);
        sees(card, "Lu");
        tap(card, R.id.team_card_item_nickname_layout);
        edit(card, "陆队副");
        tap(card, R.id.team_card_item_mobile_layout);
        edit(card, "12345");
        toast("请输入正确的手机号");
        Activity members = open(TeamMemberActivity.class, id);
        sees(members, "陆队副");
        tap(members, "排序");
        menu("球队比赛差点排序");
        assertTrue(Screens.waitFor(() -> members.findViewById(R.id.team_member_chadian_listview).isShown()
                && find(members.findViewById(R.id.team_member_chadian_listview), "Kong") != null, 10000));
    }
}
