package com.solrenor.brother.accountbook;

import static com.solrenor.brother.accountbook.Book.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.accountbook.*;
import com.solrenor.brother.ui.game.SelectItemActivity;

import com.solrenor.brother.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import start.Screens;
import stubs.Jianghu;

/** The statistics by time, category and course, and the data view behind its purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class StatisticsTest {

    @Test
    public void gamesShowTheirFeesByTimeCategoryAndCourse() {
        int[] u = players("13700001201", "Ann", "13700001202", "Bob");
        game("101", "1011,1012", "300", u[0], u[1]);
        Calendar other = Calendar.getInstance(); // another month of this year
        other.set(Calendar.MONTH, other.get(Calendar.MONTH) == 0 ? 1 : 0);
        game(other.getTimeInMillis(), "102", "1021,1022", "嘉宾: 200钻石", u[0], u[1]);
        AccountBookStatisticsActivity stats = open(AccountBookStatisticsActivity.class);
        shows(stats.findViewById(R.id.accountbook_total_money), "-300"); // this month
        stats.findViewById(R.id.accountbook_conditions_time_layout).performClick();
        ((WheelView) popup(stats, R.id.select_time_year_or_month_wheel)).setSeletion(1);
        popup(stats, R.id.confirm_btn).performClick();
        shows(stats.findViewById(R.id.accountbook_conditions_time_month), "整年");
        shows(stats.findViewById(R.id.accountbook_total_money), "-500");
        shows(stats.findViewById(R.id.accountbook_recyclerview), "-300");

        stats.findViewById(R.id.accountbook_conditions_court_layout).performClick();
        inPopup(stats, "单个球场");
        Activity courses = next(SelectCourseActivity.class); // the courses of Ann's bills
        shows(courses, "燕山湖高尔夫俱乐部");
        courses.findViewById(R.id.rightbutton).performClick();
        Activity search = next(SelectCourseActivity.class);
        ((EditText) search.findViewById(R.id.course_search_edit)).setText("云顶");
        search.findViewById(R.id.course_search_button).performClick();
        assertTrue(Screens.waitFor(() -> find(search.getWindow().getDecorView(), "燕山湖高尔夫俱乐部") == null, 10000));
        tap(search, "西山云顶球会");
        back(search, courses);
        assertTrue(Screens.waitFor(courses::isFinishing, 10000)); // its request code (both pickers' intents look alike to Robolectric)
        shadowOf(stats).callOnActivityResult(2, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());
        shows(stats.findViewById(R.id.accountbook_total_money), "-200");
        assertNull(find(stats.findViewById(R.id.accountbook_recyclerview), "-300"));

        stats.findViewById(R.id.accountbook_conditions_categroy_layout).performClick();
        Activity category = next(SelectItemActivity.class);
        tap(category, "游戏总输赢");
        back(category, stats);
        shows(stats.findViewById(R.id.accountbook_total_money), "0");
    }

    @Test
    public void theDataViewOpensOnceGolfBillIsPaidFor() {
        int[] u = players("13700001203", "Cat");
        AccountBookStatisticsActivity stats = open(AccountBookStatisticsActivity.class);
        stats.findViewById(R.id.rightbutton).performClick();
        inDialog("取消"); // not paid: the purchase dialog
        Jianghu.grant(u[0], "golf_bill");
        stats.findViewById(R.id.rightbutton).performClick();
        next(AccountBookDataActivity.class);
    }
}
