/*
 * Collects a user's entry details for a game and returns them to the activity that launched it.
 * onCreate reads every input from the launching Intent's extras, inflates the popup layout
 * centered in a padded FrameLayout, then fills three sections: personal info, one selectable row
 * per squad, and prepaid payment options. Row click listeners record the chosen squad in
 * selectedSquadId and the chosen payment in payId. The confirm handler checks both, packs the form
 * into a HashMap together with the game and friend ids, and finishes with RESULT_OK, while cancel
 * finishes with no result set.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.PaymentItem;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 报名赛事
 */
public class ApplyGameDialogActivity extends BaseActivity {
	
	private LinearLayout squadLayout;
	private RadioGroup sexGroup;
	private EditText realNameView;
	private EditText phoneView;
	public String friendId;
	public String gameId;
	public int playerNum;
	/**
	 * When null, the gender row is hidden and the name and phone fields start empty; gender is
	 * then also left out of the submitted result.
	 */
	public HashMap<String, String> info;   //用户填写过的信息：realname, gender, phone
	public ArrayList<Squad> squadList;
	/**
	 * -1 means no squad is chosen, and confirm rejects any negative value.
	 */
	public int selectedSquadId = -1;
	public boolean needPhone;
	public boolean needRealName;
	private LinearLayout sexLayout;
	/**
	 * Empty means no payment item has been picked; it stays empty until a pay button is clicked.
	 */
	public String payId = "";
	public ArrayList<PaymentItem> payItems;
	/**
	 * Only the value 1 turns on the payment section and the payment check on confirm.
	 */
	public int isPrePayment;   //是否预付款报名
	/**
	 * Held in seconds; it is multiplied by 1000 before building a Date, and 0 or less shows the
	 * no-refund text.
	 */
	public long refundEndTime;   //退款截止时间
	
	private void initPayment(View root) {
		View paymentLayout = root.findViewById(R.id.payment_layout);
		final LinearLayout payItemLayout = (LinearLayout) root.findViewById(R.id.payment_item_layout);
		TextView refundTimeView = (TextView) root.findViewById(R.id.refund_time_view);
		// The section is shown only when the prepayment flag is 1 and there is at least one item.
		if (isPrePayment  != 1 || payItems  == null || payItems.size() <= 0) {
			paymentLayout.setVisibility(View.GONE);
		} else {
			paymentLayout.setVisibility(View.VISIBLE);
			// Clearing first keeps rows from being added twice if this runs again.
			payItemLayout.removeAllViews();
			//将type为1的支付项放到最后边
			for (int i = 0; i < payItems.size(); i++) {
				// Only the first type-1 item is moved, and the shared list itself is reordered;
				// for example types [1,0,2] become [0,2,1]. An item already in last place is left
				// where it is.
				if (payItems.get(i).type == 1 && i < payItems.size() - 1) {
					PaymentItem tmp = payItems.remove(i);
					payItems.add(tmp);
					break;
				}
			}
			for (int i = 0; i < payItems.size(); i++) {
				final PaymentItem item = payItems.get(i);
				View paymentItemLayout = getLayoutInflater().inflate(R.layout.apply_game_popwindow_payitem_layout, null);
				TextView nameView = (TextView) paymentItemLayout.findViewById(R.id.pay_name);
				TextView costView = (TextView) paymentItemLayout.findViewById(R.id.pay_value);
				final ImageView btnView = (ImageView) paymentItemLayout.findViewById(R.id.pay_check_btn);
				nameView.setText(item.name);
				// Cost "10" with playerNum 3 shows "10钻石x3"; with playerNum 0 no multiplier is
				// shown.
				costView.setText(item.cost + "钻石" + (playerNum > 0 ? "x" + playerNum : ""));
				btnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payId = item.id;
						// Compares view identity, so only the clicked button shows as checked;
						// this relies on every child of payItemLayout being an inflated pay row.
						for (int j = 0; j < payItemLayout.getChildCount(); j++) {
							ImageView tmpBtn = (ImageView) payItemLayout.getChildAt(j).findViewById(R.id.pay_check_btn);
							if (tmpBtn == v) {
								tmpBtn.setImageResource(R.drawable.gamble_item_check_checked);
							} else {
								tmpBtn.setImageResource(R.drawable.gamble_item_check_normal);
							}
						}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = DensityUtil.dip2px(this, 5);
				params.bottomMargin = DensityUtil.dip2px(this, 5);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				payItemLayout.addView(paymentItemLayout, params);
			}
			if (refundEndTime > 0) {
				// Seconds are turned into the milliseconds that Date expects.
				refundTimeView.setText("退款截止时间：" + DateTimeUtils.formatDateTimeMinute(new Date(refundEndTime * 1000)));
			} else {
				refundTimeView.setText("报名后，不支持退款！");
			}
		}
		
	}
	
	private void initPersonalInfo(View root) {
		realNameView = (EditText) root.findViewById(R.id.realname);
		phoneView = (EditText) root.findViewById(R.id.phone);
		sexGroup = (RadioGroup) root.findViewById(R.id.sex_radiogroup);
		// Hides the EditText's parent container, so the whole row disappears along with the field.
		View realLayout = (View)realNameView.getParent();
		realLayout.setVisibility(needRealName ? View.VISIBLE : View.GONE);
		View phoneLayout = (View) phoneView.getParent();
		phoneLayout.setVisibility(needPhone ? View.VISIBLE : View.GONE);
		
		sexLayout = (LinearLayout) root.findViewById(R.id.sex_layout);
		if (info == null) {
			sexLayout.setVisibility(View.GONE);
		} else {
			sexLayout.setVisibility(View.VISIBLE);
		}
		
		realNameView.setText(info == null ? null : info.get("realname"));
		// Moves the cursor to the end of any prefilled text; a null value leaves an empty field
		// with the cursor at 0.
		realNameView.setSelection(realNameView.getText().toString().length());
		phoneView.setText(info == null ? null : info.get("phone"));
		phoneView.setSelection(phoneView.getText().toString().length());
		// A parsed gender of 0 selects man and any other value selects woman; with no info the
		// form defaults to man.
		sexGroup.check(info == null || NumberParser.parseInt(info.get("gender")) == 0 ? R.id.sex_man_rb : R.id.sex_woman_rb);
	}
	
	private void initSquads(View root) {
		squadLayout = (LinearLayout) root.findViewById(R.id.squad_layout);
		for (int i = 0; i < squadList.size(); i++) {
			final int index = i;
			RelativeLayout row = new RelativeLayout(this);
			row.setBackgroundResource(R.drawable.white_cecece);
			row.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 12));
			TextView textView = new TextView(this);
			// Fixed ids 100 and 101 are repeated in every row. The click handler looks them up
			// inside each row's own wrapper, so each lookup finds that row's view.
			textView.setId(100);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(getResources().getColor(R.color.color_666666));
			textView.setText(squadList.get(i).squad_name);
			RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			row.addView(textView, params);
			ImageView imageView = new ImageView(this);
			imageView.setId(101);
			// The starting checkbox comes from the squad id passed in the Intent.
			imageView.setImageResource(squadList.get(i).id == selectedSquadId ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
			params = new  RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			row.addView(imageView, params);
			//分隔线
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(row, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			View dig = new View(this);
			dig.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
			layout.addView(dig, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
			squadLayout.addView(layout, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < squadLayout.getChildCount(); i++) {
						ViewGroup layout = (ViewGroup) squadLayout.getChildAt(i);
						ImageView checkView = (ImageView) layout.findViewById(101);
						if (index == i) {
							checkView.setImageResource(R.drawable.checkbox_checked);
							// The id is set only for the clicked row; all other rows are
							// unchecked.
							selectedSquadId = squadList.get(index).id;
						} else {
							checkView.setImageResource(R.drawable.checkbox_normal);
						}
					}
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults when an extra is missing: real name is required, phone is not, player count is
		// 0, no squad is selected, and prepayment is off.
		squadList = (ArrayList<Squad>) getIntent().getSerializableExtra("squadinfo");
		needPhone = getIntent().getBooleanExtra("needphone", false);
		needRealName = getIntent().getBooleanExtra("needrealname", true);
		info = (HashMap<String, String>) getIntent().getSerializableExtra("info");
		gameId = getIntent().getStringExtra("gameid");
		friendId = getIntent().getStringExtra("friendid");
		playerNum = getIntent().getIntExtra("playernum", 0);
		selectedSquadId = getIntent().getIntExtra("selectedSquadid", -1);
		payItems = (ArrayList<PaymentItem>) getIntent().getSerializableExtra("payinfo");
		isPrePayment = getIntent().getIntExtra("is_pre_payment", 0);
		refundEndTime = getIntent().getLongExtra("refund_end_time", 0);
		
		// The inflated popup is centered inside a full-screen frame with 15/60/15/50 dp of
		// padding.
		FrameLayout parentLayout = new FrameLayout(this);
		parentLayout.setBackgroundResource(R.drawable.black_20_drawable);
		parentLayout.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 50));
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		View netView = getLayoutInflater().inflate(R.layout.apply_game_popwindow_layout, null);
		parentLayout.addView(netView, params);
		
		// These calls must run before any confirm click, because they set sexLayout, realNameView,
		// phoneView and squadLayout, which submit and the listeners read.
		initPersonalInfo(netView);
		initSquads(netView);
		initPayment(netView);
		
		View confirmBtn = netView.findViewById(R.id.bottom_confirm_btn);
		View cancleBtn = netView.findViewById(R.id.bottom_cancle_btn);   //退出来
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The squad check runs first, so a missing squad is reported before a missing
				// payment.
				if (selectedSquadId < 0) {
					ToastUtil.showMessage(ApplyGameDialogActivity.this, "请选择您所代表的球队");
				} else if (isPrePayment == 1 && payItems != null && payItems.size() > 0 && StringUtils.isEmpty(payId)) {
					ToastUtil.showMessage(ApplyGameDialogActivity.this, "请选择支付项!");
				} else {
					submit();
				}
			}

			private void submit() {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				String ptext = realNameView.getText().toString();
				hashMap.put("realname", ptext);
				hashMap.put("squadid", "" + selectedSquadId);
				hashMap.put("phone", phoneView.getText().toString());
				hashMap.put("payid", payId);
				int money = 0;
				if (!StringUtils.isEmpty(payId) && payItems != null && payItems.size() > 0) {
					for (int i = 0; i < payItems.size(); i++) {
						if (payItems.get(i).id.equals(payId)) {
							// The total is cost times player count, cut down to an int. For
							// example, cost "12.5" with 3 players gives 37.5, which becomes 37;
							// with playerNum 0 the total is 0 even when an item is chosen.
							money = (int)(NumberParser.parseFloat(payItems.get(i).cost) * playerNum);
							break;
						}
					}
				}
				hashMap.put("money", money+"");
				// Gender is sent only when the gender row was shown, which means info was
				// provided.
				if (sexLayout.getVisibility() == View.VISIBLE) {
					hashMap.put("gender", sexGroup.getCheckedRadioButtonId() == R.id.sex_man_rb ? "0" : "1");
				}
				Intent intent = new Intent();
				intent.putExtra("result", hashMap);
				// The game and friend ids are sent back unchanged so the caller can tell which
				// entry the result belongs to.
				intent.putExtra("gameid", gameId);
				intent.putExtra("friendid", friendId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				finish();
			}
		});
		
		setContentView(parentLayout);
	}
}
