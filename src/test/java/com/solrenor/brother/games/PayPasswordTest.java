package com.solrenor.brother.games;

import static com.solrenor.brother.games.Desk.*;
import static com.solrenor.brother.games.Steps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import com.solrenor.brother.R;
import com.solrenor.brother.pay.*;
import com.solrenor.brother.ui.me.MyWalletActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import start.Screens;
import stubs.*;

/** The pay password, changed or set again after a code to the phone; the new one pays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PayPasswordTest {

    private static Activity passwordManager() {
        click(open(MyWalletActivity.class), R.id.pay_password_btn);
        return next(PayPasswordManagerActivity.class);
    }

    /** The set-password steps: the new password typed twice. */
    private static void newPassword(String digits) {
        for (int i = 0; i < 2; i++) {
            keys(next(PayPasswordSetActivity.class), R.id.pay_password_set_editview_id, R.id.pay_password_set_keyboard_view_id, digits);
        }
        toast("设置支付密码成功!");
    }

    @Test
    public void aForgottenPasswordIsSetAgainByACodeToThePhoneThenChangedAndTheNewOnePays() {
        person("组织者", 0);
        String gameid = game(1, FEES, 0);
        int me = person("小孙", 300);
        click(passwordManager(), R.id.pay_password_manager_forget_password);
        Activity validate = next(PayPhoneValidateActivity.class);
        String phone = PHONES.get(me);
        waitForText(validate, "收到的验证码");
        String signUpCode = Accounts.codeSentTo(phone);
        click(validate, R.id.pay_phone_validate_send_identify_code);
        assertTrue(Screens.waitFor(() -> !signUpCode.equals(Accounts.codeSentTo(phone)), 10000));
        type(validate, R.id.pay_phone_validate_identify_code_edit, Accounts.codeSentTo(phone));
        click(validate, R.id.pay_phone_validate_confirm_btn);
        newPassword("112233");

        click(passwordManager(), R.id.pay_password_manager_change_password); // the old one lets a new one be set
        keys(next(PayPasswordSetActivity.class), R.id.pay_password_set_editview_id, R.id.pay_password_set_keyboard_view_id, "112233");
        newPassword("246802");
        Activity apply = RegisterTest.signUpForm(gameid, true);
        enterPassword(apply, confirmFee("100"), "246802");
        waitForText(apply, "取消报名");
        assertEquals(200, Booking.Wallet.balance(me));
    }
}
