package com.solrenor.brother.jianghu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.CloudCourseUrlResponse;
import com.solrenor.brother.request.CloudCourseUrlRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.cloudcourse.CloudCourseActivity;
import com.solrenor.brother.ui.cloudcourse.SelectCourseActivity;
import com.solrenor.brother.ui.game.CourseListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class CloudCourseTest {

    @Before
    public void setUp() {
        ApiStub.start();
    }

    private static String resolve(String base, String link) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the Jianghu tab's cloud course tile shows its red dot. */
    private static boolean cloudDot() {
        View tile = (View) Ui.waitText("云球场").getParent();
        return ReflectionHelpers.getField(tile.findViewById(R.id.brother_item_image), "redPointVisible");
    }

    @Test
    public void myCommentOnACoursePageIsListedAsMineAndALikeLightsTheRedDotUntilIReadIt() {
        Ui.user("13918200002", "Yun");
        Ui.user("13918200001", "Feng");
        Ui.signIn("13918200001");
        Screens.open(Ui.intent(SelectCourseActivity.class));
        Ui.click("银滩海景高尔夫");
        Activity course = Screens.open(Ui.next(CloudCourseActivity.class));
        assertEquals("银滩海景高尔夫", ((TextView) course.findViewById(R.id.title)).getText().toString());
        WebView web = Ui.web(course);
        String url = shadowOf(web).getLastLoadedUrl();
        String posted = Ui.get(resolve(url, Ui.link(Ui.page(web).replace("action=", "href="), "/cloud/course/comment/")), null,
                "note=" + URLEncoder.encode("椰林球道，果岭很快", StandardCharsets.UTF_8));
        assertTrue(posted.contains("<b>Feng</b> 椰林球道，果岭很快"));

        Ui.signIn("13918200002");
        CloudCourseUrlRequest yours = new CloudCourseUrlRequest();
        yours.courseid = "503";
        String yunUrl = ((CloudCourseUrlResponse) SignIn.call(yours, CloudCourseUrlResponse.class)).url;
        assertTrue(Ui.get(resolve(yunUrl, Ui.link(Ui.get(yunUrl, null, null), "/cloud/course/like/")), null, null).contains("赞 1"));

        Ui.signIn("13918200001");
        Activity main = Screens.open(Ui.intent(GolfActivity.class));
        main.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        assertTrue(Screens.waitFor(CloudCourseTest::cloudDot, 10000));
        Ui.click("云球场");
        Screens.open(Ui.next(SelectCourseActivity.class));
        Ui.click("我的点评");
        View row = (View) Ui.waitText("椰林球道，果岭很快").getParent();
        assertEquals("银滩海景高尔夫", ((TextView) row.findViewById(R.id.cloud_my_comment_course_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.cloud_my_comment_zan_num)).getText().toString());

        main.findViewById(R.id.home_bottom_bar_tab_4).performClick();
        assertTrue(Screens.waitFor(() -> Ui.anywhere("云球场") == null, 5000));
        main.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        assertTrue(Screens.waitFor(() -> !cloudDot(), 10000));
    }

    @Test
    public void withoutCommentsMineSaysSoAndAProvinceOpensItsCourses() {
        Ui.signIn("13918200003");
        Screens.open(Ui.intent(SelectCourseActivity.class));
        Ui.click("省份");
        Ui.waitText("您还没有在任何球场评论过~~");
        Ui.click("海南");
        Intent list = Ui.next(CourseListActivity.class);
        assertEquals("46", list.getStringExtra("code"));
        assertEquals("海南", list.getStringExtra("title"));
    }
}
