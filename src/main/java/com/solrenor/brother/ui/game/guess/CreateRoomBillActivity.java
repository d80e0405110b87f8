/*
 * Builds a bill for a guessing room from the GuessMatch list passed as the "guessdata" extra. Each
 * match gets one row offering red, blue or draw, along with its odds. Each row's binding is stored
 * as the row view's tag. On confirm, onClick reads those tags back in order, requires a winner on
 * every row and sends the results to the server. A successful reply opens the returned bill_url in
 * a web view and closes this screen.
 */
package com.solrenor.brother.ui.game.guess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.binding.BillItemBaseBinding;
import com.solrenor.brother.binding.CreateBillBaseBinding;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.CreateBillResponse;
import com.solrenor.brother.model.GuessMatch;
import com.solrenor.brother.request.GenerateBillRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateRoomBillActivity extends BaseTitleActivity {

    /**
     * title is optional and replaced by a default when empty; roomId is required when confirming.
     */
    private String title, roomId;
    private ArrayList<GuessMatch> guessItems;

    private CreateBillBaseBinding billBinding;

    /**
     * requestAsync overrides no onComplete here, so the progress dialog is dismissed separately in
     * onFailure and onSuccess.
     */
    private void submitBill(ArrayList<HashMap<String, String>> list) {
        GenerateBillRequest request = new GenerateBillRequest();
        request.roomid = roomId;
        request.list = list;
        apiClient.requestAsync(request, CreateBillResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ProgressHelper.dismissDialog();
                ToastUtil.showResource(CreateRoomBillActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(CreateRoomBillActivity.this);
            }

            @Override
            public void onSuccess(int actionId, Object obj) {
                ProgressHelper.dismissDialog();
                CreateBillResponse response = (CreateBillResponse) obj;
                // On a positive error_code the bill page opens and this activity finishes.
                // Otherwise the server's error_descr is shown.
                if (response.error_code > 0) {
                    Intent intent = new Intent(CreateRoomBillActivity.this, GolfbWebViewActivity.class);
                    intent.putExtra("url", response.bill_url);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showMessage(CreateRoomBillActivity.this, response.error_descr);
                }
            }
        });
    }

    private void initTitleBar() {
        setTitle(StringUtils.isEmpty(title) ? "生成账单" : title);
        TitleBarUtil.setStatusBarColor(this, R.color.color_0099ff);
        setTitleBarColor(R.color.color_0099ff);
    }

    private void initBillItems() {
        // The activity itself handles the click; see onClick.
        billBinding.confirmBtn.setOnClickListener(this);

        // Clearing first makes child index i match guessItems index i, which onClick depends on
        // when reading ids.
        billBinding.contentLayout.removeAllViews();
        for (int i = 0; i < guessItems.size(); i++) {
            final BillItemBaseBinding itemBaseBinding;
            GuessMatch item = guessItems.get(i);
            // Attaching to the parent appends the row in list order.
            itemBaseBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.game_guess_create_bill_item_layout, billBinding.contentLayout, true);
            // Rows are numbered from 1, e.g. the first match reads "1、" followed by its content.
            itemBaseBinding.name.setText((i + 1) + "、" + item.content);
            itemBaseBinding.redRadio.setText(item.red);
            itemBaseBinding.blueRadio.setText(item.blue);
            itemBaseBinding.flatRadio.setText("打平");
            // Odds display as red:blue, e.g. "1.00:1.00".
            itemBaseBinding.peilvValue.setText(item.red_multiple + ":" + item.blue_multiple);

            // the binding is read back from the row when the bill is confirmed
            itemBaseBinding.getRoot().setTag(itemBaseBinding);

            // The divider is hidden on the last row; a one-item list is also covered by the
            // last-index test.
            if (guessItems.size() == 1 || i == guessItems.size() - 1) {
                itemBaseBinding.line.setVisibility(View.GONE);
            } else {
                itemBaseBinding.line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.create_bill_confirm_btn) {
            if (StringUtils.isEmpty(roomId)) {
                ToastUtil.showMessage(this, "数据错误，请重新生成账单");
                finish();
                return;
            }
            LinearLayout contentView = billBinding.contentLayout;
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            boolean allChecked = true;
            for (int i = 0; i < contentView.getChildCount(); i++) {
                View child = contentView.getChildAt(i);
                BillItemBaseBinding itemBaseBinding = null;
                // Children without a BillItemBaseBinding tag add no entry but still advance i, so
                // indices stay aligned with guessItems.
                if (child.getTag() != null && child.getTag() instanceof BillItemBaseBinding) {
                    itemBaseBinding = (BillItemBaseBinding) child.getTag();
                    // The first row with no winner selected ends the scan. The partly built list
                    // is then discarded below.
                    if (itemBaseBinding.winRadioGroup.getCheckedRadioButtonId() != R.id.bill_item_win_red_radio
                            && itemBaseBinding.winRadioGroup.getCheckedRadioButtonId() != R.id.bill_item_win_blue_radio
                            && itemBaseBinding.winRadioGroup.getCheckedRadioButtonId() != R.id.bill_item_win_flat_radio) {
                        allChecked = false;
                        break;
                    }
                }
                if (itemBaseBinding != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", guessItems.get(i).id);
                    // A draw is sent as both flags "0"; picking red gives red_win "1" and blue_win
                    // "0".
                    map.put("red_win", itemBaseBinding.winRadioGroup.getCheckedRadioButtonId() == R.id.bill_item_win_red_radio ? "1" : "0");
                    map.put("blue_win", itemBaseBinding.winRadioGroup.getCheckedRadioButtonId() == R.id.bill_item_win_blue_radio ? "1" : "0");
                    list.add(map);
                }
            }
            if (!allChecked) {
                ToastUtil.showMessage(this, "请选择获胜方!");
                return;
            }
            submitBill(list);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("title");
        roomId = getIntent().getStringExtra("roomid");
        // A missing or empty list finishes the activity before the title bar and rows are set up,
        // so initBillItems never sees an empty list.
        guessItems = (ArrayList<GuessMatch>) getIntent().getSerializableExtra("guessdata");
        if (guessItems == null || guessItems.size() == 0) {
            finish();
            return;
        }

        initTitleBar();
        initBillItems();
    }

    @Override
    protected View createContentView() {
        // The binding is inflated without a parent, and its root becomes the content view. It must
        // exist before onCreate calls initBillItems.
        billBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.game_guess_create_bill_layout, null, false);
        return billBinding.getRoot();
    }
}
