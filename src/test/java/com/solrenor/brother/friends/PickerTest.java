package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.FollowUserRequest;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.session.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;

/** The friend picker in the modes its callers use. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** Signs in as phone and follows the users ids. */
    static void follow(String phone, int... ids) {
        signIn(phone);
        for (int id : ids) {
            FollowUserRequest follow = new FollowUserRequest();
            follow.fuid = id;
            SignIn.call(follow, BaseResponse.class);
        }
    }

    @Test
    public void twoFriendsPickedStartAGroupChat() {
        int uma = user("13750000001", "Uma");
        int vic = user("13750000002", "Vic");
        int wes = user("13750000003", "Wes");
        follow("13750000002", uma);
        follow("13750000003", uma);
        follow("13750000001", vic, wes);
        Activity picker = open(SelectFriendListActivity.class, "from", "groupchat");
        picker.findViewById(R.id.friend_list_bottom_confirm_btn).performClick();
        toast("请选择球友！");
        row(shows(picker, "Vic")).performClick();
        row(shows(picker, "Wes")).performClick();
        picker.findViewById(R.id.friend_list_bottom_confirm_btn).performClick();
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
        shows(picker, "Yan");
        ((View) shows(picker, "搜索").getParent()).performClick();
        Screens.waitFor(() -> picker.findViewById(R.id.friend_search_edit_text) != null, 5000);
        ((EditText) picker.findViewById(R.id.friend_search_edit_text)).setText("ya");
        row(shows(picker.findViewById(R.id.friend_list_search_layout), "Yan")).performClick();
        assertEquals(yan, ((Friend) shadowOf(picker).getResultIntent().getSerializableExtra("result")).id);
    }
}
