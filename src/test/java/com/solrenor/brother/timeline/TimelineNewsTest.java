package com.solrenor.brother.timeline;

import static org.junit.Assert.*;

import android.app.Activity;

import androidx.fragment.app.*;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.timeline.*;

import org.junit.*;
import org.robolectric.util.ReflectionHelpers;

import start.Screens;

public class TimelineNewsTest extends Timeline {

    /** Whether the community tab draws the red dot on its message button. */
    private static boolean redDot(FragmentActivity main) {
        return ReflectionHelpers.getField(main.findViewById(R.id.home_tab_timeline_msg_btn), "redPointVisible");
    }

    @Test
    public void likesAndCommentsOnMyPostShowAsNewsAndTheRedDotGoesOnceSeen() {
        as("13800000401");
        String id = post("news: my eagle", null, null);
        as("13800000402");
        like(id);
        comment(id, "what a shot");

        as("13800000401");
        FragmentActivity main = community();
        assertTrue(Screens.waitFor(() -> redDot(main), WAIT));
        main.findViewById(R.id.home_tab_timeline_msg_btn).performClick();
        Activity news = next(TimeLineNewsActivity.class);
        assertTrue(Screens.waitFor(() -> shown(news, "13800000402").size() == 2, WAIT));
        assertEquals(2, shown(news, "news: my eagle").size());
        assertTrue(shows(news, "what a shot"));

        FragmentActivity back = community();
        settle();
        assertFalse("post/my_new_feed/ counts only news after the newest one seen", redDot(back));
    }
}
