package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.match.FriendListResponse;
import com.solrenor.brother.request.GetFriendsRequest;
import com.solrenor.brother.ui.friends.AddUnRegistFriendActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import start.Screens;
import start.SignIn;
import stubs.Friends;

/** A player without an account in a game: claimed by who played, assigned by the creator. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {

    /** The creator signs up a player without an account; gives the player's id. */
    private static int playerWithoutAccount(String phone, String game, String nickname) {
        int creator = user(phone, "Hal");
        signIn(phone);
        Friends.game(game, creator, "春季赛", "西山球场", 1767000000L);
        Activity add = open(AddUnRegistFriendActivity.class, "gameid", game);
        ((EditText) add.findViewById(R.id.add_unregist_nickname_edit)).setText(nickname);
        shows(add, "保存").performClick();
        toast("报名成功");
        FriendListResponse friends = (FriendListResponse) SignIn.call(new GetFriendsRequest(), FriendListResponse.class);
        return friends.vs.get(0).id;
    }

    @Test
    public void whoPlayedClaimsTheScoreOnce() {
        int player = playerWithoutAccount("13720000001", "g-claim", "老张");
        user("13720000002", "Ivy");
        signIn("13720000002");
        Activity profile = open(FriendDetailActivity.class, "uid", player, "gameid", "g-claim");
        shows(profile, "非注册用户");
        shows(profile, "本场比赛，如果“老张”的成绩是您的，您可以");
        profile.findViewById(R.id.friend_detail_unregist_user_claim_btn).performClick();
        inDialog("确定");
        toast("请求发送成功");
        closes(profile);

        profile = open(FriendDetailActivity.class, "uid", player, "gameid", "g-claim");
        shows(profile, "本场比赛，如果“老张”的成绩是您的，您可以");
        profile.findViewById(R.id.friend_detail_unregist_user_claim_btn).performClick();
        inDialog("确定");
        toast("您已申请认领，请等待审核");
    }

    @Test
    public void theCreatorAssignsTheScoreToAUserByNumberAndSharesTheClaim() {
        int player = playerWithoutAccount("13720000003", "g-assign", "老周");
        user("13720000004", "Joy");
        signIn("13720000003");
        Activity profile = open(FriendDetailActivity.class, "uid", player, "gameid", "g-assign");
        EditText nickname = profile.findViewById(R.id.friend_detail_unregist_user_assign_nickname_edit);
        Screens.waitFor(() -> "老周".contentEquals(nickname.getText()), 10000);

        profile.findViewById(R.id.friend_detail_unregist_user_assign_wexin_btn).performClick();
        String page = "webObj.webpageUrl = https://web.service.example/webpage/claim_score/?gameid=g-assign&userid=" + player;
        assertTrue(Screens.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> page.equals(l.msg)), 10000));

        EditText mobile = profile.findViewById(R.id.friend_detail_unregist_user_assign_mobile_edit);
        mobile.setText("1372000");
        profile.findViewById(R.id.friend_detail_unregist_user_assign_btn).performClick();
        toast("手机号格式不正确");
        mobile.setText("13720000004");
        profile.findViewById(R.id.friend_detail_unregist_user_assign_btn).performClick();
        inDialog("Joy");
        inDialog("确定");
        shows(profile, "Lv.0");
        shows(profile, "Joy");
    }
}
