/*
 * Edits one game player's check-in, payment, paid amount, phone and remark on a dialog-style
 * screen and saves them to the server. The player and game id come from the intent; the form is
 * filled from the player, and the two status buttons keep their state in the view's selected flag.
 * Confirm copies the form back into the player before sending ChangePlayerPayStatusRequest. On
 * success the updated player is returned as the result extra with RESULT_OK; cancel finishes with
 * no result set.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.request.ChangePlayerPayStatusRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util2.ToastUtil;

public class PlayerEditCheckinDialogActivity extends BaseActivity {

    public GroupMember2 player;
    public String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.gameId = this.getIntent().getStringExtra("gameid");
        this.player = (GroupMember2) this.getIntent().getSerializableExtra("playerbean");

        View rootView;
        // The screen is built in code: a padded FrameLayout with the black_20 background holds the
        // inflated form centred, and becomes the content view at the end of onCreate.
        final FrameLayout bgView = new FrameLayout(this);
        bgView.setBackgroundResource(R.drawable.black_20_drawable);
        bgView.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 50));
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        rootView = getLayoutInflater().inflate(R.layout.game_edit_player_checkin_or_pay_status, null);
        bgView.addView(rootView, fllp);
        //controls
        final EditText phoneEdit, remarkEdit;
        ImageView coverView;
        TextView nicknameView, handicapView;
        final TextView checkinBtn, paidBtn;
        final EditText payMoneyEdit;

        phoneEdit = (EditText) rootView.findViewById(R.id.phone);
        remarkEdit = (EditText) rootView.findViewById(R.id.remark);
        coverView = (ImageView) rootView.findViewById(R.id.cover);
        nicknameView = (TextView) rootView.findViewById(R.id.nickname);
        handicapView = (TextView) rootView.findViewById(R.id.chadian);
        checkinBtn = (TextView) rootView.findViewById(R.id.ischeckin_btn);
        paidBtn = (TextView) rootView.findViewById(R.id.ispayed_btn);
        payMoneyEdit = (EditText) rootView.findViewById(R.id.pay_money_edit);

        ImageLoader.load(coverView, player.user_picurl, R.drawable.defuserlogo);
        nicknameView.setText(player.nickname);
        Drawable drawable;
        // The nickname gets a 20dp gender icon: 0 shows the boy icon and any other value the girl
        // icon.
        if (0 == player.gender) {
            drawable = getResources().getDrawable(R.drawable.boy);
        } else {
            drawable = getResources().getDrawable(R.drawable.girl);
        }
        int dp20 = DensityUtil.dip2px(this, 20);
        drawable.setBounds(0, 0, dp20, dp20);
        nicknameView.setCompoundDrawables(null, null, drawable, null);
        // The handicap line is only set when present; otherwise it keeps whatever text the layout
        // holds.
        if (!StringUtils.isEmpty(player.handicap))
            handicapView.setText("江湖差点：" + player.handicap);

        // Only a status of exactly 1 shows as selected; any other value shows unselected and is
        // sent back as 0 on confirm.
        checkinBtn.setSelected(player.checkin_status == 1);
        paidBtn.setSelected(player.pay_status == 1);
        // The amount row is INVISIBLE, not GONE, when unpaid, so it keeps its space and the form
        // does not shift when payment is toggled.
        if (paidBtn.isSelected()) {
            ((ViewGroup) payMoneyEdit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) payMoneyEdit.getParent()).setVisibility(View.INVISIBLE);
        }
        checkinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selected state only; nothing is sent until confirm.
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }

            }
        });
        paidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
                // Same visibility rule as on open, applied after each toggle.
                if (paidBtn.isSelected()) {
                    ((ViewGroup) payMoneyEdit.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) payMoneyEdit.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        });

        phoneEdit.setText(player.mobile);
        remarkEdit.setText(player.remark);
        // The amount stays text throughout: filled from amount_of_money and sent back exactly as
        // typed.
        payMoneyEdit.setText(player.amount_of_money);

        View confirmButton, cancelBtn;
        confirmButton = rootView.findViewById(R.id.bottom_confirm_btn);
        cancelBtn = rootView.findViewById(R.id.bottom_cancle_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player object is updated before the request, so its fields hold the edits
                // even if the request then fails; only a success hands it to the caller.
                player.mobile = phoneEdit.getText().toString();
                player.remark = remarkEdit.getText().toString();
                player.amount_of_money= payMoneyEdit.getText().toString();
                player.checkin_status = checkinBtn.isSelected() ? 1 : 0;
                player.pay_status = paidBtn.isSelected() ? 1 : 0;

                ChangePlayerPayStatusRequest request = new ChangePlayerPayStatusRequest();
                request.gameid = gameId;
                request.userid = player.userid;
                request.checkin_status = player.checkin_status;
                request.pay_status = player.pay_status;
                request.mobile = player.mobile;
                request.remark = player.remark;
                request.amount_of_money =player.amount_of_money;
                // The progress dialog shows from onStart to onComplete, and a network failure
                // shows the generic error string.
                apiClient.request(request, new ApiCallback() {
                    @Override
                    public void onFailure(int returnCode, String errMsg) {
                        ToastUtil.showResource(PlayerEditCheckinDialogActivity.this, R.string.request_net_err);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        ProgressHelper.dismissDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressHelper.showDialog(PlayerEditCheckinDialogActivity.this);
                    }

                    @Override
                    public void onSuccess(int returnCode, Object obj) {
                        BaseResponse result = (BaseResponse) obj;
                        // An error_code above zero counts as success: the edited player is
                        // returned as result with RESULT_OK and the screen closes. Otherwise the
                        // server's error_descr is toasted and the form stays open for another try.
                        if (result.error_code > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("result", player);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showMessage(PlayerEditCheckinDialogActivity.this, result.error_descr);
                        }
                    }
                });
            }
        });

        // Leaves without setResult, so the caller gets the default canceled result and no player.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setContentView(bgView);
    }
}
