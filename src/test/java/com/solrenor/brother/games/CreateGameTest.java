package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.ui.game.EditSquadActivity;
import com.solrenor.brother.ui.game.GameSetPriceActivity;
import com.solrenor.brother.ui.game.SelectCourseActivity;
import com.solrenor.brother.ui.game.SelectGameHalfPlaceActivity;
import com.solrenor.brother.ui.team.TeamListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;
import stubs.Teams;

@RunWith(RobolectricTestRunner.class)
public class CreateGameTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Picks a course, and its front and back half-courses if given, through SelectCourseActivity. */
    static void pickCourse(Activity create, String course, String... halves) {
        create.findViewById(R.id.create_game_course_name).performClick();
        Activity select = next(SelectCourseActivity.class);
        tapRow(select, course);
        if (halves.length > 0) {
            Activity half = next(SelectGameHalfPlaceActivity.class);
            int[] sides = {R.id.halp_place_court_before_container, R.id.halp_place_court_after_container};
            for (int i = 0; i < halves.length; i++) {
                int side = sides[i];
                assertTrue(Screens.waitFor(() -> find(half.findViewById(side), halves[0]) != null, 10000));
                find(half.findViewById(side), halves[i]).performClick();
            }
            half.findViewById(R.id.rightbutton).performClick();
            back(select, half);
        }
        back(create, select);
    }

    @Test
    public void meetupIsCreatedAndOpensItsSignUpPage() {
        SignIn.signIn("13900000301", "pw123456");
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 2));
        type(create, R.id.create_game_game_name, "周末约球");
        pickCourse(create, "西山云顶球会");
        pickTime(create, R.id.create_game_start_time, 2);
        pickTime(create, R.id.create_game_enroll_over_time, 1);
        create.findViewById(R.id.create_game_confirm_btn).performClick();
        dialogButton(R.id.confirm_dialog_negative);
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "周末约球");
    }

    @Test
    public void teamGameWithSquadsAndPriceOpensItsSignUpPage() {
        int uid = SignIn.signIn("13900000302", "pw123456").uid;
        Teams.add(uid, "飞鹰队");
        Activity create = Screens.open(intent(CreateGameActivity.class).putExtra("type", 1));
        create.findViewById(R.id.create_game_team_name).performClick();
        Activity teams = next(TeamListActivity.class);
        tapRow(teams, "飞鹰队");
        back(create, teams);
        type(create, R.id.create_game_game_name, "飞鹰月赛");
        pickCourse(create, "燕山湖高尔夫俱乐部", "A场", "C场");
        pickTime(create, R.id.create_game_start_time, 3);
        pickTime(create, R.id.create_game_enroll_over_time, 1);

        create.findViewById(R.id.create_game_fendui_info).performClick();
        Activity squads = next(EditSquadActivity.class);
        java.util.List<android.widget.EditText> rows = edits(squads);
        rows.get(0).setText("红队");
        rows.get(1).setText("蓝队");
        squads.findViewById(R.id.rightbutton).performClick();
        back(create, squads);

        create.findViewById(R.id.create_game_price_value).performClick();
        Activity price = next(GameSetPriceActivity.class);
        type(price, R.id.set_price_cost, "680元/人");
        price.findViewById(R.id.rightbutton).performClick();
        back(create, price);
        assertEquals("680元/人", ((com.solrenor.brother.widget.ListItem1Layout) create.findViewById(R.id.create_game_price_value)).getContent());

        create.findViewById(R.id.create_game_confirm_btn).performClick();
        Activity apply = next(ApplyGameActivity.class);
        waitForText(apply, "飞鹰月赛");
        waitForText(apply, "蓝队");
    }
}
