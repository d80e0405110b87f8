/*
 * Shows a dialog-style screen where the money result of each player in a game group is entered and
 * saved as a manual bill. Players come first from the intent and are rendered by showPlayers as
 * one row each, in list order. The detail button fetches the bill lines and opens a detail screen;
 * when that screen returns RESULT_OK, the lines are fetched again and the rows redrawn. Confirm
 * passes a permission check before saveBills, which copies each row's amount back into the player
 * list by its position and posts the list. gameId, groupId and manualBillId identify the bill in
 * both requests.
 */
package com.solrenor.brother.ui.accountbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.InfoListResponse;
import com.solrenor.brother.model.UserSettlement;
import com.solrenor.brother.request.GameBillDetailsRequest;
import com.solrenor.brother.request.SaveGambleResultRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class AccountBookFillDialogActivity extends BaseActivity implements View.OnClickListener{
    Button detailButton;
    View helpButton;
    View confirmButton;
    View cancelButton;
    LinearLayout playerLayout;

    /**
     * Row i in playerLayout belongs to players.get(i); loadBills and saveBills rely on this match
     * of positions.
     */
    public ArrayList<UserSettlement> players;
    public String gameId;
    public String groupId;
    public String manualBillId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra("gameid");
        groupId = getIntent().getStringExtra("groupid");
        manualBillId = getIntent().getStringExtra("manual_bill_id");
        // May be null or empty; showPlayers then draws no rows.
        players = (ArrayList<UserSettlement>) getIntent().getSerializableExtra("data");

        // The inflated layout is wrapped in a root that is padded 30, 30, 15 and 50 dp on the
        // left, top, right and bottom, and the content is centered inside it.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.black_20_drawable);
        root.setPadding(DensityUtil.dip2px(this, 30.0f),DensityUtil.dip2px(this, 30.0f),DensityUtil.dip2px(this, 15.0f),DensityUtil.dip2px(this, 50.0f));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View contentView = getLayoutInflater().inflate(R.layout.game_accountbook_fill_dialog_layout,null);
        root.addView(contentView,params);
        playerLayout = (LinearLayout) contentView.findViewById(R.id.player_layout);
        detailButton = (Button) contentView.findViewById(R.id.accountbook_detail_btn);
        helpButton = contentView.findViewById(R.id.accountbook_help_btn);
        confirmButton = contentView.findViewById(R.id.confirm_btn);
        cancelButton = contentView.findViewById(R.id.cancle_btn);

        detailButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(root);
        showPlayers(players);
    }

    /**
     * With isDetail true the fetched lines open the detail screen; with false they replace the
     * current list and redraw the rows.
     */
    private void loadBills(final boolean isDetail) {
        GameBillDetailsRequest request = new GameBillDetailsRequest();
        request.gameid = gameId;
        request.groupid = groupId;
        request.id = manualBillId;
        apiClient.requestAsync(request, InfoListResponse.class,new ApiCallback() {
            @Override
            public void onFailure(int i, String body) {
                ToastUtil.showResource(AccountBookFillDialogActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(AccountBookFillDialogActivity.this);
            }

            @Override
            public void onSuccess(int i, Object response) {
                InfoListResponse listResponse = (InfoListResponse) response;
                // A positive error_code is taken as success here; an empty info list is still
                // reported as a data error and nothing changes.
                if (listResponse.error_code > 0) {
                    if (listResponse.info.size() == 0) {
                        ToastUtil.showMessage(AccountBookFillDialogActivity.this,"数据错误");
                    } else {
                        if (isDetail) {
                            Intent intent = new Intent(AccountBookFillDialogActivity.this,AccountBookFillDetailActivity.class);
                            intent.putExtra("data",listResponse.info);
                            intent.putExtra("gameid",gameId);
                            intent.putExtra("groupid",groupId);
                            intent.putExtra("manual_bill_id",manualBillId);
                            // Request code 1 is matched in onActivityResult, which reloads the
                            // rows when the detail screen reports a change.
                            startActivityForResult(intent,1);
                        } else {
                            // The list is replaced before redrawing so that later saves index the
                            // new rows, not the old ones.
                            players = listResponse.info;
                            showPlayers(players);
                        }
                    }
                } else {
                    ToastUtil.showMessage(AccountBookFillDialogActivity.this, listResponse.error_descr);
                }
            }
        });
    }

    private void saveBills() {
        SaveGambleResultRequest request = new SaveGambleResultRequest();
        // Relies on showPlayers having added exactly one child per player in the same order; child
        // i writes into players.get(i).
        for (int i = 0; i < playerLayout.getChildCount(); i ++) {
            View v = playerLayout.getChildAt(i);
            EditText editText = (EditText) v.findViewById(R.id.money);
            if (editText != null) {
                // Rows without a money field are skipped and keep their previous amount.
                players.get(i).summary_money = NumberParser.parseInt(editText.getText().toString());
            }
        }
        request.gameid = gameId;
        request.groupid = groupId;
        request.id = manualBillId;
        // The whole list is sent, so fields not edited here go back to the server unchanged.
        request.info = players;
        apiClient.request(request,new ApiCallback() {
            @Override
            public void onFailure(int i, String body) {
                ToastUtil.showResource(AccountBookFillDialogActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(AccountBookFillDialogActivity.this);
            }

            @Override
            public void onSuccess(int i, Object response) {
                BaseResponse listResponse = (BaseResponse) response;
                if (listResponse.error_code > 0) {
                    ToastUtil.showMessage(AccountBookFillDialogActivity.this,"保存成功");
                    // The caller receives RESULT_OK with no data and has to reload the bill
                    // itself.
                    setResult(RESULT_OK,null);
                    finish();
                } else {
                    ToastUtil.showMessage(AccountBookFillDialogActivity.this, listResponse.error_descr);
                }
            }
        });
    }

    private void showPlayers(ArrayList<UserSettlement> players){
        // Old rows are removed first so that a reload does not stack new rows under the old ones.
        playerLayout.removeAllViews();
        if(players == null || players.size() == 0){
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.game_accountbook_fill_dialog_player_item_layout, null);
            ImageView avatar = (ImageView) v.findViewById(R.id.cover);
            TextView nickname = (TextView) v.findViewById(R.id.nickname);
            final EditText moneyEdit = (EditText) v.findViewById(R.id.money);
            // The watcher is attached before setText below, so the first amount shown is styled as
            // well.
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // detach while restyling so the change does not re-enter this watcher
                    moneyEdit.removeTextChangedListener(this);
                    ScoreTextStyler.applyScoreStyle(moneyEdit);
                    moneyEdit.addTextChangedListener(this);
                }
            });

            ImageRequest request = ImageLoader2.newRequest(this);
            request.setPlaceholderResId(R.drawable.defuserlogo);
            request.into(avatar);
            request.setUrl(players.get(i).cover);
            request.display();

            nickname.setText(players.get(i).nickname);
            // The integer amount is turned into text here; a stored 0 shows as "0".
            moneyEdit.setText(players.get(i).summary_money + "");
            // Each row is 60 dp tall with a 10 dp gap above it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60f));
            params.topMargin = DensityUtil.dip2px(this, 10.0f);
            playerLayout.addView(v,params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results, so the rows keep their current values.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                loadBills(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.accountbook_detail_btn) {
            loadBills(true);
        } else if (v.getId() == R.id.accountbook_help_btn) {
            Intent intent = new Intent(this, GolfbWebViewActivity.class);
            // The help page gets the current user id as a query parameter.
            intent.putExtra("url",apiClient.getWebApiUrl("webpage/golf_bill_explain/") + "?userid=" + UserPrefs.getUid(this));
            startActivity(intent);
        } else if (v.getId() == R.id.confirm_btn) {
            // saveBills runs only when the callback reports access; otherwise the tap does nothing
            // here.
            PurchaseGate.checkJurisdiction(this, "golf_bill", new PurchaseGate.JurisdictionCallback() {
                @Override
                public void onResult(boolean hasJurisdiction) {
                    if (hasJurisdiction) {
                        saveBills();
                    }
                }
            });
        } else if (v.getId() == R.id.cancle_btn) {
            finish();
        }
    }
}
