package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.ui.game.GameListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Teams;

@RunWith(RobolectricTestRunner.class)
public class GameListTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    /** Creates a game through the app's own request, as the create screens send it. */
    static String create(int type, String name, long start, String teamid, String attenders, String tees) {
        CreateGameRequest req = new CreateGameRequest();
        req.gametype = type;
        req.name = name;
        req.courseid = "102";
        req.court_info = type == 2 ? null : "1021,1022";
        req.pre_starttime = "" + start;
        req.privacy = 0;
        req.teamid = teamid;
        req.attenders = attenders;
        req.attender_tland = tees;
        return ((GroupChatInfo) SignIn.call(req, GroupChatInfo.class)).gameid;
    }

    /** The list of one kind on the home tab's pager, after its tab is chosen. */
    static View list(Activity main, int tab, String type) {
        ((RadioGroup) main.findViewById(R.id.tabwidget_tabs_layout)).getChildAt(tab).performClick();
        for (Fragment home : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment f : home.isAdded() ? home.getChildFragmentManager().getFragments() : new java.util.ArrayList<Fragment>()) {
                if (f instanceof GameListFragment && type.equals(((GameListFragment) f).type)) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError("no " + type + " list");
    }

    static void opens(View list, String title, Class<?> screen, String gameid) {
        tapRow(list, title);
        Intent next = Screens.nextStarted(5000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(gameid, next.getStringExtra("gameid"));
    }

    @Test
    public void eachKindListsItsGamesPageByPageAndOpensThemByState() {
        int me = SignIn.signIn("13900000101", "pw123456").uid;
        int friend = SignIn.register("13900000102", "pw123456", "Zhao").uid;
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        String one = create(3, "单组直播", now, null, "0:" + me, me + ",BLUE");
        String two = create(3, "两组直播", now - 60000, null, "0:" + me + "|0:" + friend, me + ",BLUE");
        String team = create(1, "晨练队月赛", now + day, "" + Teams.add(me, "晨练队").teamid, "" + me, null);
        String newest = null;
        for (int i = 1; i <= 16; i++) {
            newest = create(2, String.format("周末约球%02d", i), now + i * day, null, "" + me, null);
        }

        Activity main = Screens.open(intent(GolfActivity.class));
        View live = list(main, 0, "direct_seeding");
        opens(live, "单组直播", GameDetailActivity.class, one);
        opens(live, "两组直播", GameGroupActivity.class, two);
        opens(list(main, 1, "apply"), "晨练队月赛", ApplyGameActivity.class, team);

        View meetups = list(main, 2, "yueqiu");
        opens(meetups, "周末约球16", ApplyGameActivity.class, newest);
        assertNull("a page holds 15 games", find(meetups, "周末约球01"));
        RecyclerView rows = meetups.findViewById(R.id.game_list_sticky_recyclerview);
        for (int i = 0; i < 3 && find(meetups, "周末约球01") == null; i++) {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            Screens.waitFor(() -> find(meetups, "周末约球01") != null, 3000);
        }
        waitForText(meetups, "周末约球01");

        // The schedule holds the user's games, earliest first.
        waitForText(list(main, 3, "schedule"), "两组直播");
    }
}
