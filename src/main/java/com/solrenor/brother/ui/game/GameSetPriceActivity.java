package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.model.PaymentItem;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Price of a game for CreateGameActivity: a plain cost text, or, where the team may take
 * payments ("is_pay_jurisdiction" 1), payment in advance with priced items in diamonds and a
 * refund deadline (GameRefundSettingActivity). Returns "cost", "payinfo", "is_pre_payment" and
 * "refund_end_time" (epoch seconds, 0 for no refund) with RESULT_OK.
 */
public class GameSetPriceActivity extends BaseTitleActivity {

    private static final int REQUEST_REFUND = 1;

    private EditText costEdit;
    private ImageView prePayButton;
    private View prePayLayout;
    private LinearLayout itemLayout;
    private TextView refundTimeView;

    private int isPrePayment;
    private long refundEndTime;
    private int payJurisdiction;

    @SuppressWarnings("unchecked")
    @Override
    protected View createContentView() {
        setTitleText("费用设置");
        setRightText("完成");

        isPrePayment = getIntent().getIntExtra("is_pre_payment", 0);
        refundEndTime = getIntent().getLongExtra("refund_end_time", 0);
        payJurisdiction = getIntent().getIntExtra("is_pay_jurisdiction", 0);
        ArrayList<PaymentItem> payInfo = (ArrayList<PaymentItem>) getIntent().getSerializableExtra("payinfo");

        View root = getLayoutInflater().inflate(R.layout.game_set_price_layout, null);
        costEdit = (EditText) root.findViewById(R.id.set_price_cost);
        View prePayRow = root.findViewById(R.id.set_price_prepay_row);
        prePayButton = (ImageView) root.findViewById(R.id.set_price_prepay_btn);
        prePayLayout = root.findViewById(R.id.set_price_prepay_layout);
        itemLayout = (LinearLayout) root.findViewById(R.id.set_price_item_layout);
        View addItemButton = root.findViewById(R.id.set_price_add_item_btn);
        refundTimeView = (TextView) root.findViewById(R.id.set_price_refund_time);

        // With payment in advance the caller's cost field holds the item list, not a cost.
        if (isPrePayment != 1) {
            costEdit.setText(getIntent().getStringExtra("cost"));
        }
        // Payment in advance stays off unless the team has the right to take payments.
        if (payJurisdiction != 1) {
            isPrePayment = 0;
            prePayRow.setVisibility(View.GONE);
        }
        if (payInfo != null) {
            for (PaymentItem item : payInfo) {
                addItemView(item);
            }
        }
        if (itemLayout.getChildCount() == 0) {
            addItemView(new PaymentItem());
        }

        prePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrePayment = isPrePayment == 1 ? 0 : 1;
                showPrePayment();
            }
        });
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemView(new PaymentItem());
            }
        });
        refundTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameSetPriceActivity.this, GameRefundSettingActivity.class);
                intent.putExtra("refund_time", refundEndTime);
                startActivityForResult(intent, REQUEST_REFUND);
            }
        });
        showPrePayment();
        return root;
    }

    private void showPrePayment() {
        prePayButton.setImageResource(isPrePayment == 1 ? R.drawable.gamble_item_check_checked : R.drawable.gamble_item_check_normal);
        prePayLayout.setVisibility(isPrePayment == 1 ? View.VISIBLE : View.GONE);
        costEdit.setVisibility(isPrePayment == 1 ? View.GONE : View.VISIBLE);
        refundTimeView.setText(refundEndTime > 0
                ? "退款截止时间：" + DateTimeUtils.formatDateTimeMinute(new Date(refundEndTime * 1000))
                : "报名后，不支持退款");
    }

    private void addItemView(final PaymentItem item) {
        final View view = getLayoutInflater().inflate(R.layout.game_set_price_item_layout, null);
        ((EditText) view.findViewById(R.id.set_price_item_name)).setText(item.name);
        ((EditText) view.findViewById(R.id.set_price_item_cost)).setText(item.cost);
        ((EditText) view.findViewById(R.id.set_price_item_explain)).setText(item.explain);
        view.findViewById(R.id.set_price_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemLayout.removeView(view);
            }
        });
        // The item keeps its id and type, so an edited item stays the same item on the server.
        view.setTag(item);
        itemLayout.addView(view);
    }

    /**
     * The filled-in items; null when an item has a name but no positive cost.
     */
    private ArrayList<PaymentItem> collectItems() {
        ArrayList<PaymentItem> items = new ArrayList<PaymentItem>();
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            View view = itemLayout.getChildAt(i);
            String name = ((EditText) view.findViewById(R.id.set_price_item_name)).getText().toString().trim();
            String cost = ((EditText) view.findViewById(R.id.set_price_item_cost)).getText().toString().trim();
            String explain = ((EditText) view.findViewById(R.id.set_price_item_explain)).getText().toString().trim();
            if (StringUtils.isEmpty(name) && StringUtils.isEmpty(cost)) {
                continue;
            }
            if (StringUtils.isEmpty(name) || NumberParser.parseInt(cost) <= 0) {
                return null;
            }
            PaymentItem old = (PaymentItem) view.getTag();
            PaymentItem item = new PaymentItem();
            item.id = old.id;
            item.type = old.type;
            item.name = name;
            item.cost = NumberParser.parseInt(cost) + "";
            item.explain = explain;
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        ArrayList<PaymentItem> items = collectItems();
        if (isPrePayment == 1) {
            if (items == null) {
                ToastUtil.showMessage(this, "请填写付款项的名称和钻石数");
                return;
            }
            if (items.size() == 0) {
                ToastUtil.showMessage(this, "请至少添加一个付款项");
                return;
            }
        }
        Intent data = new Intent();
        data.putExtra("cost", costEdit.getText().toString().trim());
        data.putExtra("payinfo", items == null ? new ArrayList<PaymentItem>() : items);
        data.putExtra("is_pre_payment", isPrePayment);
        data.putExtra("refund_end_time", isPrePayment == 1 ? refundEndTime : 0L);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REFUND && resultCode == RESULT_OK && data != null) {
            refundEndTime = data.getLongExtra("refund_time", 0);
            showPrePayment();
        }
    }
}
