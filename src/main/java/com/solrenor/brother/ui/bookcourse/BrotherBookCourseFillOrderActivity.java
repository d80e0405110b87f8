/*
 * Collects the details for a course booking and pays for it in diamonds. It receives the course,
 * date, time and chosen price item from the detail screen, shows them with a player count, and
 * keeps the total at the price times that count. Player names come from BrotherBookAddUserActivity
 * (request code 1). Paying builds a PlaceCourseOrderRequest from the current fields, confirms the
 * amount, and sends the request to GolfBPayKeyboardAcitity (request code 2). When that screen
 * returns a password with the request, the order is submitted; success moves to
 * BrotherBookSuccessActivity and closes this screen.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.BookingResultResponse;
import com.solrenor.brother.match.CoursePriceResult;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.request.PlaceCourseOrderRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.Date;

public class BrotherBookCourseFillOrderActivity extends BaseTitleActivity {

	String courseId;
	String courseName;
	String bookingDate;
	String bookingTime;
	CoursePriceResult.CoursePriceItem price;

	/**
	 * Number of players; never below 1, and each change also recomputes the total price.
	 */
	int userNum = 1;

	TextView courseNameView;
	TextView startTimeView;
	ImageView userDelButton;
	TextView userNumView;
	ImageView userAddButton;
	ListItem2Layout usernameItem;
	ListItem2Layout mobileItem;
	ListItem2Layout remarkItem;
	TextView totalPriceView;

	Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("填写订单");

		courseId = getIntent().getStringExtra("courseid");
		courseName = getIntent().getStringExtra("coursename");
		bookingDate = getIntent().getStringExtra("bookingdate");
		bookingTime = getIntent().getStringExtra("ttime");
		price = (CoursePriceResult.CoursePriceItem) getIntent().getSerializableExtra("pricebean");

		showOrderInfo();
	}

	/**
	 * Turns a dash-separated bookingDate into month, day and weekday text; the date needs at least
	 * three dash-separated parts. Month and day are parsed to ints, so a part such as "05" shows
	 * as 5.
	 */
	private String formatBookingDate() {
		String[] ds = bookingDate.split("-");
		StringBuilder builder = new StringBuilder();
		// 年份只解析，不显示
		NumberParser.parseInt(ds[0]);
		int month = NumberParser.parseInt(ds[1]);
		int day = NumberParser.parseInt(ds[2]);
		builder.append(month);
		builder.append("月");
		builder.append(day);
		builder.append("日 ");
		builder.append(DateTimeUtils.getWeekdayName(new Date(DateTimeUtils.parseDateMillis(bookingDate))));
		return builder.toString();
	}

	private void showOrderInfo() {
		courseNameView.setText(courseName);
		startTimeView.setText(formatBookingDate() + "  " + bookingTime);
		userNumView.setText(userNum + "人");
		// The total is the price parsed as a float times userNum, truncated to an int; a price of
		// "12.5" for 3 players gives 37.5, shown as 37.
		totalPriceView.setText((int) (NumberParser.parseFloat(price.price) * userNum) + "钻石");

		String name = UserPrefs.getRealname(this);
		// Uses the stored real name when there is one and falls back to the nickname.
		if (StringUtils.isEmpty(name)) {
			name = UserPrefs.getNickname(this);
		}
		usernameItem.setArrowItem("添加姓名", name, "点击添加球手姓名", true);
		mobileItem.setEditItem("手机号", UserPrefs.getMobile(this), "请输入手机号", true);
		remarkItem.setEditItem("留言", "", "请输入留言", false);

		// The remark field is made taller and multi-line, up to five lines.
		remarkItem.setMinimumHeight(DensityUtil.dip2px(this, 50));
		remarkItem.getRightEditTextView().setSingleLine(false);
		remarkItem.getRightEditTextView().setMaxLines(5);
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.brother_booking_fill_order_layout, null);
		courseNameView = (TextView) view.findViewById(R.id.booking_fill_order_coursename);
		startTimeView = (TextView) view.findViewById(R.id.booking_fill_order_starttime);
		userDelButton = (ImageView) view.findViewById(R.id.booking_fill_order_usernum_del_btn);
		userNumView = (TextView) view.findViewById(R.id.booking_fill_order_usernum_textview);
		userAddButton = (ImageView) view.findViewById(R.id.booking_fill_order_usernum_add_btn);
		usernameItem = (ListItem2Layout) view.findViewById(R.id.booking_fill_order_username_layout);
		mobileItem = (ListItem2Layout) view.findViewById(R.id.booking_fill_order_mobile_layout);
		remarkItem = (ListItem2Layout) view.findViewById(R.id.booking_fill_order_remark_layout);
		totalPriceView = (TextView) view.findViewById(R.id.booking_fill_order_zuanshi_totalnum);
		payButton = (Button) view.findViewById(R.id.booking_fill_order_pay_btn);

		userDelButton.setOnClickListener(this);
		userAddButton.setOnClickListener(this);
		usernameItem.setOnClickListener(this);
		payButton.setOnClickListener(this);

		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && 1 == requestCode) {
			String usernames = data.getStringExtra("usernames");
			usernameItem.getRightContentView().setText(usernames);
		} else if (resultCode == RESULT_OK && 2 == requestCode) {
			// The pay screen returns the order request together with the entered password; an
			// empty password stops here with a toast and sends nothing.
			String password = data.getStringExtra("password");
			final PlaceCourseOrderRequest request = (PlaceCourseOrderRequest) data.getSerializableExtra("request");

			if (StringUtils.isEmpty(password)) {
				ToastUtil.showMessage(BrotherBookCourseFillOrderActivity.this, "支付密码不能为空");
				return;
			}

			request.password = password;

			apiClient.requestAsync(request, BookingResultResponse.class, new ApiCallback() {
				@Override
				public void onStart() {
					ProgressHelper.showDialog(BrotherBookCourseFillOrderActivity.this);
				}

				@Override
				public void onComplete() {
					ProgressHelper.dismissDialog();
				}

				@Override
				public void onSuccess(int statusCode, Object response) {
					BookingResultResponse result = (BookingResultResponse) response;
					// An error_code above zero means the order was placed; -10 is handled as a
					// diamond shortage, and any other code shows the server's message.
					if (result.error_code > 0) {
						Intent intent = new Intent(BrotherBookCourseFillOrderActivity.this, BrotherBookSuccessActivity.class);
						intent.putExtra("prompt_1", result.prompt_1);
						intent.putExtra("prompt_2", result.prompt_2);
						intent.putExtra("sno", result.sno);
						intent.putExtra("contactphonenum", result.customer_service_mobile);
						startActivity(intent);
						// Closes the order form once the success screen has started.
						finish();
					} else if (result.error_code == -10) {
						PayDialogs.diamondShortageDialog(BrotherBookCourseFillOrderActivity.this);
					} else {
						ToastUtil.showMessage(BrotherBookCourseFillOrderActivity.this, result.error_descr);
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					ToastUtil.showResource(BrotherBookCourseFillOrderActivity.this, R.string.request_net_err);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.booking_fill_order_usernum_del_btn) {
			// Decrementing stops at one player; adding has no upper limit in this code.
			userNum--;
			if (userNum < 1) {
				userNum = 1;
			}
			userNumView.setText(userNum + "人");
			totalPriceView.setText((int) (NumberParser.parseFloat(price.price) * userNum) + "钻石");
		} else if (v.getId() == R.id.booking_fill_order_usernum_add_btn) {
			userNum++;
			userNumView.setText(userNum + "人");
			totalPriceView.setText((int) (NumberParser.parseFloat(price.price) * userNum) + "钻石");
		} else if (v.getId() == R.id.booking_fill_order_username_layout) {
			Intent intent = new Intent(BrotherBookCourseFillOrderActivity.this, BrotherBookAddUserActivity.class);
			// Passes the current names so the add-user screen can start from them; its result at
			// request code 1 replaces the text.
			intent.putExtra("usernames", usernameItem.getRightContentView().getText().toString());
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.booking_fill_order_pay_btn) {
			// The request is built from the field values at the moment Pay is tapped; edits made
			// while the confirm dialog is open are not included.
			final PlaceCourseOrderRequest request = new PlaceCourseOrderRequest();
			request.date_str = bookingDate;
			request.ttime = bookingTime;
			request.courseid = courseId;
			request.booking_user_num = userNum;
			request.booking_users = usernameItem.getRightContentView().getText().toString();
			request.mobile = mobileItem.getRightEditTextView().getText().toString();
			request.remark = remarkItem.getRightEditTextView().getText().toString();
			request.pay_info_id = price.priceid;

			final ConfirmDialog dialog = new ConfirmDialog(this);
			// Shows the same truncated total as the price label, so the amount confirmed matches
			// the one on screen.
			dialog.setMessage("订场需要支付" + " " + (int) (NumberParser.parseFloat(price.price) * userNum) + " 钻石");
			dialog.setPositiveButton("支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(BrotherBookCourseFillOrderActivity.this, GolfBPayKeyboardAcitity.class);
					intent.putExtra("request", request);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
