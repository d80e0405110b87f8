package com.solrenor.brother.binding;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.R;

/**
 * Binding of layout game_accountbook_data_personal_layout: its views by id.
 */
public class PersonalDataBaseBinding extends ViewDataBinding {

    public final ViewGroup totalFeeLayout;
    public final ViewGroup gambleMoneyLayout;
    public final ViewGroup otherExpensesLayout;
    public final ViewGroup groupGambleLayout;
    public final ViewGroup personalGambleLayout;
    public final ViewGroup ballFeeLayout;

    public PersonalDataBaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        totalFeeLayout = root.findViewById(R.id.total_fee_layout);
        gambleMoneyLayout = root.findViewById(R.id.gamble_money_layout);
        otherExpensesLayout = root.findViewById(R.id.other_expenses_layout);
        groupGambleLayout = root.findViewById(R.id.group_gamble_layout);
        personalGambleLayout = root.findViewById(R.id.personal_gamble_layout);
        ballFeeLayout = root.findViewById(R.id.ball_fee_layout);
    }
}
