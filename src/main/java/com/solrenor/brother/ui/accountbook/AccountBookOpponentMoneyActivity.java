/*
 * Shows three money totals (all games, group games and personal games) passed in through the
 * intent. Each total is colored and signed in the same way: positive values get a plus sign and
 * one color, negative values a minus sign and another, and zero shows a plain "0" in a neutral
 * color.
 */
package com.solrenor.brother.ui.accountbook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;

public class AccountBookOpponentMoneyActivity extends BaseTitleActivity {

    /**
     * Assigned in createContentView, which has to run before onCreate reads them after
     * super.onCreate.
     */
    TextView allMoneyView;
    TextView groupMoneyView;
    TextView personalMoneyView;
    int allGameMoney;
    int groupGameMoney;
    int personalGameMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("详情");
        // A missing extra falls back to 0 and is shown as a neutral "0".
        allGameMoney = getIntent().getIntExtra("allgamemoney", 0);
        groupGameMoney = getIntent().getIntExtra("groupgamemoney", 0);
        personalGameMoney = getIntent().getIntExtra("personalgamemoney", 0);
        // The sign is written explicitly in front of the absolute value, so 25 is shown as "+25"
        // and -25 as "-25".
        if (allGameMoney > 0) {
            allMoneyView.setTextColor(getResources().getColor(R.color.color_ff3300));
            allMoneyView.setText("+" + Math.abs(allGameMoney));
        } else if (allGameMoney < 0) {
            allMoneyView.setTextColor(getResources().getColor(R.color.color_009900));
            allMoneyView.setText("-" + Math.abs(allGameMoney));
        } else {
            allMoneyView.setTextColor(getResources().getColor(R.color.color_666666));
            allMoneyView.setText("0");
        }

        if (groupGameMoney > 0) {
            groupMoneyView.setTextColor(getResources().getColor(R.color.color_ff3300));
            groupMoneyView.setText("+" + Math.abs(groupGameMoney));
        } else if (groupGameMoney < 0) {
            groupMoneyView.setTextColor(getResources().getColor(R.color.color_009900));
            groupMoneyView.setText("-" + Math.abs(groupGameMoney));
        } else {
            groupMoneyView.setTextColor(getResources().getColor(R.color.color_666666));
            groupMoneyView.setText("0");
        }

        if (personalGameMoney > 0) {
            personalMoneyView.setTextColor(getResources().getColor(R.color.color_ff3300));
            personalMoneyView.setText("+" + Math.abs(personalGameMoney));
        } else if (personalGameMoney < 0) {
            personalMoneyView.setTextColor(getResources().getColor(R.color.color_009900));
            personalMoneyView.setText("-" + Math.abs(personalGameMoney));
        } else {
            personalMoneyView.setTextColor(getResources().getColor(R.color.color_666666));
            personalMoneyView.setText("0");
        }
    }

    @Override
    protected View createContentView() {
        View content = getLayoutInflater().inflate(R.layout.game_accountbook_data_opponent_money_layout,null);
        View allGameButton = content.findViewById(R.id.all_gamble_btn);
        View groupGameButton = content.findViewById(R.id.group_gamble_btn);
        View personalGameButton = content.findViewById(R.id.personal_gamble_btn);
        allMoneyView = (TextView) content.findViewById(R.id.all_gamble_money);
        groupMoneyView = (TextView) content.findViewById(R.id.group_gamble_money);
        personalMoneyView = (TextView) content.findViewById(R.id.personal_gamble_money);
        return content;
    }
}
