package com.solrenor.brother.accountbook;

import static com.solrenor.brother.accountbook.Book.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.accountbook.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

import start.Screens;

/** A record added by hand, shown in the statistics until deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class ManualRecordTest {

    @Test
    public void aRecordAddedByHandShowsAtItsTimeUntilDeleted() throws Exception {
        players("13700001301", "Dan");
        long before = System.currentTimeMillis() / 1000 * 1000;
        AccountBookStatisticsActivity stats = open(AccountBookStatisticsActivity.class);
        shows(stats, "暂无比赛数据");
        stats.findViewById(R.id.add_accountbook_btn).performClick();
        Activity add = next(AccountBookCreateActivity.class);
        add.findViewById(R.id.confirm_btn).performClick();
        toast("请选择球场");
        add.findViewById(R.id.create_game_course_name).performClick();
        Activity courses = next(com.solrenor.brother.ui.game.SelectCourseActivity.class);
        tap(courses, "滨江湾高尔夫球场");
        back(courses, add);
        add.findViewById(R.id.confirm_btn).performClick();
        toast("添加成功");
        back(add, stats);

        View list = stats.findViewById(R.id.accountbook_recyclerview);
        View delete = shows(list, "删除"); // a record by hand
        String time = ((TextView) ((View) delete.getParent()).findViewById(R.id.time)).getText().toString();
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime(); // the time the record was made
        assertTrue(time, at >= before && at <= System.currentTimeMillis());
        delete.performClick();
        inDialog("确定");
        assertTrue(Screens.waitFor(() -> find(list, "删除") == null, 10000));
        shows(open(AccountBookStatisticsActivity.class), "暂无比赛数据");
    }
}
