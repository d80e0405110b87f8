package com.solrenor.brother.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.request.AddTmpRequest;
import com.solrenor.brother.request.HelpApplyGameDetailRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;

/**
 * Form for a player without an account: nickname, optional mobile number, gender; "nickname" and
 * "phone" extras prefill it. With a "gameid" extra the player is signed up for that game;
 * otherwise the player is added as a friend and handed back as the Friend in "result".
 */
public class AddUnRegistFriendActivity extends BaseTitleActivity {

    private EditText nicknameEdit;
    private EditText phoneEdit;
    private RadioGroup genderGroup;
    private String gameId;

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        gameId = getIntent().getStringExtra("gameid");
        setTitleText(R.string.help_friend_apply_from_add_text);
        setRightText(R.string.save);
        View view = getLayoutInflater().inflate(R.layout.add_unregist_friend_layout, null);
        nicknameEdit = (EditText) view.findViewById(R.id.add_unregist_nickname_edit);
        phoneEdit = (EditText) view.findViewById(R.id.add_unregist_phone_edit);
        genderGroup = (RadioGroup) view.findViewById(R.id.add_unregist_gender_group);
        nicknameEdit.setText(getIntent().getStringExtra("nickname"));
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        return view;
    }

    @Override
    protected void onRightButtonClick() {
        String nickname = nicknameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim().replace(" ", "");
        boolean female = genderGroup.getCheckedRadioButtonId() == R.id.add_unregist_gender_female;
        if (!StringUtils.isEmpty(gameId)) {
            HelpApplyGameDetailRequest request = new HelpApplyGameDetailRequest();
            request.gameid = gameId;
            request.nickname = nickname;
            request.phone = phone;
            // This request counts genders 1 male and 2 female.
            request.gender = female ? "2" : "1";
            GameSync.sendJoinRequest(this, request, new GameSync.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        ToastUtil.showMessage(AddUnRegistFriendActivity.this, "报名成功");
                        finish();
                    } else {
                        PayDialogs.diamondShortageDialog(AddUnRegistFriendActivity.this);
                    }
                }
            });
            return;
        }
        if (StringUtils.isEmpty(nickname)) {
            ToastUtil.showMessage(this, "请输入用户昵称!");
            return;
        }
        if (!StringUtils.isEmpty(phone) && !StringUtils.isPhoneNumber(phone)) {
            ToastUtil.showMessage(this, "请输入正确的手机!");
            return;
        }
        AddTmpRequest request = new AddTmpRequest();
        request.nickname = nickname;
        request.mobile = phone;
        request.gender = female ? 1 : 0;
        apiClient.requestAsync(request, UserInfoResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                ProgressHelper.showDialog(AddUnRegistFriendActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                UserInfoResponse response = (UserInfoResponse) data;
                if (response.error_code > 0) {
                    Friend friend = response.toUserInfo();
                    // 2 marks a player without an account, 1 a registered user found by number.
                    friend.type = response.type;
                    friend.mobile = response.mobile;
                    Intent intent = new Intent();
                    intent.putExtra("result", friend);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseText) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }
        });
    }
}
