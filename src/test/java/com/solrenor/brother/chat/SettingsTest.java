package com.solrenor.brother.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.*;
import com.solrenor.brother.model.Tournament;
import com.solrenor.brother.request.*;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.session.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ChatUsers {

    @Test
    public void renameMuteRemoveAMemberAndLeave() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserInfoResponse carl = someone("Carl");
        UserGroupRequest create = new UserGroupRequest();
        create.ids = bob.uid + "," + carl.uid;
        int group = ((TeamSummaryResponse) SignIn.call(create, TeamSummaryResponse.class)).id;
        say(bob, 1, group, "hi all");
        SessionDao sessions = new SessionDao(app);
        assertTrue(waitFor(() -> sessions.getSession(group, 0)._id > 0));
        Activity settings = open(ChatSettingActivity.class, "groupid", group);
        assertTrue(shows(settings, "Carl"));

        settings.findViewById(R.id.group_detail_name_layout).performClick();
        Intent edit = Screens.nextStarted(5000);
        Activity editor = Screens.open(edit);
        ((EditText) editor.findViewById(R.id.edit_text_id)).setText("Sunday four");
        ((BaseTitleActivity) editor).rightImageButton.performClick();
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        GetGroupInfoRequest info = new GetGroupInfoRequest();
        info.id = group;
        assertTrue(waitFor(() -> "Sunday four".equals(((Tournament) as(bob, info, Tournament.class)).name)));

        settings.findViewById(R.id.group_detail_newmsg_switch).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        nm.cancelAll();
        say(bob, 1, group, "muted?");
        assertTrue(waitFor(() -> sessions.getSession(group, 0).descr.endsWith("muted?")));
        assertNull("a muted group posts no notification", shadowOf(nm).getNotification(group));

        GridView grid = settings.findViewById(R.id.group_detail_gridview);
        ((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0).performClick();
        Activity picker = Screens.open(Screens.nextStarted(5000));
        assertTrue(shows(picker, "Bob"));
        row(picker, "Bob").findViewById(R.id.friend_list_item_checkbox).performClick();
        picker.findViewById(R.id.friend_list_bottom_confirm_btn).performClick();
        assertTrue(waitFor(() -> ((Tournament) as(carl, info, Tournament.class)).usernum == 2));

        settings.findViewById(R.id.group_detail_delete_btn).performClick();
        assertTrue(waitFor(() -> settings.isFinishing() && sessions.getSession(group, 0)._id == 0));
        assertEquals(1, ((Tournament) as(carl, info, Tournament.class)).usernum);
    }
}
