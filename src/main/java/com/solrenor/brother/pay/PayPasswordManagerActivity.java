/*
 * Lets the user change or recover the payment password. createContentView inflates the body and
 * registers this activity as the click listener for both rows, and onClick sends each row to its
 * screen.
 */
package com.solrenor.brother.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;

/** 支付密码管理，可修改、找回支付密码 */
public class PayPasswordManagerActivity extends BaseTitleActivity {
    View changePwdView, forgetPwdView;

    @Override
    public void onClick(View v) {
        // The base class sees the click first; only the two row ids are handled here, and any
        // other id does nothing.
        super.onClick(v);
        if (v.getId() == R.id.pay_password_manager_change_password) {
            Intent intent = new Intent(this, PayPasswordSetActivity.class);
            // Changing the password opens PayPasswordSetActivity with type "original_password",
            // while the forgot row goes to phone validation instead, the same screen the payment
            // panel uses.
            intent.putExtra("type", "original_password");
            startActivity(intent);
        } else if (v.getId() == R.id.pay_password_manager_forget_password) {
            startActivity(new Intent(this, PayPhoneValidateActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.pay_password));
    }
    
    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.pay_password_manager_layout, null);
        changePwdView = view.findViewById(R.id.pay_password_manager_change_password);
        forgetPwdView = view.findViewById(R.id.pay_password_manager_forget_password);
        changePwdView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        
        return view;
    }
}
