package com.solrenor.brother.guess;

import static com.solrenor.brother.guess.Rooms.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.ui.game.GameInteractionFragment;
import com.solrenor.brother.ui.game.guess.CreateRoomActivity;
import com.solrenor.brother.ui.game.guess.RoomListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.Screens;
import stubs.Booking;
import stubs.Jianghu;

/** The rooms of a game's interaction tab, and the gold a room costs. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {

    @Test
    public void floatingIconOfInteractionTabListsRoomsAndCreatingOneAsksToConfirmTheGold() {
        int me = signIn("13900002301");
        String gameid = game("竞猜赛", me);
        Booking.Wallet.creditGold(me, 25);
        room(gameid, "老地方");
        GameGroupActivity group = (GameGroupActivity) open(GameGroupActivity.class, "gameid", gameid);
        group.titleRadioGroup.check(1);
        GameInteractionFragment tab = (GameInteractionFragment) group.getSupportFragmentManager().findFragmentByTag("GameInteractionFragment");
        assertTrue(Screens.waitFor(() -> tab.balanceGold == 15, 10000)); // the tab has its rooms
        View icon = group.findViewById(R.id.guess_float_layout);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Activity list = next(RoomListActivity.class);
        waitForText(list, "老地方");
        tap(list, "创建房间");
        tap(dialog("本次消耗金币：10\n金币剩余：15"), "确定使用");
        assertEquals(gameid, started(CreateRoomActivity.class).getStringExtra("gameid"));
    }

    @Test
    public void tooLittleGoldOffersThePurchaseAndThePurchasedFeatureCreatesWithoutGold() {
        int me = signIn("13900002302");
        String gameid = game("没金币", me);
        Booking.Wallet.creditGold(me, 9);
        tap(roomList(gameid), "创建房间");
        tap(dialog("该功能需开通小黑屋后使用"), "去开通");
        assertTrue(started(GolfbWebViewActivity.class).getStringExtra("url").contains("type=guessing_competition_room"));
        Jianghu.grant(me, "guessing_competition_room");
        tap(roomList(gameid), "创建房间");
        assertEquals(gameid, started(CreateRoomActivity.class).getStringExtra("gameid"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }

    @Test
    public void roomThatBarsPlayersTurnsAwayAPlayerOfTheGame() {
        int player = signIn("13900002304");
        int owner = signIn("13900002303");
        Booking.Wallet.creditGold(owner, 10);
        String gameid = game("不许进", owner, player);
        room(gameid, "观众席", 0);
        Jianghu.grant(signIn("13900002304"), "guessing_competition_room"); // so no gold to confirm
        tap(roomList(gameid), "观众席");
        toast("本房间参赛人员不可进入！");
    }
}
