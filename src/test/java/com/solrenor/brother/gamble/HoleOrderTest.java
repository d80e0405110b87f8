package com.solrenor.brother.gamble;

import static com.solrenor.brother.games.Steps.find;
import static com.solrenor.brother.games.Steps.tapRow;
import static com.solrenor.brother.games.Steps.waitForText;
import static com.solrenor.brother.gamble.Bets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.solrenor.brother.R;
import com.solrenor.brother.match.GambleGameResult;
import com.solrenor.brother.request.GetGambleResultRequest;
import com.solrenor.brother.ui.gamble.*;
import com.solrenor.brother.widget.drag.DragFrameLayout;
import com.solrenor.brother.widget.drag.SudokuSwapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.Screens;
import start.SignIn;

/** The group's hole order (skipping holes) and the first hole of a group. */
@RunWith(RobolectricTestRunner.class)
public class HoleOrderTest {

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aHoleDraggedTwoPlacesOnIsPlayedAfterThem() {
        Bets game = new Bets("1390000790", "1011");
        Activity add = game.addScreen();
        waitForText(add, "A场1");
        click(add, R.id.gamble_add_adjustment_hole_sequence);
        Activity seq = next(GambleHoleSequenceActivity.class);
        View first = waitForText(seq, "A场1");
        SudokuSwapView grid = (SudokuSwapView) first.getParent();
        DragFrameLayout layer = (DragFrameLayout) grid.getParent();
        assertTrue(Screens.waitFor(() -> first.getWidth() > 0, 10000));
        View third = grid.findViewAt(2, 0);
        float dx = third.getLeft() - first.getLeft() + first.getWidth() / 4f;
        first.performLongClick();
        touch(layer, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layer, MotionEvent.ACTION_MOVE, 10 + dx, 10);
        assertTrue(Screens.waitFor(() -> grid.findViewAt(0, 0) != null, 10000)); // A场2 and A场3 move up
        touch(layer, MotionEvent.ACTION_UP, 10 + dx, 10);
        assertTrue(Screens.waitFor(() -> grid.findViewAt(2, 0) == first, 10000));
        click(seq, R.id.rightbutton);
        toast("保存成功");
        back(add, seq);
        assertEquals("2,3,1,4,5,6,7,8,9", game.read().holeorder);
        waitForText(add, "已设置");
        waitForText(add, "A场2"); // the start hole follows the order
    }

    @Test
    public void theFirstHolePickedOnTheSecondHalfCourseGoesBackWithItsName() {
        Bets game = new Bets("1390000800", "1011,1012");
        GetGambleResultRequest req = new GetGambleResultRequest();
        req.gameid = game.gameid;
        req.groupid = game.groupid;
        GambleGameResult result = (GambleGameResult) SignIn.call(req, GambleGameResult.class);
        // As the group's tee screen opens it, with the game's half-courses.
        Activity holes = Screens.open(new Intent(RuntimeEnvironment.getApplication(), GambleInitialHoleActivity.class)
                .putExtra("halfplace", result.gameinfo.court_info).putExtra("index", 0));
        waitForText(holes, "B场3").performClick();
        click(holes, R.id.rightbutton);
        assertTrue(Screens.waitFor(holes::isFinishing, 10000));
        Intent picked = shadowOf(holes).getResultIntent();
        assertEquals("12 B场3", picked.getIntExtra("holeindex", 0) + " " + picked.getStringExtra("holename"));
    }
}
