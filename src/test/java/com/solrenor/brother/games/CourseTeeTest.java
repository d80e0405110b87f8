package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.ListView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.GameDetail;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.ui.game.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;

/** The course, half-course and caddie pickers; tees and the start of play. */
@RunWith(RobolectricTestRunner.class)
public class CourseTeeTest {

    @Test
    @Config(qualifiers = "h2400dp") // every province on one screen
    public void coursesByProvinceAndWhereTheUsersPlayed() {
        int me = signIn("13900000501");
        int friend = SignIn.register("13900000502", "pw123456", "Qian").uid;
        GameListTest.create(3, "同场", System.currentTimeMillis(), null, "0:" + me + "|0:" + friend, null);
        Activity select = open(SelectCourseActivity.class, "from", "selectcourse");
        androidx.fragment.app.FragmentManager pages = ((androidx.fragment.app.FragmentActivity) select).getSupportFragmentManager();
        assertTrue("the pages are made once the courses answer", Screens.waitFor(() -> pages.getFragments().size() > 1 && pages.getFragments().get(1).getView() != null, 10000));
        waitForText(select, "经常").performClick();
        View frequent = pages.getFragments().get(1).getView();
        waitForText(frequent, "西山云顶球会");
        assertNull(find(frequent, "燕山湖"));
        waitForText(select, "省份").performClick();
        Screens.waitFor(() -> select.findViewById(R.id.select_location_listivew_id) != null, 5000);
        tapRow(select.findViewById(R.id.select_location_listivew_id), "上海");
        Activity province = next(CourseListActivity.class);
        tapRow(province, "滨江湾高尔夫球场");
        back(select, province);
        assertTrue(Screens.waitFor(select::isFinishing, 10000));
        assertEquals("201", ((KeyValue) shadowOf(select).getResultIntent().getSerializableExtra("getselectitem")).key);
        waitForText(open(CourseListActivity.class, "from", "analysis", "users", me + "," + friend), "西山云顶球会");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity asks = open(SelectCourseActivity.class, "from", "selectcourse");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asks).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theHalfCoursesOfAGameChange() {
        String gameid = GameListTest.create(3, "换半场", System.currentTimeMillis(), null, "0:" + signIn("13900000504"), null);
        GameDetailResponse score = new GameDetailResponse();
        score.gameinfo = info(gameid).game_info;
        Activity half = open(SelectGameHalfPlaceActivity.class, "gameid", gameid, "courseid", "102", "coursename", "西山", "gameScoreData", score);
        waitForText(half.findViewById(R.id.halp_place_court_before_container), "西场").performClick();
        click(half, R.id.rightbutton);
        dialogButton(R.id.confirm_dialog_positive); // "将前9洞东场修改成西场吗？"
        assertTrue(Screens.waitFor(half::isFinishing, 10000));
        assertEquals("1022,1022", info(gameid).game_info.court_info_str);
    }

    @Test
    public void upToFourCaddiesArePicked() {
        signIn("13900000505");
        waitForText(open(SelectCaddieActivity.class, "courseid", "201"), "球场没有球童数据");
        Activity caddies = open(SelectCaddieActivity.class, "courseid", "101");
        ListView list = caddies.findViewById(R.id.select_caddie_listview);
        String[] names = {"李小燕", "王芳", "赵敏", "孙悦", "钱多多"};
        for (int i = 0; i < names.length; i++) {
            list.setSelection(i + 1);
            ((View) waitForText(list, names[i]).getParent().getParent()).findViewById(R.id.select_caddie_item_checkbox).performClick();
        }
        toast("最多只能选择4个球童");
        click(caddies, R.id.select_caddie_bottom_confirm_btn);
        Intent picked = shadowOf(caddies).getResultIntent();
        assertEquals("018、026、031、045 10101,10102,10103,10104", picked.getStringExtra("selectCaddieNo") + " " + picked.getStringExtra("selectCaddieIds"));
    }

    @Test
    public void instantGameStartsOnDefaultTeesAndOpensScoring() {
        int me = signIn("13900000601");
        click(instantGameTees(open(CreateGameActivity.class, "type", 3), "清晨九洞"), R.id.game_group_select_tland_start_game);
        Intent detail = Screens.nextStarted(10000);
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        GameDetail game = info(detail.getStringExtra("gameid"));
        assertEquals(3, game.game_info.gamestate);
        assertEquals(detail.getStringExtra("groupid"), game.group_info.get(0).groupid);
        assertEquals(me + ",BLUE", game.group_info.get(0).group_user.get(0).userid + "," + game.group_info.get(0).group_user.get(0).tland);
    }

    @Test
    public void secondGroupGetsDefaultTeesThenStartsAndChangesThem() {
        int me = signIn("13900000603");
        int friend = SignIn.register("13900000604", "pw123456", "Wang").uid;
        String gameid = GameListTest.create(3, "两组同场", System.currentTimeMillis(), null, "0:" + me + "|0:" + friend, me + ",WHITE");
        GroupInfo second = info(gameid).group_info.get(1);
        assertEquals(0, second.group_start_status);
        // As the group screen opens it for a group not started; then as scoring opens it to change tees.
        Activity tees = open(GameGroupSelectTlandActivity.class, "groupusers", second, "courseid", "102", "gameid", gameid, "groupid", second.groupid);
        click(teesGiven(tees), R.id.game_group_select_tland_start_game);
        assertEquals(second.groupid, Screens.nextStarted(10000).getStringExtra("groupid"));
        second = info(gameid).group_info.get(1);
        assertEquals(3 + "BLUE", second.group_start_status + second.group_user.get(0).tland);
        Activity change = open(GameGroupSelectTlandActivity.class, "from", "modify", "groupusers", second, "courseid", "102", "gameid", gameid, "groupid", second.groupid);
        ((ViewGroup) waitForText(change, "Wang").getParent()).findViewById(R.id.selecttland).performClick();
        ViewGroup courseTees = (ViewGroup) popup(change, v -> v.findViewById(R.id.tlandlayout)); // BLACK,BLUE,WHITE,RED
        assertTrue(Screens.waitFor(() -> courseTees.getChildCount() == 4, 10000));
        courseTees.getChildAt(3).performClick();
        click(change, R.id.game_group_select_tland_start_game);
        toast("修改成功");
        assertEquals("RED", info(gameid).group_info.get(1).group_user.get(0).tland);
    }
}
