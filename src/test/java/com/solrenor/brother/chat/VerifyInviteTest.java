package com.solrenor.brother.chat;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.*;
import com.solrenor.brother.request.UserGroupRequest;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.session.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.*;
import stubs.*;

@RunWith(RobolectricTestRunner.class)
public class VerifyInviteTest extends ChatUsers {

    /** The join requests and the score claim stand for the teams' and games' own routes, which call these. */
    @Test
    public void joinRequestsAreAcceptedOrIgnoredAndAScoreClaimAccepted() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        Chat.applyTeam(31, "Eagles", "", me.uid, Accounts.byId(someone("Carl").uid), "let me in");
        Chat.applyTeam(31, "Eagles", "", me.uid, Accounts.byId(someone("Dave").uid), "me too");
        Chat.claimScore("77", "88", me.uid, Accounts.byId(bob.uid), 501, "Guest", "that was me");
        assertTrue(waitFor(() -> new SessionDao(app).getSession(-3, 0).num == 3));
        Activity sessions = open(SessionActivity.class);
        assertTrue(shows(sessions, "验证消息"));
        row(sessions, "验证消息").findViewById(R.id.session_list_item_left).performClick();
        Activity verify = Screens.open(Screens.nextStarted(5000));
        assertTrue(shows(verify, "that was me"));

        row(verify, "Carl").findViewById(R.id.apply_team_msg_item_accept_btn).performClick();
        assertTrue(waitFor(() -> text(row(verify, "Carl"), "已接受") != null));
        row(verify, "Dave").findViewById(R.id.apply_team_msg_item_ignore_btn).performClick();
        assertTrue(waitFor(() -> text(row(verify, "Dave"), "已忽略") != null));
        row(verify, "Bob").findViewById(R.id.apply_team_msg_item_accept_btn).performClick();
        assertTrue(waitFor(() -> Chat.claimedBy("77", "501") == bob.uid));
        assertNotNull(text(row(verify, "Bob"), "已接受"));
    }

    @Test
    public void inviteCardSentToAGroupOpensTheGame() {
        signInWithPush("Ann");
        UserInfoResponse bob = someone("Bob");
        UserGroupRequest create = new UserGroupRequest();
        create.ids = "" + bob.uid;
        int group = ((TeamSummaryResponse) SignIn.call(create, TeamSummaryResponse.class)).id;
        say(bob, 1, group, "who plays saturday?");
        assertTrue(waitFor(() -> new SessionDao(app).getSession(group, 0)._id > 0));

        Activity groups = open(ChatGroupListActivity.class, "from", "invateCard", "gameid", "77");
        assertTrue(shows(groups, "Ann、Bob"));
        ListView list = groups.findViewById(R.id.refresh_listview_layout);
        list.performItemClick(row(groups, "Ann、Bob"), list.getPositionForView(row(groups, "Ann、Bob")), list.getPositionForView(row(groups, "Ann、Bob")) - list.getHeaderViewsCount());
        assertTrue(waitFor(() -> groups.isFinishing() && new SessionDao(app).getSession(group, 0).descr.endsWith("[邀请卡]")));

        openChat(1, group, "Ann、Bob");
        assertTrue(waitFor(() -> id(root(chat), R.id.chat_item_invite_card_content_layout) != null));
        id(root(chat), R.id.chat_item_invite_card_content_layout).performClick();
        Intent game = Screens.nextStarted(5000);
        assertEquals(ApplyGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("77", game.getStringExtra("gameid"));
    }
}
