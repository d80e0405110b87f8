package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.GuideActivity;
import com.solrenor.brother.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.ApiStub;

/**
 * Starts the program: the stand-ins, then the launcher activity with the real Application,
 * manifest and resources; follows the screens the app opens by itself (paging through the
 * first-run guide and tapping its last page), and on the main screen each of its five tabs, saving
 * a picture of each to target/screens/. Run by the README's start command; -Dstart.user=PHONE
 * first registers (or logs in) that user against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ApiStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            SignIn.signIn(user, System.getProperty("start.password", "123456"));
        }
        File dir = new File("target/screens");
        int n = 0;
        Activity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        Screens.waitFor(() -> false, 1500);
        Screens.picture(activity, new File(dir, String.format("%02d-%s.png", ++n, activity.getClass().getSimpleName())));
        for (Intent next; (next = Screens.nextStarted(15000)) != null && n < 20; ) {
            activity = Screens.open(next);
            Screens.waitFor(() -> false, 3000);
            Screens.picture(activity, new File(dir, String.format("%02d-%s.png", ++n, activity.getClass().getSimpleName())));
            if (activity instanceof GuideActivity) {
                Screens.throughGuide(activity);
            }
            if (activity instanceof GolfActivity) {
                Screens.awaitProjects(activity);
                int[] tabs = {R.id.home_bottom_bar_tab_1, R.id.home_bottom_bar_tab_3, R.id.home_bottom_bar_tab_4, R.id.home_bottom_bar_tab_0, R.id.home_bottom_bar_tab_2};
                for (int tab : tabs) {
                    activity.findViewById(tab).performClick();
                    Screens.waitFor(() -> false, 3000);
                    Screens.picture(activity, new File(dir, String.format("%02d-%s-%s.png", ++n, activity.getClass().getSimpleName(), activity.getResources().getResourceEntryName(tab))));
                }
                Intent create = Screens.nextStarted(3000);
                if (create != null) {
                    Activity screen = Screens.open(create);
                    Screens.waitFor(() -> false, 3000);
                    Screens.picture(screen, new File(dir, String.format("%02d-%s.png", ++n, screen.getClass().getSimpleName())));
                }
                break;
            }
        }
        System.out.println("screens saved to " + dir.getAbsolutePath());
    }
}
