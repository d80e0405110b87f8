package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;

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
}
