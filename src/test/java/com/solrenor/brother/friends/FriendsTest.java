package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.solrenor.brother.R;
import com.solrenor.brother.api.*;
import com.solrenor.brother.db.*;
import com.solrenor.brother.match.*;
import com.solrenor.brother.receiver.PushReceiver;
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

/**
 * Users' lists (follows, fans, game watchers, post likers, recommended and unregistered friends),
 * profiles and a friend's settings; a player without an account, claimed or assigned.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void followFromProfileThenFollowsAndFansListsShowIt() {
        int ann = user("16615010001", "Ann");
        int bob = me("16615010002", "Bob");
        Activity profile = open(FriendDetailActivity.class, "uid", ann);
        shows(profile, "Ann");
        tap(profile, "加为好友");
        shows(profile, "发消息");
        tap(profile, "视频名片"); // the page user/info/ names, with Ann's posted videos: none yet
        String card = Screens.page(Screens.nextStarted(10000).getStringExtra("url"));
        assertTrue(card, card.contains("<h1>Ann</h1>") && card.contains("还没有视频"));
        Activity follows = open(FriendListActivity.class, "type", 1, "uid", "" + bob);
        shows(follows, "Ann");
        shows(follows, "已关注");

        as("16615010001");
        Activity fans = open(FriendListActivity.class, "type", 2, "uid", "" + ann);
        row(shows(fans, "Bob")).findViewById(R.id.right_btn).performClick();
        shows(fans, "⇋为好友");
    }

    @Test
    public void gameWatchersAndPostLikersShowInTheirLists() {
        int cat = user("16615010003", "Cat");
        int dan = me("16615010004", "Dan");
        Friends.game("g-watch", cat, "周末赛", "东湖球场", 1767000000L);
        Friends.watched("g-watch", dan); // Games: Dan opened the game, not playing in it
        Activity watchers = open(FriendListActivity.class, "type", 3, "gameid", "g-watch");
        assertEquals(View.GONE, row(shows(watchers, "Dan")).findViewById(R.id.right_btn).getVisibility());

        PostAddRequest post = new PostAddRequest();
        post.content = "周末见";
        LikePostRequest like = new LikePostRequest();
        like.id = JsonUtils.getJsonValue("id", SignIn.call(post, BaseResponse.class).responseString);
        SignIn.call(like, BaseResponse.class);
        as("16615010003");
        Activity likers = open(FriendListActivity.class, "type", 5, "blogid", like.id);
        TextView when = row(shows(likers, "Dan")).findViewById(R.id.right_time_text);
        assertTrue(when.isShown() && when.getText().length() > 0);
    }

    private static Activity fromAddressBook(String entry) {
        tap(open(ContactGolfActivity.class), entry);
        return next();
    }

    @Test
    public void unregisteredFriendsFromTheAddressBookAreDeletedInABatch() {
        me("16615010005", "Eve");
        for (String name : new String[] {"老王", "老李"}) {
            AddTmpRequest add = new AddTmpRequest();
            add.nickname = name;
            SignIn.call(add, BaseResponse.class);
        }
        open(ContactGolfActivity.class);
        until("friends stored", () -> new UserDao(app()).getFriends().size() == 2);
        Activity list = fromAddressBook("未注册的好友");
        shows(list, "老李");
        tap(list, "批量删除");
        tap(list, "老王");
        tap(list, "完成删除");
        toast("删除成功");
        assertNull(find(list.getWindow().getDecorView(), "老王"));
        shows(list, "老李");
    }

    @Test
    public void aRecommendedUserPushedToTheAppIsListedAndFollowed() {
        int fay = user("16615010006", "Fay");
        me("16615010007", "Gus");
        new PushReceiver().onReceive(app(), new Intent("PUSH_NOTIFY_MESSAGE_RECEIVED").putExtra("PUSH_NOTIFY_KEY_MESSAGE",
                "{\"module\":\"user\",\"action\":\"newfriend\",\"uid\":" + fay + "}"));
        until("recommended", () -> new RecommendDao(app()).countNewRecommends(0) == 1);
        Activity list = fromAddressBook("推荐好友（1）");
        row(shows(list, "Fay")).findViewById(R.id.right_btn).performClick();
        shows(list, "已关注");
    }

    @Test
    public void aFriendGetsARemarkNameIsBlockedAndUnfollowed() {
        int kim = user("16615030001", "Kim");
        int lee = me("16615030002", "Lee");
        CreateTeamRequest team = new CreateTeamRequest();
        team.team_name = "周三球队";
        SignIn.call(team, BaseResponse.class);
        friends(kim, lee);

        BaseTitleActivity profile = open(FriendDetailActivity.class, "uid", lee);
        shows(profile, "发消息");
        LinearLayout teams = profile.findViewById(R.id.team_list_layout);
        until("team row", () -> teams.getChildCount() == 1);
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
        tap(add, "保存");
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
        int player = playerWithoutAccount("16615020001", "g-claim", "老张");
        me("16615020002", "Ivy");
        claim(player);
        toast("请求发送成功");
        claim(player);
        toast("您已申请认领，请等待审核");
    }

    @Test
    public void theCreatorAssignsTheScoreToAUserByNumberAndSharesTheClaim() {
        int player = playerWithoutAccount("16615020003", "g-assign", "老周");
        user("16615020004", "Joy");
        as("16615020003");
        Activity profile = open(FriendDetailActivity.class, "uid", player, "gameid", "g-assign");
        EditText nickname = profile.findViewById(R.id.friend_detail_unregist_user_assign_nickname_edit);
        until("nickname", () -> "老周".contentEquals(nickname.getText()));

        click(profile, R.id.friend_detail_unregist_user_assign_wexin_btn);
        String page = "webObj.webpageUrl = https://web.service.example/webpage/claim_score/?gameid=g-assign&userid=" + player;
        until("shared " + page, () -> ShadowLog.getLogs().stream().anyMatch(l -> page.equals(l.msg)));

        type(profile, R.id.friend_detail_unregist_user_assign_mobile_edit, "1372000");
        click(profile, R.id.friend_detail_unregist_user_assign_btn);
        toast("手机号格式不正确");
        type(profile, R.id.friend_detail_unregist_user_assign_mobile_edit, "16615020004");
        click(profile, R.id.friend_detail_unregist_user_assign_btn);
        inDialog("Joy");
        inDialog("确定");
        shows(profile, "Lv.0");
        shows(profile, "Joy");
    }
}
