package com.solrenor.brother.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.FriendListResponse;
import com.solrenor.brother.request.*;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.Tournament;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.session.*;
import org.junit.*;
import start.*;
import stubs.*;

public class GroupTest extends ChatUsers {

    @Test
    public void settingsRenameMuteAndLeave() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserInfoResponse carl = someone("Carl");
        int group = group(me, bob.uid, carl.uid);
        say(bob, 1, group, "hi all");
        SessionDao sessions = new SessionDao(app);
        check(() -> sessions.getSession(group, 0)._id > 0);
        Activity settings = Screens.open(new Intent(app, ChatSettingActivity.class).putExtra("groupid", group));
        shows(settings, "Carl");

        settings.findViewById(R.id.group_detail_name_layout).performClick();
        Intent edit = Screens.nextStarted(5000);
        Activity editor = Screens.open(edit);
        ((EditText) editor.findViewById(R.id.edit_text_id)).setText("Sunday four");
        ((BaseTitleActivity) editor).rightImageButton.performClick();
        shadowOf(settings).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        GetGroupInfoRequest info = new GetGroupInfoRequest();
        info.id = group;
        check(() -> "Sunday four".equals(((Tournament) as(bob, info, Tournament.class)).name));

        settings.findViewById(R.id.group_detail_newmsg_switch).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        nm.cancelAll();
        say(bob, 1, group, "muted?");
        check(() -> sessions.getSession(group, 0).descr.endsWith("muted?"));
        assertNull("a muted group posts no notification", shadowOf(nm).getNotification(group));

        settings.findViewById(R.id.group_detail_delete_btn).performClick();
        check(() -> settings.isFinishing() && sessions.getSession(group, 0)._id == 0);
        assertEquals(2, ((Tournament) as(carl, info, Tournament.class)).usernum);
    }

    @Test
    public void verificationJoinRequestsAcceptedOrIgnoredAndAScoreClaimAccepted() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        ApplyJoinTeamRequest apply = new ApplyJoinTeamRequest();
        apply.teamid = String.valueOf(Teams.add(me.uid, "Eagles").teamid);
        apply.msg = "let me in";
        as(someone("Carl"), apply, BaseResponse.class);
        apply.msg = "me too";
        as(someone("Dave"), apply, BaseResponse.class);
        Friends.game("g" + me.uid, me.uid, "春季赛", "西山球场", 1767000000L); // Games: Ann's new game
        HelpApplyGameDetailRequest guest = new HelpApplyGameDetailRequest();
        guest.gameid = "g" + me.uid;
        guest.nickname = "Guest";
        as(me, guest, BaseResponse.class);
        ClaimGameScoreRequest claim = new ClaimGameScoreRequest();
        claim.gameid = guest.gameid;
        claim.userid = ((FriendListResponse) as(me, new GetFriendsRequest(), FriendListResponse.class)).vs.get(0).id;
        as(bob, claim, BaseResponse.class);
        check(() -> new SessionDao(app).getSession(-3, 0).num == 3);
        Activity sessions = Screens.open(new Intent(app, SessionActivity.class));
        shows(sessions, "验证消息");
        row(sessions, "验证消息").findViewById(R.id.session_list_item_left).performClick();
        Activity verify = Screens.open(Screens.nextStarted(5000));
        shows(verify, "认领“Guest”在春季赛的成绩");

        row(verify, "Carl").findViewById(R.id.apply_team_msg_item_accept_btn).performClick();
        check(() -> text(row(verify, "Carl"), "已接受") != null);
        row(verify, "Dave").findViewById(R.id.apply_team_msg_item_ignore_btn).performClick();
        check(() -> text(row(verify, "Dave"), "已忽略") != null);
        row(verify, "Bob").findViewById(R.id.apply_team_msg_item_accept_btn).performClick();
        check(() -> text(row(verify, "Bob"), "已接受") != null);
        assertEquals("该球员不是本场比赛的非注册球员", as(bob, claim, BaseResponse.class).error_descr); // Bob took Guest's place
    }

    @Test
    public void inviteCardSentToAGroupOpensTheGame() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        int group = group(me, bob.uid);
        say(bob, 1, group, "who plays saturday?");
        check(() -> new SessionDao(app).getSession(group, 0)._id > 0);
        Activity groups = Screens.open(new Intent(app, ChatGroupListActivity.class).putExtra("from", "invateCard").putExtra("gameid", "77"));
        shows(groups, "Ann、Bob");
        ListView list = groups.findViewById(R.id.refresh_listview_layout);
        int at = list.getPositionForView(row(groups, "Ann、Bob"));
        list.performItemClick(row(groups, "Ann、Bob"), at, at - list.getHeaderViewsCount());
        check(() -> groups.isFinishing() && new SessionDao(app).getSession(group, 0).descr.endsWith("[邀请卡]"));

        openChat(1, group, "Ann、Bob");
        check(() -> id(root(chat), R.id.chat_item_invite_card_content_layout) != null);
        id(root(chat), R.id.chat_item_invite_card_content_layout).performClick();
        Intent game = Screens.nextStarted(5000);
        assertEquals(ApplyGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("77", game.getStringExtra("gameid"));
    }
}
