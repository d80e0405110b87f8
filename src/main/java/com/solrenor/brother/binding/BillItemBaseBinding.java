package com.solrenor.brother.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.R;

/**
 * Binding of layout game_guess_create_bill_item_layout: its views by id.
 */
public class BillItemBaseBinding extends ViewDataBinding {

    public final TextView name;
    public final RadioGroup winRadioGroup;
    public final RadioButton redRadio;
    public final RadioButton blueRadio;
    public final RadioButton flatRadio;
    public final TextView peilvValue;
    public final View line;

    public BillItemBaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        name = root.findViewById(R.id.bill_item_name);
        winRadioGroup = root.findViewById(R.id.bill_item_win_radio_group);
        redRadio = root.findViewById(R.id.bill_item_win_red_radio);
        blueRadio = root.findViewById(R.id.bill_item_win_blue_radio);
        flatRadio = root.findViewById(R.id.bill_item_win_flat_radio);
        peilvValue = root.findViewById(R.id.bill_item_peilv_value);
        line = root.findViewById(R.id.bill_item_line);
    }
}
