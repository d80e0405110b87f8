package com.solrenor.brother.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrenor.brother.R;

/**
 * Binding of layout game_guess_create_bill_layout: its views by id.
 */
public class CreateBillBaseBinding extends ViewDataBinding {

    public final LinearLayout contentLayout;
    public final Button confirmBtn;

    public CreateBillBaseBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        contentLayout = root.findViewById(R.id.create_bill_content_layout);
        confirmBtn = root.findViewById(R.id.create_bill_confirm_btn);
    }
}
