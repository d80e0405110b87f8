/*
 * Shows a payment popup for joining a game. The caller passes the game id, the players who can be
 * paid for, the payment options and a refund deadline as intent extras. The player rows keep each
 * user's checked flag and selectedUserCount, which the option rows show as a multiplier and the
 * confirm button uses for the total. Confirming shows the total in a dialog, then opens the
 * password keyboard under request code 1001, and its result sends SupplementApplyPayRequest. When
 * the only payable user is the signed-in user, the player list is skipped and the price is charged
 * once.
 */
package com.solrenor.brother.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.PaymentItem;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.request.SupplementApplyPayRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Date;

public class ApplyGamePayDialogActivity extends BaseActivity {

    /**
     * Filled from the intent in onCreate, and both lists must be non-empty or the activity
     * finishes at once. Each Friend's isChecked flag is the selection state read by the player
     * rows, the confirm check and the request.
     */
    public ArrayList<Friend> payUsers;
    public ArrayList<PaymentItem> payItems;
    public String gameId;
    /**
     * Refund deadline in seconds; zero or less shows the no-refund text instead.
     */
    public long refundEndTime;

    /**
     * Id of the option tapped in the option rows. It stays null until one is tapped and outlives
     * row rebuilds, so the check mark comes back when the list is redrawn.
     */
    private String selectedPayItemId;
    /**
     * Count of checked players, recounted by the player rows. It stays 0 in self-only mode because
     * loadPayUsers is not run then.
     */
    private int selectedUserCount;
    /**
     * True when the list holds a single user whose syncIds matches the signed-in uid. Then no
     * player list is shown and the request sends only that uid.
     */
    private boolean isSelfOnly;

    /**
     * Rebuilds the option rows from payItems. The player checkboxes call it again after each
     * change, so the per-row multiplier follows the current count.
     */
    private void loadPaymentItems(View parentView) {
        View paymentLayout = (View) parentView.findViewById(R.id.payment_layout);
        final LinearLayout paymentItemLayout = (LinearLayout) parentView.findViewById(R.id.payment_item_layout);
        TextView refundTimeView = (TextView) parentView.findViewById(R.id.refund_time_view);

        paymentLayout.setVisibility(View.VISIBLE);

        // Clearing first keeps repeated calls from stacking duplicate rows.
        paymentItemLayout.removeAllViews();
        for (int i = 0; i < payItems.size(); i++) {
            final PaymentItem item = payItems.get(i);
            // Options of type 1, and those whose cost parses to zero or less, get no row, so they
            // cannot be selected here.
            if (item.type == 1 || NumberParser.parseInt(item.cost) <= 0) {
                continue;
            }
            View payItemView = getLayoutInflater().inflate(R.layout.apply_game_popwindow_payitem_layout, null);

            TextView pay_name = (TextView) payItemView.findViewById(R.id.pay_name);
            TextView pay_value = (TextView) payItemView.findViewById(R.id.pay_value);
            ImageView pay_check_btn = (ImageView) payItemView.findViewById(R.id.pay_check_btn);

            pay_name.setText(item.name);
            // With cost "30" and 3 checked players the row reads 30钻石x3. With a count of 0 the
            // suffix is left off.
            pay_value.setText(item.cost + "钻石"
                    + (selectedUserCount > 0 ? "x" + selectedUserCount : ""));
            pay_check_btn.setImageResource(item.id.equals(selectedPayItemId)
                    ? R.drawable.gamble_item_check_checked : R.drawable.gamble_item_check_normal);
            pay_check_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPayItemId = item.id;
                    // Only the tapped button is shown as checked: each row's button is compared
                    // with the clicked view by identity, and all others are reset to normal.
                    for (int i = 0; i < paymentItemLayout.getChildCount(); i++) {

                        View row = paymentItemLayout.getChildAt(i);
                        ImageView rowCheckButton = (ImageView) row.findViewById(R.id.pay_check_btn);
                        if (rowCheckButton == view) {
                            rowCheckButton.setImageResource(R.drawable.gamble_item_check_checked);
                        } else {
                            rowCheckButton.setImageResource(R.drawable.gamble_item_check_normal);
                        }
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtil.dip2px(this, 5);
            params.bottomMargin = DensityUtil.dip2px(this, 5);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            paymentItemLayout.addView(payItemView, params);
        }

        if (refundEndTime > 0) {
            // The deadline is multiplied by 1000 because Date takes milliseconds.
            refundTimeView.setText("退款截止时间："+DateTimeUtils.formatDateTimeMinute(new Date(refundEndTime * 1000)));
        } else {
            refundTimeView.setText("报名后，不支持退款！");
        }
    }

    /**
     * Rebuilds one row per payUsers entry with avatar and name. It counts the users already
     * checked so the option rows can be priced before any tap.
     */
    private void loadPayUsers(final View parentView) {
        final LinearLayout itemsLayout = (LinearLayout) parentView.findViewById(R.id.payment_players_layout);
        itemsLayout.removeAllViews();
        // Reset so the count reflects only the rows built in this pass.
        selectedUserCount = 0;

        for (int i = 0; i < payUsers.size(); i++) {
            final Friend user = payUsers.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.apply_game_pay_user_item_layout, null);

            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            ImageView cover = (ImageView) itemView.findViewById(R.id.cover);
            TextView nicknameTextView = (TextView) itemView.findViewById(R.id.nickname);

            ImageLoader.load(cover, user.cover, R.drawable.defuserlogo);
            // The remark name is shown when set, otherwise the nickname.
            nicknameTextView.setText(StringUtils.isEmpty(user.markname) ? user.nickname : user.markname);
            checkBox.setChecked(user.isChecked);
            if (user.isChecked) {
                selectedUserCount++;
            }
            // Keeps user.isChecked in step with the box, recounts every checked user and redraws
            // the option rows with the new multiplier.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    user.isChecked = isChecked;
                    int count = 0;
                    for (int i = 0; i < payUsers.size(); i++) {
                        if (payUsers.get(i).isChecked) {
                            count++;
                        }
                    }
                    selectedUserCount = count;
                    loadPaymentItems(parentView);
                }
            });

            // Tapping anywhere on the row toggles the box. setChecked fires the listener above,
            // which does the recount.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user.isChecked) {
                        user.isChecked = false;
                        checkBox.setChecked(false);
                    } else {
                        user.isChecked = true;
                        checkBox.setChecked(true);
                    }
                }
            });

            itemsLayout.addView(itemView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DensityUtil.dip2px(this, 48))
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under 1001 from the password keyboard is handled; any other result is
        // ignored.
        if (Activity.RESULT_OK == resultCode
                && 1001 == requestCode) {
            String password = data.getStringExtra("password");
            // An empty password stops here with a message, and no request is sent.
            if (StringUtils.isEmpty(password)) {
                ToastUtil.showMessage(this, "支付密码不能为空");
                return;
            }
            SupplementApplyPayRequest request = new SupplementApplyPayRequest();
            request.gameid = gameId;
            request.pay_info_id = selectedPayItemId;
            // users is a comma-separated list of the checked users' syncIds. With ids 12 and 34
            // the loop builds "12,34," and the trailing comma is cut, giving "12,34".
            if (isSelfOnly) {
                request.users = UserPrefs.getUid(this) + "";
            } else {
                String users = "";
                for (int i = 0; i < payUsers.size(); i++) {
                    Friend user = payUsers.get(i);
                    if (user.isChecked) {
                        users = users + user.syncIds() + ",";
                    }
                }
                // The guard keeps substring from getting an end index of -1 when no user is
                // checked.
                if (!StringUtils.isEmpty(users)) {
                    users = users.substring(0, users.length() - 1);
                }
                request.users = users;
            }
            request.password = password;
            // A progress dialog covers the request from onStart to onComplete.
            apiClient.request(request, new ApiCallback() {
                @Override
                public void onFailure(int code, String error) {
                    ToastUtil.showResource(ApplyGamePayDialogActivity.this, R.string.request_net_err);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ProgressHelper.showDialog(ApplyGamePayDialogActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    ProgressHelper.dismissDialog();
                }

                @Override
                public void onSuccess(int code, Object obj) {
                    BaseResponse response = (BaseResponse) obj;
                    // A positive error_code counts as success: the activity returns RESULT_OK to
                    // its caller and closes.
                    if (response.error_code > 0) {
                        ToastUtil.showMessage(ApplyGamePayDialogActivity.this, "支付成功");
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (response.error_code == -10) {
                        PayDialogs.diamondShortageDialog(ApplyGamePayDialogActivity.this);
                    } else {
                        ToastUtil.showMessage(ApplyGamePayDialogActivity.this, response.error_descr);
                    }
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameId = getIntent().getStringExtra("gameid");
        payUsers = (ArrayList<Friend>) getIntent().getSerializableExtra("payUsers");
        payItems = (ArrayList<PaymentItem>) getIntent().getSerializableExtra("payinfo");
        refundEndTime = getIntent().getLongExtra("refund_end_time", 0);

        // Missing or empty lists end the activity with an error toast before any view is built.
        if (payUsers == null || payUsers.size() == 0
                || payItems == null || payItems.size() == 0) {
            ToastUtil.showMessage(this, "数据错误，请刷新重试！");
            finish();
            return;
        }

        isSelfOnly = (payUsers.size() == 1 && payUsers.get(0).syncIds() == UserPrefs.getUid(this));

        // Wraps the inflated popup in a padded frame with a dim background and centers it.
        FrameLayout parentView = new FrameLayout(this);
        parentView.setBackgroundResource(R.drawable.black_20_drawable);
        parentView.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 60),
                DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 50));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        final View contentView = getLayoutInflater().inflate(
                R.layout.apply_game_pay_popwindow_layout, null);
        parentView.addView(contentView, params);
        setContentView(parentView);

        // Player rows load before the option rows, so selectedUserCount is already counted when
        // the prices are drawn.
        if (!isSelfOnly) {
            loadPayUsers(contentView);
        }
        loadPaymentItems(contentView);

        View bottom_confirm_btn = contentView.findViewById(R.id.bottom_confirm_btn);
        View bottom_cancle_btn = contentView.findViewById(R.id.bottom_cancle_btn);

        bottom_confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside self-only mode at least one player must be checked.
                boolean isChecked = false;
                for (int i = 0; i < payUsers.size(); i++) {
                    if (payUsers.get(i).isChecked) {
                        isChecked = true;
                        break;
                    }
                }
                if (!isChecked && !isSelfOnly) {
                    ToastUtil.showMessage(ApplyGamePayDialogActivity.this, "请选择要付款的球手！");
                    return;
                }

                if (StringUtils.isEmpty(selectedPayItemId)) {
                    ToastUtil.showMessage(ApplyGamePayDialogActivity.this, "请选择付款项");
                    return;
                }

                // The total is the selected option's cost times the player count, or times 1 in
                // self-only mode. Cost "30" with 2 checked players gives 60. If no entry matches
                // the id, total stays 0.
                int total = 0;
                for (int i = 0; i < payItems.size(); i++) {
                    if (selectedPayItemId.equals(payItems.get(i).id)) {
                        total = NumberParser.parseInt(payItems.get(i).cost) * (isSelfOnly ? 1 : selectedUserCount);
                        break;
                    }
                }

                final ConfirmDialog dialog = new ConfirmDialog(ApplyGamePayDialogActivity.this);
                dialog.setMessage("报名需要支付 " + total + " 钻石");
                dialog.setPositiveButton("支付", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // The keyboard's result comes back to onActivityResult under request code
                        // 1001.
                        Intent i = new Intent(ApplyGamePayDialogActivity.this, GolfBPayKeyboardAcitity.class);
                        startActivityForResult(i, 1001);
                        overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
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
        });
        bottom_cancle_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without setting a result.
                finish();
            }
        });
    }
}
