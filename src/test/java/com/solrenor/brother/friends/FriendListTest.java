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
import com.solrenor.brother.receiver.PushReceiver;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.friends.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;
import stubs.Friends;

/** The user lists: follows, fans, game watchers, post likers, recommended and unregistered friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @Test
    public void followFromProfileThenFollowsAndFansListsShowIt() {
        int ann = user("13710000001", "Ann");
        int bob = user("13710000002", "Bob");
        as("13710000002");
        Activity profile = open(FriendDetailActivity.class, "uid", ann);
        shows(profile, "Ann");
        shows(profile, "加为好友").performClick();
        shows(profile, "发消息");
        Activity follows = open(FriendListActivity.class, "type", 1, "uid", "" + bob);
        shows(follows, "Ann");
        shows(follows, "已关注");

        as("13710000001");
        Activity fans = open(FriendListActivity.class, "type", 2, "uid", "" + ann);
        row(shows(fans, "Bob")).findViewById(R.id.right_btn).performClick();
        shows(fans, "⇋为好友");
    }

    @Test
    public void gameWatchersAndPostLikersShowInTheirLists() {
        int cat = user("13710000003", "Cat");
        int dan = user("13710000004", "Dan");
        as("13710000004");
        Friends.game("g-watch", cat, "周末赛", "东湖球场", 1767000000L);
        Friends.watched("g-watch", dan); // Games: Dan opened the game, not playing in it
        Activity watchers = open(FriendListActivity.class, "type", 3, "gameid", "g-watch");
        assertEquals(View.GONE, row(shows(watchers, "Dan")).findViewById(R.id.right_btn).getVisibility());

        LikePostRequest like = new LikePostRequest();
        like.id = "p-77";
        SignIn.call(like, BaseResponse.class);
        as("13710000003");
        Activity likers = open(FriendListActivity.class, "type", 5, "blogid", "p-77");
        TextView when = row(shows(likers, "Dan")).findViewById(R.id.right_time_text);
        assertTrue(when.isShown() && when.getText().length() > 0);
    }

    private static Activity fromAddressBook(String entry) {
        ((View) shows(open(ContactGolfActivity.class), entry).getParent()).performClick();
        return next();
    }

    @Test
    public void unregisteredFriendsFromTheAddressBookAreDeletedInABatch() {
        user("13710000005", "Eve");
        as("13710000005");
        for (String name : new String[] {"老王", "老李"}) {
            AddTmpRequest add = new AddTmpRequest();
            add.nickname = name;
            SignIn.call(add, BaseResponse.class);
        }
        open(ContactGolfActivity.class);
        Screens.waitFor(() -> new UserDao(app()).getFriends().size() == 2, 10000);
        Activity list = fromAddressBook("未注册的好友");
        shows(list, "老李");
        shows(list, "批量删除").performClick();
        row(shows(list, "老王")).performClick();
        shows(list, "完成删除").performClick();
        toast("删除成功");
        assertNull(find(list.getWindow().getDecorView(), "老王"));
        shows(list, "老李");
    }

    @Test
    public void aRecommendedUserPushedToTheAppIsListedAndFollowed() {
        int fay = user("13710000006", "Fay");
        user("13710000007", "Gus");
        as("13710000007");
        new PushReceiver().onReceive(app(), new Intent("PUSH_NOTIFY_MESSAGE_RECEIVED").putExtra("PUSH_NOTIFY_KEY_MESSAGE",
                "{\"module\":\"user\",\"action\":\"newfriend\",\"uid\":" + fay + "}"));
        Screens.waitFor(() -> new RecommendDao(app()).countNewRecommends(0) == 1, 10000);
        Activity list = fromAddressBook("推荐好友（1）");
        row(shows(list, "Fay")).findViewById(R.id.right_btn).performClick();
        shows(list, "已关注");
    }
}
