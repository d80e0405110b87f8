/*
 * Shows one golf course's details and its price options for a chosen tee-off date and time, and
 * starts booking one of those options. The course id, date and time are held in three fields that
 * every request and selection reads. Picking a new date or time goes through a server list and a
 * selection screen, comes back through onActivityResult, and triggers loadCourseDetail again,
 * whose success rebuilds the screen in renderDetail. A price row's book button either opens
 * BookConfirmPopup directly or, for special prices, asks the server first through
 * checkSpecialPrice. The popup's confirm button hands the chosen price on to the order-filling
 * screen.
 */
package com.solrenor.brother.ui.bookcourse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.CoursePriceListResult;
import com.solrenor.brother.match.CoursePriceResult;
import com.solrenor.brother.match.CoursePriceResult.CoursePriceItem;
import com.solrenor.brother.match.CourseTimeListResponse;
import com.solrenor.brother.match.PriceCheckResponse;
import com.solrenor.brother.request.CheckReserveRequest;
import com.solrenor.brother.request.CourseDetailRequest;
import com.solrenor.brother.request.CoursePriceByDateRequest;
import com.solrenor.brother.request.CoursePriceByTimeRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.Calendar;
import java.util.Date;

public class BrotherBookCourseDetailActivity extends BaseTitleActivity {

	/**
	 * Shared by every request and by the popup; bookingDate is passed to
	 * DateTimeUtils.formatChineseDate and sent as date_str, and bookingTime may stay null until
	 * the user picks a time.
	 */
	public String courseId;
	public String bookingDate;
	public String bookingTime;

	ImageView courseImageView;
	View courseInfoView;
	TextView courseNameView;
	TextView courseDescView;
	View positionView;
	TextView addressView;
	TextView startDayView;
	TextView startTimeView;
	LinearLayout priceLayout;

	/**
	 * Latest response from loadCourseDetail; renderDetail and the popup's confirm button read
	 * course_info from it.
	 */
	CoursePriceResult detail;

	/**
	 * Bottom sheet that shows a price's terms and cost for the current bookingDate and
	 * bookingTime, and leads on to the order screen.
	 */
	public class BookConfirmPopup {

		private Activity activity;
		private PopupWindow popupWindow;
		private CoursePriceItem price;

		public BookConfirmPopup(Activity activity, CoursePriceItem price) {
			this.activity = activity;
			this.price = price;
			this.popupWindow = new PopupWindow(activity);

			// The inflated sheet is wrapped in a FrameLayout at BOTTOM gravity; since the popup
			// below is MATCH_PARENT in both directions, the frame fills the screen and the sheet
			// sits at its foot.
			FrameLayout layout = new FrameLayout(activity);
			View pup = getLayoutInflater().inflate(R.layout.brother_booking_info_confirm_page_layout, null);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			layout.addView(pup, layoutParams);

			// 设置背景颜色
			pup.setBackgroundColor(activity.getResources().getColor(R.color.white));

			ImageView pup_close_btn = (ImageView) pup.findViewById(R.id.brother_booking_info_confirm_page_close_btn);
			TextView pup_starttime = (TextView) pup.findViewById(R.id.brother_booking_info_confirm_page_starttime);
			TextView pup_price_contain = (TextView) pup.findViewById(R.id.brother_booking_info_confirm_page_price_contain);
			TextView pup_predetermine_explain = (TextView) pup.findViewById(R.id.brother_booking_info_confirm_page_predetermine_explain);
			TextView pup_cancel_explain = (TextView) pup.findViewById(R.id.brother_booking_info_confirm_page_cancel_explain);
			TextView pup_zuanshi_num = (TextView) pup.findViewById(R.id.brother_booking_info_confirm_page_zuanshi_num);
			Button pup_conform_btn = (Button) pup.findViewById(R.id.brother_booking_info_confirm_page_conform_btn);

			pup_close_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			// Reads the activity's fields when the popup is built, so the sheet shows the date and
			// time current at that moment.
			pup_starttime.setText(DateTimeUtils.formatChineseDate(bookingDate) + "  " + bookingTime);
			pup_price_contain.setText(price.price_contain);
			pup_predetermine_explain.setText(price.predetermine_explain);
			pup_cancel_explain.setText(price.cancel_explain);
			pup_zuanshi_num.setText(price.price + "钻石");

			pup_conform_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// These extra keys must match what BrotherBookCourseFillOrderActivity reads:
					// courseid, coursename, bookingdate, ttime and pricebean; the price item is
					// read back there with getSerializableExtra.
					Intent intent = new Intent(BrotherBookCourseDetailActivity.this, BrotherBookCourseFillOrderActivity.class);
					intent.putExtra("courseid", courseId);
					intent.putExtra("coursename", detail.course_info.name);
					intent.putExtra("bookingdate", bookingDate);
					intent.putExtra("ttime", bookingTime);
					intent.putExtra("pricebean", price);
					BrotherBookCourseDetailActivity.this.startActivity(intent);
					popupWindow.dismiss();
				}
			});

			popupWindow.setContentView(layout);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的背景
			popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.black_20_drawable));
			// Focusable, so the popup takes input while it is shown.
			popupWindow.setFocusable(true);

		}

		public void show() {
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("球场详情");

		// The date arrives under the key "date", unlike the "bookingdate" key used when passing on
		// to the order screen.
		courseId = getIntent().getStringExtra("courseid");
		bookingDate = getIntent().getStringExtra("date");
		bookingTime = getIntent().getStringExtra("ttime");

		// 未指定日期时默认为明天
		if (StringUtils.isEmpty(bookingDate)) {
			Calendar scalendar = Calendar.getInstance();
			scalendar.setTime(new Date());
			scalendar.add(Calendar.DATE, 1);
			bookingDate = DateTimeUtils.formatDate(new Date(scalendar.getTimeInMillis()));
		}

		// The first load uses the date from the intent or the tomorrow default, and whatever time
		// the intent gave, possibly none.
		loadCourseDetail();
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.brother_booking_course_detail_layout, null);

		courseImageView = (ImageView) view.findViewById(R.id.brother_booking_course_detail_courseimage);
		courseInfoView = view.findViewById(R.id.brother_booking_course_detail_courseinfo);
		courseNameView = (TextView) view.findViewById(R.id.brother_booking_course_detail_coursename);
		courseDescView = (TextView) view.findViewById(R.id.brother_booking_course_detail_coursedescr);
		positionView = view.findViewById(R.id.brother_booking_course_detail_courseposition);
		addressView = view.findViewById(R.id.brother_booking_course_detail_courseaddress);
		startDayView = (TextView) view.findViewById(R.id.brother_booking_course_detail_startday);
		startTimeView = (TextView) view.findViewById(R.id.brother_booking_course_detail_starttime);
		priceLayout = view.findViewById(R.id.brother_booking_course_detail_price_layout);

		// The banner spans the screen and is a third as tall; for a screenWidth of 1080 the height
		// is 1080 * 0.33 = 356.4, cast to 356.
		courseImageView.getLayoutParams().width = screenWidth;
		courseImageView.getLayoutParams().height = (int) (screenWidth * 0.33f);

		courseInfoView.setOnClickListener(this);
		positionView.setOnClickListener(this);
		startDayView.setOnClickListener(this);
		startTimeView.setOnClickListener(this);

		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the date picker and 2 the time picker, matching the
		// startActivityForResult calls in onClick; each replaces only its own field and reloads,
		// so picking a new date keeps the earlier time.
		if (resultCode == RESULT_OK && 1 == requestCode) {
			bookingDate = data.getStringExtra("select_date");
			loadCourseDetail();
		} else if (resultCode == RESULT_OK && 2 == requestCode) {
			bookingTime = data.getStringExtra("select_time");
			loadCourseDetail();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The course info and position views open the course's info page.
		if (v.getId() == R.id.brother_booking_course_detail_courseinfo || v.getId() == R.id.brother_booking_course_detail_courseposition) {
			Intent intent = new Intent(BrotherBookCourseDetailActivity.this, BrotherBookCourseInfoActivity.class);
			intent.putExtra("courseid", courseId);
			startActivity(intent);
		} else if (v.getId() == R.id.brother_booking_course_detail_startday) {
			// Fetches the per-date price list first, and only opens SelectDateActivity if the
			// server reports success, passing the current date so it can be preselected.
			CoursePriceByDateRequest request = new CoursePriceByDateRequest();
			request.courseid = courseId;
			apiClient.requestAsync(request, CoursePriceListResult.class, new ApiCallback() {
				@Override
				public void onStart() {
					ProgressHelper.showDialog(BrotherBookCourseDetailActivity.this);
				}

				@Override
				public void onComplete() {
					ProgressHelper.dismissDialog();
				}

				@Override
				public void onSuccess(int statusCode, Object response) {
					CoursePriceListResult result = (CoursePriceListResult) response;
					// An error_code above zero is treated as success throughout this code; any
					// other value shows the server's error_descr instead.
					if (result.error_code > 0) {
						Intent intent = new Intent(BrotherBookCourseDetailActivity.this, SelectDateActivity.class);
						intent.putExtra("select_date", bookingDate);
						intent.putExtra("date_data", result.course_prices);
						startActivityForResult(intent, 1);
					} else {
						ToastUtil.showMessage(BrotherBookCourseDetailActivity.this, result.error_descr);
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					ToastUtil.showResource(BrotherBookCourseDetailActivity.this, R.string.request_net_err);
				}
			});
		} else if (v.getId() == R.id.brother_booking_course_detail_starttime) {
			// The time list is requested for the current bookingDate, so the times offered belong
			// to the chosen day.
			CoursePriceByTimeRequest request = new CoursePriceByTimeRequest();
			request.courseid = courseId;
			request.date_str = bookingDate;
			apiClient.requestAsync(request, CourseTimeListResponse.class, new ApiCallback() {
				@Override
				public void onStart() {
					ProgressHelper.showDialog(BrotherBookCourseDetailActivity.this);
				}

				@Override
				public void onComplete() {
					ProgressHelper.dismissDialog();
				}

				@Override
				public void onSuccess(int statusCode, Object response) {
					CourseTimeListResponse result = (CourseTimeListResponse) response;
					if (result.error_code > 0) {
						Intent intent = new Intent(BrotherBookCourseDetailActivity.this, SelectTtimeActivity.class);
						intent.putExtra("select_time", bookingTime);
						intent.putExtra("times_price_data", result.course_prices);
						startActivityForResult(intent, 2);
					} else {
						ToastUtil.showMessage(BrotherBookCourseDetailActivity.this, result.error_descr);
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					ToastUtil.showResource(BrotherBookCourseDetailActivity.this, R.string.request_net_err);
				}
			});
		}
	}

	/**
	 * Asks for the course's detail and prices for courseId, bookingDate and bookingTime, hiding
	 * the content until a successful answer arrives; on a server error or network failure the
	 * content stays hidden and a toast explains why, while onComplete dismisses the progress
	 * dialog that onStart showed.
	 */
	private void loadCourseDetail() {
		CourseDetailRequest request = new CourseDetailRequest();
		request.courseid = courseId;
		request.date_str = bookingDate;
		request.ttime = bookingTime;
		apiClient.requestAsync(request, CoursePriceResult.class, new ApiCallback() {
			@Override
			public void onStart() {
				contentView.setVisibility(View.INVISIBLE);
				ProgressHelper.showDialog(BrotherBookCourseDetailActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				// Stored before the check so the popup can read it later; renderDetail runs only
				// when error_code is above zero.
				detail = (CoursePriceResult) response;

				if (detail.error_code > 0) {
					contentView.setVisibility(View.VISIBLE);
					renderDetail();
				} else {
					contentView.setVisibility(View.INVISIBLE);
					ToastUtil.showMessage(BrotherBookCourseDetailActivity.this, detail.error_descr);
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				contentView.setVisibility(View.INVISIBLE);
				ToastUtil.showResource(BrotherBookCourseDetailActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}
		});
	}

	/**
	 * Asks the server whether the user may reserve this special price. If
	 * is_have_qualification_reserve is 1 the confirm popup opens as for a normal price; otherwise
	 * a dialog shows the server's tips and confirm label, and its positive button opens jump_url
	 * in a web view only when that URL is non-empty.
	 */
	private void checkSpecialPrice(final CoursePriceItem price) {
		CheckReserveRequest request = new CheckReserveRequest();
		request.priceid = price.priceid;
		apiClient.requestAsync(request, PriceCheckResponse.class, new ApiCallback() {
			@Override
			public void onStart() {
				ProgressHelper.showDialog(BrotherBookCourseDetailActivity.this);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				final PriceCheckResponse check = (PriceCheckResponse) response;
				if (check.error_code > 0) {
					if (check.is_have_qualification_reserve == 1) {
						new BookConfirmPopup(BrotherBookCourseDetailActivity.this, price).show();
					} else {
						final ConfirmDialog dialog = new ConfirmDialog(BrotherBookCourseDetailActivity.this);
						dialog.setTitle("提示");
						dialog.setMessage(check.tips_copywriting);
						dialog.setPositiveButton(check.confirm_text, new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (!StringUtils.isEmpty(check.jump_url)) {
									Intent intent = new Intent(BrotherBookCourseDetailActivity.this, GolfbWebViewActivity.class);
									intent.putExtra("url", check.jump_url);
									startActivity(intent);
								}
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} else {
					ToastUtil.showMessage(BrotherBookCourseDetailActivity.this, check.error_descr);
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				ToastUtil.showResource(BrotherBookCourseDetailActivity.this, R.string.request_net_err);
			}
		});
	}

	/**
	 * Fills the header from course_info, hides the position row when it has no
	 * geographical_position, and shows the date and time only when they are set, so a missing time
	 * leaves the row's layout text in place.
	 */
	private void renderDetail() {
		ImageLoader.load(courseImageView, detail.course_info.course_pic);
		courseNameView.setText(detail.course_info.name);
		courseDescView.setText(detail.course_info.hole_info);

		if (StringUtils.isEmpty(detail.course_info.geographical_position)) {
			positionView.setVisibility(View.GONE);
		} else {
			positionView.setVisibility(View.VISIBLE);
			addressView.setText(detail.course_info.geographical_position);
		}

		if (!StringUtils.isEmpty(bookingDate)) {
			startDayView.setText(DateTimeUtils.formatChineseDate(bookingDate));
		}

		if (!StringUtils.isEmpty(bookingTime)) {
			startTimeView.setText(bookingTime);
		}

		// Clearing first keeps repeated loads, after each date or time change, from stacking
		// duplicate price rows.
		priceLayout.removeAllViews();
		for (int i = 0; i < detail.course_prices.size(); i++) {
			// Each row's click listener captures its own item, so the button books the price shown
			// on that row.
			final CoursePriceItem item = detail.course_prices.get(i);
			View p = getLayoutInflater().inflate(R.layout.brother_booking_course_detail_price_layout, null);
			TextView priceName = (TextView) p.findViewById(R.id.brother_booking_course_detail_price_name);
			TextView priceDescr = (TextView) p.findViewById(R.id.brother_booking_course_detail_price_descr);
			TextView priceNum = (TextView) p.findViewById(R.id.brother_booking_course_detail_price_num);
			Button priceButton = (Button) p.findViewById(R.id.brother_booking_course_detail_book_btn);
			priceName.setText(item.name);
			priceDescr.setText(item.price_contain);
			priceNum.setText(item.price + "钻石");
			priceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: a date is required, then a time, then special prices
					// (is_special == 1) go through the server check while all other prices open
					// the confirm popup directly.
					if (StringUtils.isEmpty(bookingDate)) {
						ToastUtil.showMessage(BrotherBookCourseDetailActivity.this, "请选择开球日期");
					} else if (StringUtils.isEmpty(bookingTime)) {
						ToastUtil.showMessage(BrotherBookCourseDetailActivity.this, "请选择开球时间");
					} else if (item.is_special == 1) {
						checkSpecialPrice(item);
					} else {
						new BookConfirmPopup(BrotherBookCourseDetailActivity.this, item).show();
					}
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each row gets a 15dp top margin, converted to pixels for this display.
			lp.topMargin = DensityUtil.dip2px(this, 15);
			priceLayout.addView(p, lp);
		}
	}
}
