package com.solrenor.brother.friends;

import static com.solrenor.brother.friends.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.CreateTeamRequest;
import com.solrenor.brother.request.FollowUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;

@RunWith(RobolectricTestRunner.class)
public class FriendSettingTest {

    @Test
    public void aFriendGetsARemarkNameIsBlockedAndUnfollowed() {
        int kim = user("13730000001", "Kim");
        int lee = user("13730000002", "Lee");
        signIn("13730000002");
        FollowUserRequest follow = new FollowUserRequest();
        follow.fuid = kim;
        SignIn.call(follow, BaseResponse.class);
        CreateTeamRequest team = new CreateTeamRequest();
        team.team_name = "周三球队";
        SignIn.call(team, BaseResponse.class);
        signIn("13730000001");
        follow.fuid = lee;
        SignIn.call(follow, BaseResponse.class);

        FriendDetailActivity profile = open(FriendDetailActivity.class, "uid", lee);
        shows(profile, "发消息");
        LinearLayout teams = profile.findViewById(R.id.team_list_layout);
        Screens.waitFor(() -> teams.getChildCount() == 1, 10000);
        profile.rightImageButton.performClick();
        Activity settings = next();
        settings.findViewById(R.id.friend_setting_mark).performClick();
        Activity edit = next();
        ((EditText) edit.findViewById(R.id.edit_text_id)).setText("老李");
        ((BaseTitleActivity) edit).rightImageButton.performClick();
        back(edit, settings);
        settings.findViewById(R.id.friend_setting_add_blacklist_switch).performClick();
        shows(settings, "老李");
        settings.onBackPressed();
        back(settings, profile);
        shows(profile, "老李");

        profile.rightImageButton.performClick();
        settings = next();
        assertTrue(((ToggleButton) settings.findViewById(R.id.friend_setting_add_blacklist_switch)).isChecked());
        settings.findViewById(R.id.friend_setting_cancel_attention).performClick();
        back(settings, profile);
        shows(profile, "加为好友");
        assertEquals("Lee", ((TextView) profile.findViewById(R.id.markname)).getText().toString());
    }
}
