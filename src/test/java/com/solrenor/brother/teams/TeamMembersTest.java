package com.solrenor.brother.teams;

import static com.solrenor.brother.teams.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.team.TeamCardActivity;
import com.solrenor.brother.ui.team.TeamManageActivity;
import com.solrenor.brother.ui.team.TeamMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.Screens;
import stubs.ApiStub;

/** Job 5: the member list, admins and leader, and a member's team card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TeamMembersTest {

    @Before
    public void setUp() {
        ApiStub.start();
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
        Activity card = Screens.open(screen(TeamCardActivity.class).putExtra("teamid", id));
        sees(card, "Lu");
        tap(card, R.id.team_card_item_nickname_layout);
        edit(card, "陆队副");
        tap(card, R.id.team_card_item_mobile_layout);
        edit(card, "12345");
        toast("请输入正确的手机号");
        Activity members = Screens.open(screen(TeamMemberActivity.class).putExtra("teamid", id));
        sees(members, "陆队副");
        tap(members, "排序");
        menu("球队比赛差点排序");
        assertTrue(Screens.waitFor(() -> members.findViewById(R.id.team_member_chadian_listview).isShown()
                && find(members.findViewById(R.id.team_member_chadian_listview), "Kong") != null, 10000));
    }
}
