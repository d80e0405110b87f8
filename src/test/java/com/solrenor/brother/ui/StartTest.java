package com.solrenor.brother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.user.LoginMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Activity startApp() {
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Intent next = Screens.nextStarted(15000);
        assertNotNull("the splash opened nothing", next);
        return Screens.open(next);
    }

    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void firstStartShowsTheGuideWhoseLastPageLeadsToLoginAndTheNextStartGoesStraightOn() {
        Activity guide = startApp();
        assertEquals(GuideActivity.class, guide.getClass());
        Screens.throughGuide(guide);
        assertEquals(LoginMainActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
        assertEquals(LoginMainActivity.class, startApp().getClass());
    }

    @Test
    public void loggedInStartReachesMainScreenAndItsTabsShowWhatTheyLoaded() {
        SignIn.register("13900000077", "pw123456", "Bob");
        SignIn.signIn("13900000077", "pw123456");
        Screens.throughGuide(startApp());
        Activity main = Screens.open(Screens.nextStarted(5000));
        assertEquals(GolfActivity.class, main.getClass());
        View root = main.getWindow().getDecorView();

        Screens.awaitProjects(main);
        main.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        assertTrue("feature grid from jianghu/get_jianghu_project/", Screens.waitFor(() -> showsText(root, "排行榜"), 10000));

        main.findViewById(R.id.home_bottom_bar_tab_4).performClick();
        TextView nickname = main.findViewById(R.id.home_tab_me_nickname);
        assertTrue(Screens.waitFor(() -> nickname.isShown() && "Bob".contentEquals(nickname.getText()), 10000));

        main.findViewById(R.id.home_bottom_bar_tab_1).performClick();
        assertTrue("empty feed from post/posts/", Screens.waitFor(() -> showsText(root, "暂无动态"), 10000));

        main.findViewById(R.id.home_bottom_bar_tab_0).performClick();
        assertTrue("empty game list from game/get_games_involed_me/", Screens.waitFor(() -> showsText(root, "暂无比赛数据"), 10000));

        main.findViewById(R.id.home_bottom_bar_tab_2).performClick();
        Intent create = Screens.nextStarted(5000);
        assertEquals(com.solrenor.brother.ui.game.CreateGameStartActivity.class.getName(), create.getComponent().getClassName());
    }
}
