package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.RecommendDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.receiver.PushReceiver;
import com.solrenor.brother.request.AddTmpRequest;
import com.solrenor.brother.ui.friends.ContactGolfActivity;
import com.solrenor.brother.request.LikePostRequest;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.Friends;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @Test
    public void followFromProfileThenFollowsAndFansListsShowIt() {
        int ann = user("13710000001", "Ann");
        int bob = user("13710000002", "Bob");
        signIn("13710000002");
        Activity profile = open(FriendDetailActivity.class, "uid", ann);
        shows(profile, "Ann");
        shows(profile, "加为好友").performClick();
        shows(profile, "发消息");

        Activity follows = open(FriendListActivity.class, "type", 1, "uid", "" + bob);
        shows(follows, "Ann");
        shows(follows, "已关注");

        signIn("13710000001");
        Activity fans = open(FriendListActivity.class, "type", 2, "uid", "" + ann);
        shows(fans, "Bob");
        shows(fans, "加关注").performClick();
        shows(fans, "⇋为好友");
    }

    @Test
    public void gameWatchersAndPostLikersShowInTheirLists() {
        int cat = user("13710000003", "Cat");
        user("13710000004", "Dan");
        int dan = signIn("13710000004");
        Friends.game("g-watch", cat, "周末赛", "东湖球场", 1767000000L);
        Friends.watched("g-watch", dan);
        Activity watchers = open(FriendListActivity.class, "type", 3, "gameid", "g-watch");
        assertEquals(View.GONE, row(shows(watchers, "Dan")).findViewById(R.id.right_btn).getVisibility());

        LikePostRequest like = new LikePostRequest();
        like.id = "p-77";
        SignIn.call(like, BaseResponse.class);
        signIn("13710000003");
        Activity likers = open(FriendListActivity.class, "type", 5, "blogid", "p-77");
        TextView when = row(shows(likers, "Dan")).findViewById(R.id.right_time_text);
        assertEquals(View.VISIBLE, when.getVisibility());
        assertTrue(when.getText().length() > 0);
    }

    private static Activity fromAddressBook(String entry) {
        Activity book = open(ContactGolfActivity.class);
        ((View) shows(book, entry).getParent()).performClick();
        return Screens.open(Screens.nextStarted(5000));
    }

    @Test
    public void unregisteredFriendsFromTheAddressBookAreDeletedInABatch() {
        user("13710000005", "Eve");
        signIn("13710000005");
        for (String name : new String[] {"老王", "老李"}) {
            AddTmpRequest add = new AddTmpRequest();
            add.nickname = name;
            SignIn.call(add, BaseResponse.class);
        }
        open(ContactGolfActivity.class);
        Screens.waitFor(() -> new UserDao(RuntimeEnvironment.getApplication()).getFriends().size() == 2, 10000);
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
        signIn("13710000007");
        Intent push = new Intent("PUSH_NOTIFY_MESSAGE_RECEIVED").putExtra("PUSH_NOTIFY_KEY_MESSAGE",
                "{\"module\":\"user\",\"action\":\"newfriend\",\"uid\":" + fay + ",\"title\":\"Fay\"}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        Screens.waitFor(() -> new RecommendDao(RuntimeEnvironment.getApplication()).countNewRecommends(0) == 1, 10000);
        Activity list = fromAddressBook("推荐好友（1）");
        row(shows(list, "Fay")).findViewById(R.id.right_btn).performClick();
        shows(list, "已关注");
    }
}
