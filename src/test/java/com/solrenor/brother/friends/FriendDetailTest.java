package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.*;

import com.solrenor.brother.R;
import com.solrenor.brother.api.*;
import com.solrenor.brother.match.*;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import start.Screens;
import start.SignIn;
import stubs.Friends;

/** Profiles: a friend's settings; a player without an account, claimed or assigned. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {

    @Test
    public void aFriendGetsARemarkNameIsBlockedAndUnfollowed() {
        int kim = user("13730000001", "Kim");
        int lee = user("13730000002", "Lee");
        follow("13730000002", kim);
        CreateTeamRequest team = new CreateTeamRequest();
        team.team_name = "周三球队";
        SignIn.call(team, BaseResponse.class);
        follow("13730000001", lee);

        BaseTitleActivity profile = open(FriendDetailActivity.class, "uid", lee);
        shows(profile, "发消息");
        LinearLayout teams = profile.findViewById(R.id.team_list_layout);
        assertTrue(Screens.waitFor(() -> teams.getChildCount() == 1, 10000));
        profile.rightImageButton.performClick();
        Activity settings = next();
        click(settings, R.id.friend_setting_mark);
        BaseTitleActivity edit = (BaseTitleActivity) next();
        type(edit, R.id.edit_text_id, "老李");
        edit.rightImageButton.performClick();
        back(edit, settings);
        click(settings, R.id.friend_setting_add_blacklist_switch);
        shows(settings, "老李");
        settings.onBackPressed();
        back(settings, profile);
        shows(profile, "老李");

        profile.rightImageButton.performClick();
        settings = next();
        assertTrue(((ToggleButton) settings.findViewById(R.id.friend_setting_add_blacklist_switch)).isChecked());
        click(settings, R.id.friend_setting_cancel_attention);
        back(settings, profile);
        shows(profile, "加为好友");
        shows(profile, "Lee");
    }

    /** The creator signs up a player without an account; gives the player's id. */
    private static int playerWithoutAccount(String phone, String game, String nickname) {
        Friends.game(game, user(phone, "Hal"), "春季赛", "西山球场", 1767000000L); // Games: a new game
        as(phone);
        Activity add = open(AddUnRegistFriendActivity.class, "gameid", game);
        type(add, R.id.add_unregist_nickname_edit, nickname);
        shows(add, "保存").performClick();
        toast("报名成功");
        return ((FriendListResponse) SignIn.call(new GetFriendsRequest(), FriendListResponse.class)).vs.get(0).id;
    }

    private static void claim(int player) {
        Activity profile = open(FriendDetailActivity.class, "uid", player, "gameid", "g-claim");
        shows(profile, "非注册用户");
        shows(profile, "本场比赛，如果“老张”的成绩是您的，您可以");
        click(profile, R.id.friend_detail_unregist_user_claim_btn);
        inDialog("确定");
    }

    @Test
    public void whoPlayedClaimsTheScoreOnce() {
        int player = playerWithoutAccount("13720000001", "g-claim", "老张");
        user("13720000002", "Ivy");
        as("13720000002");
        claim(player);
        toast("请求发送成功");
        claim(player);
        toast("您已申请认领，请等待审核");
    }

    @Test
    public void theCreatorAssignsTheScoreToAUserByNumberAndSharesTheClaim() {
        int player = playerWithoutAccount("13720000003", "g-assign", "老周");
        user("13720000004", "Joy");
        as("13720000003");
        Activity profile = open(FriendDetailActivity.class, "uid", player, "gameid", "g-assign");
        EditText nickname = profile.findViewById(R.id.friend_detail_unregist_user_assign_nickname_edit);
        assertTrue(Screens.waitFor(() -> "老周".contentEquals(nickname.getText()), 10000));

        click(profile, R.id.friend_detail_unregist_user_assign_wexin_btn);
        String page = "webObj.webpageUrl = https://web.service.example/webpage/claim_score/?gameid=g-assign&userid=" + player;
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> page.equals(l.msg)), 10000));

        type(profile, R.id.friend_detail_unregist_user_assign_mobile_edit, "1372000");
        click(profile, R.id.friend_detail_unregist_user_assign_btn);
        toast("手机号格式不正确");
        type(profile, R.id.friend_detail_unregist_user_assign_mobile_edit, "13720000004");
        click(profile, R.id.friend_detail_unregist_user_assign_btn);
        inDialog("Joy");
        inDialog("确定");
        shows(profile, "Lv.0");
        shows(profile, "Joy");
    }
}
