/*
 * Shows and edits one registered player's entry in a game, given the game info and user id as
 * extras. loadPlayerInfo fetches the member record into playerInfo, and bindPlayerInfo draws it.
 * The real name, mobile and remark rows open a text editor, and the check-in row opens a dialog.
 * Each change is written into playerInfo and sent by savePlayerInfo, which then fetches the record
 * again. The title's right button cancels the registration after a confirmation, and leaving
 * through back returns playerInfo to the caller with RESULT_OK.
 */
package com.solrenor.brother.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util2.AlertHelper;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.request.CancelApplyGameRequest;
import com.solrenor.brother.request.ChangePlayerPayStatusRequest;
import com.solrenor.brother.request.GetGameUserInfoRequest;
import com.solrenor.brother.match.GameMemberResponse;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.EditTextCommAcitivity;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.ListItem2Layout;

public class ApplyPlayerInfoActivity extends BaseTitleActivity {

    /**
     * Row views found in createContentView; their clicks all go to onClick.
     */
    ImageView coverImage;
    TextView nicknameView;
    ListItem2Layout realnameLayout;
    ListItem2Layout mobileLayout;
    ListItem2Layout remarkLayout;
    ListItem2Layout checkinPayLayout;

    /**
     * Read from the intent in onCreate. userId is sent as a string to the fetch but parsed to an
     * int for save and cancel.
     */
    GameInfo gameInfo;
    String userId;
    /**
     * Null until loadPlayerInfo succeeds. The check-in/pay row, editor results and a cancellation
     * wait for it; onBackPressed hands it back as it is, null included.
     */
    GameMemberResponse.MemberInfo playerInfo;

    /**
     * Cancels this user's registration. On a positive error_code it marks the loaded player as
     * cancelled and leaves through onBackPressed, so the caller receives the flagged record.
     */
    private void cancelRegistration() {
        CancelApplyGameRequest request = new CancelApplyGameRequest();
        request.gameid = gameInfo.gameid;
        request.userid = NumberParser.parseInt(userId);
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(ApplyPlayerInfoActivity.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int code, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    if (playerInfo != null) {
                        playerInfo.isCancleGame = true;
                    }
                    onBackPressed();
                } else {
                    // A failed reply is shown in an alert rather than a toast.
                    AlertHelper.create(ApplyPlayerInfoActivity.this, response.error_descr);
                }
            }
        });
    }

    /**
     * Edits the check-in and paid status and the amount. It reads playerInfo, so it must only open
     * once that has loaded, which onClick checks.
     */
    private void showCheckinPayDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("管理球员签到");
        View view = getLayoutInflater().inflate(
                R.layout.game_edit_player_checkin_or_pay_status_only, null);
        final TextView checkinButton = (TextView) view.findViewById(R.id.ischeckin_btn);
        final TextView paidButton = (TextView) view.findViewById(R.id.ispayed_btn);
        final EditText payMoney = (EditText) view.findViewById(R.id.pay_money_edit);
        final TextView payMoneyUnit = (TextView) view.findViewById(R.id.pay_money_unit);
        checkinButton.setSelected(playerInfo.checkin_status == 1);
        paidButton.setSelected(playerInfo.pay_status == 1);
        payMoney.setText(playerInfo.pay_money);
        // The amount row is hidden while unpaid. INVISIBLE rather than GONE keeps its space, so
        // the dialog does not change size.
        if (paidButton.isSelected()) {
            ((ViewGroup) payMoney.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) payMoney.getParent()).setVisibility(View.INVISIBLE);
        }
        checkinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button is a toggle held in its selected state; nothing is written until
                // Save.
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }
        });
        paidButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
                if (paidButton.isSelected()) {
                    ((ViewGroup) payMoney.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) payMoney.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        });
        // Pre-paid games count the amount in diamonds; otherwise the unit from the layout stays.
        if (gameInfo.is_pre_payment == 1) {
            payMoneyUnit.setText("钻石");
        }
        dialog.setView(view);
        dialog.setPositiveButton(getString(R.string.save), new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save copies the three values into playerInfo before sending. Cancel leaves
                // playerInfo untouched, so dialog edits are dropped.
                playerInfo.pay_money = payMoney.getText().toString();
                playerInfo.checkin_status = (checkinButton.isSelected() ? 1 : 0);
                playerInfo.pay_status = (paidButton.isSelected() ? 1 : 0);
                savePlayerInfo();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the member record without a progress dialog. A positive error_code replaces
     * playerInfo and redraws the screen; other replies show their description.
     */
    private void loadPlayerInfo() {
        GetGameUserInfoRequest request = new GetGameUserInfoRequest();
        request.gameid = gameInfo.gameid;
        request.userid = userId;
        apiClient.requestAsync(request, GameMemberResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onSuccess(int code, Object obj) {
                GameMemberResponse response = (GameMemberResponse) obj;
                if (response.error_code > 0) {
                    playerInfo = response.info;
                    bindPlayerInfo();
                } else {
                    ToastUtil.showMessage(ApplyPlayerInfoActivity.this, response.error_descr);
                }
            }
        });
    }

    /**
     * Sends every editable field of playerInfo at once, so each single edit resends the whole
     * current record.
     */
    private void savePlayerInfo() {
        ChangePlayerPayStatusRequest request = new ChangePlayerPayStatusRequest();
        request.gameid = gameInfo.gameid;
        request.userid = NumberParser.parseInt(userId);
        request.realname = playerInfo.realname;
        request.mobile = playerInfo.mobile;
        request.remark = playerInfo.remark;
        request.checkin_status = playerInfo.checkin_status;
        request.pay_status = playerInfo.pay_status;
        request.amount_of_money = playerInfo.pay_money;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int code, String error) {
                ToastUtil.showResource(ApplyPlayerInfoActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(ApplyPlayerInfoActivity.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // After the request finishes the record is fetched again, so the screen is redrawn
                // from the server's copy and playerInfo is replaced by it.
                loadPlayerInfo();

                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int code, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    ToastUtil.showMessage(ApplyPlayerInfoActivity.this, "修改成功");
                } else {
                    ToastUtil.showMessage(ApplyPlayerInfoActivity.this, response.error_descr);
                }
            }
        });
    }

    /**
     * Fills the screen from playerInfo, and the status row combines check-in and payment. For
     * example, check-in 1, pay 1 and amount "50" in a pre-paid game give 已签到  已付：50钻石, while an
     * unpaid player shows 未付.
     */
    private void bindPlayerInfo() {
        ImageLoader.load(coverImage, playerInfo.user_picurl, R.drawable.defuserlogo);
        nicknameView.setText(playerInfo.nickname);
        realnameLayout.getRightContentView().setText(playerInfo.realname);
        mobileLayout.getRightContentView().setText(playerInfo.mobile);
        remarkLayout.getRightContentView().setText(playerInfo.remark);
        checkinPayLayout.getRightContentView().setTextColor(getResources().getColor(R.color.color_56b400));
        checkinPayLayout.getRightContentView().setText(
                (playerInfo.checkin_status == 1 ? "已签到" : "未签到")
                        + "  " + (playerInfo.pay_status == 1 ? "已付：" + playerInfo.pay_money + (gameInfo.is_pre_payment == 1 ? "钻石" : "元") : "未付")
        );
    }

    /**
     * Request codes 1, 2 and 3 come from the real name, mobile and remark editors started in
     * onClick. Once the player has loaded, each result is shown at once and then saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playerInfo == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && 1 == requestCode) {
            // The edited text comes back as the "textdata" extra and is shown before the save, so
            // the row updates without waiting for the reply.
            String newnickname = data.getStringExtra("textdata");
            realnameLayout.getRightContentView().setText(newnickname);
            playerInfo.realname = newnickname;
            savePlayerInfo();
        } else if (resultCode == Activity.RESULT_OK && 2 == requestCode) {
            String newnickname = data.getStringExtra("textdata");
            mobileLayout.getRightContentView().setText(newnickname);
            playerInfo.mobile = newnickname;
            savePlayerInfo();
        } else if (resultCode == Activity.RESULT_OK && 3 == requestCode) {
            // 备注
            String newnickname = data.getStringExtra("textdata");
            remarkLayout.getRightContentView().setText(newnickname);
            playerInfo.remark = newnickname;
            savePlayerInfo();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // playerInfo is passed as it is, and RESULT_OK is set even if the load never finished.
        intent.putExtra("data", playerInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each editor gets the current row text as its starting value and a request code that
        // onActivityResult matches.
        if (view == realnameLayout) {
            Intent intent = new Intent(this, EditTextCommAcitivity.class);
            intent.putExtra("title", getString(R.string.real_name_text));
            intent.putExtra("textdata", realnameLayout.getRightContentView().getText().toString());
            startActivityForResult(intent, 1);
        } else if (view == mobileLayout) {
            Intent intent = new Intent(this, EditTextCommAcitivity.class);
            intent.putExtra("title", getString(R.string.mobile_phone_num));
            // The mobile editor is also asked for phone input.
            intent.putExtra("inputtype", InputType.TYPE_CLASS_PHONE);
            intent.putExtra("textdata", mobileLayout.getRightContentView().getText().toString());
            startActivityForResult(intent, 2);
        } else if (view == remarkLayout) {
            Intent intent = new Intent(this, EditTextCommAcitivity.class);
            intent.putExtra("title", getString(R.string.remark));
            intent.putExtra("textdata", remarkLayout.getRightContentView().getText().toString());
            startActivityForResult(intent, 3);
        } else if (view == checkinPayLayout && playerInfo != null) {
            showCheckinPayDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("报名资料");
        setRightText("取消报名");
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
        userId = getIntent().getStringExtra("userid");

        // The rows show their blank placeholders until this fetch returns and bindPlayerInfo fills
        // them.
        loadPlayerInfo();
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.apply_player_info_layout, null);
        coverImage = (ImageView) view.findViewById(R.id.apply_player_info_cover_image);
        nicknameView = (TextView) view.findViewById(R.id.apply_player_info_nickname);
        realnameLayout = (ListItem2Layout) view.findViewById(R.id.apply_player_info_realname_layout);
        mobileLayout = (ListItem2Layout) view.findViewById(R.id.apply_player_info_mobile_layout);
        remarkLayout = (ListItem2Layout) view.findViewById(R.id.apply_player_info_remark_layout);
        checkinPayLayout = (ListItem2Layout) view.findViewById(R.id.apply_player_info_checkin_pay_layout);

        // Each row starts with its label and a blank value.
        realnameLayout.setArrowItem("比赛姓名", " ", "", true);
        mobileLayout.setArrowItem("手机号", " ", "", true);
        remarkLayout.setArrowItem("备注", " ", "", true);
        remarkLayout.setMinimumHeight(DensityUtil.dip2px(this, 45));
        checkinPayLayout.setArrowItem("签到付费", " ", "", true);

        // Registering the activity itself routes every row click to onClick.
        realnameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        checkinPayLayout.setOnClickListener(this);

        return view;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();

        // Asks for confirmation first; only the positive button calls cancelRegistration.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要取消报名吗？");
        dialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cancelRegistration();
            }
        });
        dialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
