package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.ui.HomeBrotherFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric as a person would meet them: opens the activities
 * the app starts, lets its clock and background work run, and draws a screen into a picture.
 */
public class Screens {

    /** Runs the main looper, its clock and real time together until cond holds or ms pass. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** The next activity that the app started, waiting up to ms for it; null if none. */
    public static Intent nextStarted(long ms) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /** Opens the activity an intent names, through its whole start (create, start, resume). */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits, as a person waits for a screen to load, until the main screen (GolfActivity) has its
     * projects from jianghu/get_jianghu_project/: its Jianghu tab draws its tiles from them only
     * when the tab is shown, so a tap before they arrive shows an empty tab.
     */
    public static void awaitProjects(Activity main) {
        HomeBrotherFragment jianghu = ReflectionHelpers.getField(main, "messageFragment");
        assertTrue("no projects from jianghu/get_jianghu_project/", waitFor(() -> jianghu.modules != null, 20000));
    }

    /** The web page at url, as a web view fetches it. */
    public static String page(String url) {
        try (InputStream in = new URL(url.replace("|", "%7C")).openStream()) { // as a browser sends it
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the first-run guide as shown, as a start after the first finds it. */
    public static void guideShown() {
        PrefHelper.putBoolean(RuntimeEnvironment.getApplication(), "guide_shown", true);
    }

    /** Swipes the first-run guide leftward to its last page and taps that page's lower strip. */
    public static void throughGuide(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.user_guide_page_view);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        int w = pager.getWidth(), h = pager.getHeight();
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            touch(guide, MotionEvent.ACTION_DOWN, at[0] + w * 0.9f, at[1] + h / 2f);
            touch(guide, MotionEvent.ACTION_MOVE, at[0] + w * 0.5f, at[1] + h / 2f);
            touch(guide, MotionEvent.ACTION_UP, at[0] + w * 0.1f, at[1] + h / 2f);
            int x = page * w; // settles there: computeScroll is what each frame drawn calls, and Robolectric draws none
            waitFor(() -> { pager.computeScroll(); return pager.getScrollX() == x; }, 2000);
        }
        touch(guide, MotionEvent.ACTION_DOWN, at[0] + w / 2f, at[1] + h * 5 / 6f);
        touch(guide, MotionEvent.ACTION_UP, at[0] + w / 2f, at[1] + h * 5 / 6f);
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        waitFor(() -> false, 50);
    }

    /** Draws the activity's whole window into a PNG file. */
    public static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
