package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.solrenor.brother.R;
import com.solrenor.brother.api.*;
import com.solrenor.brother.match.TeamListResponse;
import com.solrenor.brother.match.TeamMembersResponse;
import com.solrenor.brother.model.*;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.friends.*;
import com.solrenor.brother.ui.session.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.stream.Collectors;

import start.Screens;
import start.SignIn;
import stubs.Friends;

/** The friend picker in the modes its callers use. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** Opens the picker, checks the friends named (comma separated) and confirms. */
    private static Activity pick(String names, Object... extras) {
        Activity picker = open(SelectFriendListActivity.class, extras);
        for (String name : names.split(",")) {
            row(shows(picker, name)).performClick();
        }
        click(picker, R.id.friend_list_bottom_confirm_btn);
        return picker;
    }

    @Test
    public void twoFriendsPickedStartAGroupChat() {
        int uma = user("13750000001", "Uma");
        int vic = user("13750000002", "Vic");
        int wes = user("13750000003", "Wes");
        follow("13750000002", uma);
        follow("13750000003", uma);
        follow("13750000001", vic, wes);
        click(open(SelectFriendListActivity.class, "from", "groupchat"), R.id.friend_list_bottom_confirm_btn);
        toast("请选择球友！");
        pick("Vic,Wes", "from", "groupchat");
        Intent chat = Screens.nextStarted(10000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chattype", 0));
        assertEquals("Uma、Vic、Wes", chat.getStringExtra("title"));
    }

    @Test
    public void oneFriendIsPickedBySearchingTheirName() {
        int xia = user("13750000004", "Xia");
        int yan = user("13750000005", "Yan");
        follow("13750000005", xia);
        follow("13750000004", yan);
        Activity picker = open(SelectFriendListActivity.class, "from", "oneFriend");
        ((View) shows(picker, "搜索").getParent()).performClick();
        Screens.waitFor(() -> picker.findViewById(R.id.friend_search_edit_text) != null, 5000);
        type(picker, R.id.friend_search_edit_text, "ya");
        row(shows(picker.findViewById(R.id.friend_list_search_layout), "Yan")).performClick();
        assertEquals(yan, ((Friend) shadowOf(picker).getResultIntent().getSerializableExtra("result")).id);
    }

    @Test
    public void aPlayerWithoutAccountFromTheContactsIsAddedAndPicked() {
        user("13750000006", "Zoe");
        contactsOnThePhone();
        as("13750000006");
        Activity picker = open(SelectFriendListActivity.class, "from", "selectplayer");
        ((View) shows(picker, "从通讯录添加").getParent()).performClick();
        Activity contacts = next();
        ListView list = contacts.findViewById(R.id.contact_list_listview);
        int at = list.getPositionForView(shows(contacts, "欧力"));
        list.performItemClick(list.getChildAt(at), at, at);
        back(contacts, picker);
        Activity add = next();
        shows(add, "13740000099");
        shows(add, "保存").performClick();
        back(add, picker);
        ((View) shows(picker, "未注册的好友").getParent()).performClick();
        assertTrue(((CheckBox) row(shows(picker, "欧力")).findViewById(R.id.friend_list_item_checkbox)).isChecked());
        picker.onBackPressed();
        Friend player = ((ArrayList<Friend>) shadowOf(picker).getResultIntent().getSerializableExtra("result")).get(0);
        assertEquals("欧力 2", player.nickname + " " + player.type);
    }

    private static TeamMembersResponse members(int team) {
        TeamUserListRequest list = new TeamUserListRequest();
        list.teamid = team;
        return (TeamMembersResponse) SignIn.call(list, TeamMembersResponse.class);
    }

    private static String names(List<Friend> friends) {
        return friends.stream().map(f -> f.nickname).collect(Collectors.joining(","));
    }

    @Test
    public void aTeamIsMadeManagedAndSignedUpForAGame() {
        int abe = user("13750000007", "Abe");
        int[] others = {user("13750000008", "Bea"), user("13750000009", "Cal"), user("13750000010", "Dee")};
        for (String phone : new String[] {"13750000008", "13750000009", "13750000010"}) {
            follow(phone, abe);
        }
        follow("13750000007", others);
        Activity picker = pick("Bea,Cal,Dee", "from", "selectfriend");
        CreateTeamRequest create = new CreateTeamRequest();
        create.team_name = "周五球队";
        create.members = ((HashMap<?, ?>) shadowOf(picker).getResultIntent().getSerializableExtra("result")).keySet()
                .stream().map(String::valueOf).collect(Collectors.joining(","));
        SignIn.call(create, BaseResponse.class);
        GetTeamListRequest teams = new GetTeamListRequest();
        teams.userid = abe;
        int team = ((TeamListResponse) SignIn.call(teams, TeamListResponse.class)).team_list.get(0).teamid;

        closes(pick("Bea", "from", "addteamadmin", "teamid", team, "data", members(team).team_user_list));
        closes(pick("Cal", "from", "deleteteammember", "teamid", team, "data", members(team).team_user_list));
        assertEquals("Abe,Bea / Dee", names(members(team).team_admin_list) + " / " + names(members(team).team_user_list));

        Friends.game("g-team", abe, "队际赛", "南山球场", 1767000000L); // Games: a new game
        GameInfo game = new GameInfo();
        game.gameid = "g-team";
        Squad squad = new Squad();
        squad.squad_name = "周五球队";
        picker = pick("Bea,Dee", "from", "helpfriendapply", "teamid", team, "gameinfo", game, "squad_info", new ArrayList<>(List.of(squad)));
        Activity apply = next();
        ((View) shows(apply, "周五球队").getParent()).performClick();
        click(apply, R.id.bottom_confirm_btn);
        back(apply, picker);
        toast("报名成功");
        closes(picker);
    }
}
