package com.solrenor.brother.accountbook;

import static com.solrenor.brother.accountbook.Book.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.match.InfoListResponse;
import com.solrenor.brother.model.UserSettlement;
import com.solrenor.brother.request.GameBillDetailsRequest;
import com.solrenor.brother.request.SaveGambleResultRequest;
import com.solrenor.brother.ui.accountbook.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import start.Screens;
import start.SignIn;
import stubs.Jianghu;

/** A saved bill in the data view, as personal totals and per opponent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class DataViewTest {

    @Test
    public void aSavedBillShowsAsPersonalTotalsAndPerOpponent() {
        int[] u = players("13700001601", "Kim", "13700001602", "Lee", "13700001603", "Max");
        GroupChatInfo game = game("101", "1011,1012", "300", u[0], u[1], u[2]);
        GameBillDetailsRequest get = new GameBillDetailsRequest();
        get.gameid = game.gameid;
        get.groupid = game.groupid;
        SaveGambleResultRequest save = new SaveGambleResultRequest(); // as the detail screen saves it
        save.gameid = game.gameid;
        save.groupid = game.groupid;
        save.info = ((InfoListResponse) SignIn.call(get, InfoListResponse.class)).info;
        int[][] money = {{30, 15, 0}, {-10, -20, 20}, {-20, 5, -5}}; // group, personal, won from them
        for (int i = 0; i < 3; i++) {
            UserSettlement p = save.info.get(i);
            p.group_gamble_money = money[i][0];
            p.personal_gamble_money = money[i][1];
            p.personal_gamble_win_money = money[i][2];
            p.summary_money = money[i][0] + money[i][1] + p.ball_fee;
        }
        save.info.get(0).meals = -60;
        save.info.get(0).summary_money -= 60;
        assertTrue(SignIn.call(save, BaseResponse.class).error_code > 0);

        Jianghu.grant(u[0], "golf_bill");
        AccountBookStatisticsActivity stats = open(AccountBookStatisticsActivity.class);
        stats.findViewById(R.id.rightbutton).performClick();
        Activity data = next(AccountBookDataActivity.class);
        for (String total : new String[] {"-315", "45", "-360", "30", "15", "-300"}) {
            shows(data, total); // all, bets, other costs, group bets, personal bets, green fee
        }

        data.findViewById(R.id.opponent_btn).performClick();
        assertTrue(Screens.waitFor(() -> data.findViewById(R.id.recyclerview) != null, 10000));
        RecyclerView list = data.findViewById(R.id.recyclerview);
        shows(list, "+50"); // Lee: Kim's group bets 30 and the 20 Kim won from him
        assertEquals(List.of("Lee", "Max"), names(list));
        data.findViewById(R.id.sort_layout).performClick();
        assertTrue(Screens.waitFor(() -> names(list).equals(List.of("Max", "Lee")), 10000));
        View lee = shows(list, "Lee");
        while (!lee.hasOnClickListeners()) lee = (View) lee.getParent();
        lee.performClick();
        Activity opponent = next(AccountBookOpponentMoneyActivity.class);
        assertEquals("+50+30+20", text(opponent, R.id.all_gamble_money) + text(opponent, R.id.group_gamble_money) + text(opponent, R.id.personal_gamble_money));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        find(list, ""); // lays the list out
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nickname);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
