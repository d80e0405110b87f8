/*
 * Collects a four-digit room password from a custom numeric keyboard in a bottom sheet and
 * verifies it with the server. On acceptance it returns the room id and password to the caller as
 * an OK result. Keyboard digit and delete events are relayed into the password field, whose
 * completion triggers the request. A rejected or failed request shows a message and clears the
 * field for another attempt. Closing or going back slides the sheet down without setting a result.
 */
package com.solrenor.brother.ui.game.guess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.request.VerifyRoomPasswordRequest;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.widget.NumberPwdKeyboardView;
import com.solrenor.brother.widget.PayNumberPwdTextView;

public class RoomPasswordActivity extends BaseActivity implements NumberPwdKeyboardView.NumberPwdKeyboardListener, PayNumberPwdTextView.InputListener
{
    ImageView closeButton;
    PayNumberPwdTextView pwdInput;
    NumberPwdKeyboardView keyboardView;

    /**
     * Read from the launching intent and echoed back in the result, so the caller knows which room
     * the password belongs to.
     */
    String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        roomId = getIntent().getStringExtra("roomid");

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundResource(R.drawable.black_20_drawable);

        // The inflated layout sits at the bottom across the full width, over the drawable
        // backdrop.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        layout.addView(getLayoutInflater().inflate(R.layout.game_guess_room_password_layout, null), params);

        setContentView(layout);

        closeButton = (ImageView) findViewById(R.id.close_btn);

        pwdInput = (PayNumberPwdTextView) findViewById(R.id.editview_layout);
        pwdInput.setInputListener(this);
        // Four digits; onComplete fires once they are all entered and submits immediately.
        pwdInput.setItemCount(4);

        keyboardView = (NumberPwdKeyboardView) findViewById(R.id.keyboard_layout);
        keyboardView.setIOnKeyboardListener(this);
        keyboardView.show();

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDelete()
    {
        pwdInput.deleteLast();
    }

    @Override
    public void onNumberInput(String number)
    {
        pwdInput.setText(number);
    }

    @Override
    public void onBackPressed()
    {
        // Used both for dismissal and after a successful check. The transition override runs after
        // finish so the sheet leaves with the bottom slide-out animation.
        finish();
        overridePendingTransition(0, R.anim.activity_bottomup_out_anim);
    }

    @Override
    public void onComplete()
    {
        submitPassword(pwdInput.getPwd());
    }

    private void submitPassword(String pwd)
    {
        VerifyRoomPasswordRequest request = new VerifyRoomPasswordRequest();
        request.roomid = roomId;
        request.password = pwd;

        // ProgressHelper shows a progress dialog on start and hides it on completion around the
        // verification call.
        apiClient.request(request, new ApiCallback()
        {
            @Override
            public void onComplete()
            {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart()
            {
                ProgressHelper.showDialog(RoomPasswordActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object responseString)
            {
                BaseResponse response = (BaseResponse) responseString;
                // A positive error_code is taken as acceptance. The result intent carries the room
                // id and the entered password, which the list screen uses to open the room detail.
                if (response.error_code > 0)
                {
                    Intent intent = new Intent();
                    intent.putExtra("roomid", roomId);
                    intent.putExtra("password", pwdInput.getPwd());
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
                else
                {
                    // Otherwise the server's error_descr is shown and the digits are cleared so
                    // the user can retype.
                    ToastUtil.showMessage(RoomPasswordActivity.this, response.error_descr);

                    pwdInput.clearText();
                }
            }

            @Override
            public void onFailure(int statusCode, String error)
            {
                // Request failures show a generic network message and also clear the field.
                ToastUtil.showResource(RoomPasswordActivity.this, R.string.request_net_err);

                pwdInput.clearText();
            }
        });
    }
}
