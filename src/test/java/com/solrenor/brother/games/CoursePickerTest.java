package com.solrenor.brother.games;

import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.ui.game.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class CoursePickerTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    static String picked(Activity select) {
        assertTrue(Screens.waitFor(select::isFinishing, 10000));
        return ((KeyValue) shadowOf(select).getResultIntent().getSerializableExtra("getselectitem")).key;
    }

    @Test
    public void provinceAndNameSearchPickACourse() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SignIn.signIn("13900000501", "pw123456");
        Activity select = Screens.open(intent(SelectCourseActivity.class).putExtra("from", "selectcourse"));
        waitForText(select, "省份").performClick();
        Screens.waitFor(() -> select.findViewById(R.id.select_location_listivew_id) != null, 5000);
        tapRow(select.findViewById(R.id.select_location_listivew_id), "上海");
        Activity province = next(CourseListActivity.class);
        tapRow(province, "滨江湾高尔夫球场");
        back(select, province);
        assertEquals("201", picked(select));

        Activity again = Screens.open(intent(SelectCourseActivity.class).putExtra("from", "selectcourse"));
        again.findViewById(R.id.rightbutton).performClick();
        Activity search = next(CourseListActivity.class);
        type(search, R.id.course_search_edit, "西山");
        search.findViewById(R.id.course_search_button).performClick();
        tapRow(search, "西山云顶球会");
        back(again, search);
        assertEquals("102", picked(again));
    }

    @Test
    public void nearbyFrequentAndSharedCoursesComeFromWhereAndWhereTheUserPlayed() {
        int me = SignIn.signIn("13900000502", "pw123456").uid;
        int friend = SignIn.register("13900000503", "pw123456", "Qian").uid;
        GameListTest.create(3, "同场", System.currentTimeMillis(), null, "0:" + me + "|0:" + friend, null);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.26);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Screens.open(intent(com.solrenor.brother.ui.GolfActivity.class)); // the main screen keeps the position
        Activity select = Screens.open(intent(SelectCourseActivity.class).putExtra("from", "selectcourse"));
        ListView nearby = select.findViewById(R.id.courselistview);
        assertTrue(Screens.waitFor(() -> nearby.getChildCount() > 2 && find(nearby.getChildAt(1), "白云山麓球会") != null, 10000));
        assertNotNull(find(nearby.getChildAt(1), "km"));
        waitForText(select, "经常").performClick();
        waitForText(select, "西山云顶球会");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity asks = Screens.open(intent(SelectCourseActivity.class).putExtra("from", "selectcourse"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asks).getLastRequestedPermission().requestedPermissions[0]);

        Activity shared = Screens.open(intent(CourseListActivity.class).putExtra("from", "analysis").putExtra("users", me + "," + friend));
        waitForText(shared, "西山云顶球会");
        shared = Screens.open(intent(CourseListActivity.class).putExtra("from", "analysis").putExtra("users", me + ",1"));
        waitForText(shared, "你们没有共同在高尔夫江湖打过比赛");
    }

    @Test
    public void theHalfCoursesOfAGameChange() {
        int me = SignIn.signIn("13900000504", "pw123456").uid;
        String gameid = GameListTest.create(3, "换半场", System.currentTimeMillis(), null, "0:" + me, null);
        GameDetailResponse score = new GameDetailResponse();
        score.gameinfo = TeeStartTest.info(gameid).game_info;
        Activity half = Screens.open(intent(SelectGameHalfPlaceActivity.class).putExtra("gameid", gameid)
                .putExtra("courseid", "102").putExtra("coursename", "西山云顶球会").putExtra("gameScoreData", score));
        waitForText(half.findViewById(R.id.halp_place_court_before_container), "西场").performClick();
        half.findViewById(R.id.rightbutton).performClick();
        waitForText(dialogWith(R.id.confirm_dialog_positive).getWindow().getDecorView(), "将前9洞东场修改成西场");
        dialogButton(R.id.confirm_dialog_positive);
        assertTrue(Screens.waitFor(half::isFinishing, 10000));
        assertEquals("1022,1022", TeeStartTest.info(gameid).game_info.court_info_str);
    }

    @Test
    public void upToFourCaddiesArePicked() {
        SignIn.signIn("13900000505", "pw123456");
        Activity none = Screens.open(intent(SelectCaddieActivity.class).putExtra("courseid", "201"));
        waitForText(none, "球场没有球童数据");
        Activity caddies = Screens.open(intent(SelectCaddieActivity.class).putExtra("courseid", "101"));
        ListView list = caddies.findViewById(R.id.select_caddie_listview);
        String[] names = {"李小燕", "王芳", "赵敏", "孙悦", "钱多多"};
        for (int i = 0; i < names.length; i++) {
            list.setSelection(i + 1);
            row(waitForText(list, names[i])).findViewById(R.id.select_caddie_item_checkbox).performClick();
        }
        toast("最多只能选择4个球童");
        caddies.findViewById(R.id.select_caddie_bottom_confirm_btn).performClick();
        Intent result = shadowOf(caddies).getResultIntent();
        assertEquals("018、026、031、045", result.getStringExtra("selectCaddieNo"));
        assertEquals("10101,10102,10103,10104", result.getStringExtra("selectCaddieIds"));
    }
}
