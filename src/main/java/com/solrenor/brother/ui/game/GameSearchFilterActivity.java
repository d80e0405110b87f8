/*
 * Builds a ScoreFilter from a form of game search criteria and opens GameSearchResultActivity with
 * it. The "type" extra decides which rows are shown and is forwarded unchanged. The text inputs
 * are read at search time. Dates, the gross range and the address, course and industry choices are
 * written into searchRequest as soon as they are picked. Those picks come from a date dialog, a
 * wheel popup, or the results of child activities under request codes 1 to 3. A search starts from
 * the button or the keyboard's search action and is refused while every criterion is empty.
 */
package com.solrenor.brother.ui.game;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.model.ScoreFilter;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.SelectLocationActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GameSearchFilterActivity extends BaseTitleActivity {
	
	EditText nameInput;
	EditText playerInput;
	TextView startTimeText;
	TextView endTimeText;
	View addressButton;
	TextView addressText;
	View courseButton;
	TextView courseText;
	View industryButton;
	TextView industryText;
	View grossButton;
	TextView grossText;
	Button searchButton;
	
	/**
	 * One filter object lives for the whole screen, so each pick overwrites only its own fields
	 * and earlier picks carry over to later searches.
	 */
	ScoreFilter searchRequest = new ScoreFilter();
	String searchType;

	@Override
	protected View createContentView() {
		searchType = getIntent().getStringExtra("type");
		
		setTitle("按条件查找");
		View contentView = getLayoutInflater().inflate(R.layout.game_search_filter_layout, null);
		nameInput = (EditText) contentView.findViewById(R.id.game_search_filter_name);
		playerInput = (EditText) contentView.findViewById(R.id.game_search_filter_player);
		startTimeText = (TextView) contentView.findViewById(R.id.game_search_filter_starttime);
		endTimeText = (TextView) contentView.findViewById(R.id.game_search_filter_endtime);
		addressButton = contentView.findViewById(R.id.game_search_filter_address_btn);
		addressText = (TextView) contentView.findViewById(R.id.game_search_filter_address);
		courseButton = contentView.findViewById(R.id.game_search_filter_course_btn);
		courseText = (TextView) contentView.findViewById(R.id.game_search_filter_course);
		industryButton = contentView.findViewById(R.id.game_search_filter_industry_btn);
		industryText = (TextView) contentView.findViewById(R.id.game_search_filter_industry);
		grossButton = contentView.findViewById(R.id.game_search_filter_gross_btn);
		grossText = (TextView) contentView.findViewById(R.id.game_search_filter_gross);
		searchButton = (Button) contentView.findViewById(R.id.game_search_filter_search_btn);
		
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		addressButton.setOnClickListener(this);
		courseButton.setOnClickListener(this);
		industryButton.setOnClickListener(this);
		grossButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		// schedule and apply hide the industry row, and apply and yueqiu hide the gross row. A
		// hidden row cannot be tapped, so the filter fields it would set are never written.
		if("schedule".equals(searchType) || "apply".equals(searchType)) {
			industryButton.setVisibility(View.GONE);
		}
		if("apply".equals(searchType) || "yueqiu".equals(searchType)) {
			grossButton.setVisibility(View.GONE);
		}
		
		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the soft keyboard's search action and a hardware search key; event
				// is null for plain editor actions, hence the check. Returning true consumes the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
			            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					performSearch();
					KeyboardUtil.hideKeyboard(GameSearchFilterActivity.this, v);
			        return true;
			    }
			    return false;
			}
		};
		
		nameInput.setOnEditorActionListener(editorListener);
		playerInput.setOnEditorActionListener(editorListener);
		
		// The player field starts out holding the user's nickname, so the empty-filter check in
		// performSearch passes unless that text is cleared or the nickname is empty.
		playerInput.setText(UserPrefs.getNickname(GameSearchFilterActivity.this));
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Request codes 1, 2 and 3 used below must match the branches in onActivityResult.
		if(v.getId() == R.id.game_search_filter_starttime) {
			showDatePicker(true);
		} else if(v.getId() == R.id.game_search_filter_endtime) {
			showDatePicker(false);
		} else if(v.getId() == R.id.game_search_filter_address_btn) {
			Intent intent = new Intent(GameSearchFilterActivity.this,
					SelectLocationActivity.class);
			intent.putExtra("selectType", "pro");
			startActivityForResult(intent, 1);// 跳转到地点选择
		} else if(v.getId() == R.id.game_search_filter_course_btn) {
			Intent coursepickIntent = new Intent(
					GameSearchFilterActivity.this, SelectCourseActivity.class);
			coursepickIntent.putExtra(SelectCourseActivity.EXTRA_FROM, "selectcourse");
			startActivityForResult(coursepickIntent, 2);
		} else if(v.getId() == R.id.game_search_filter_industry_btn) {
			Intent intent = new Intent(GameSearchFilterActivity.this,
					SelectItemActivity.class);
			intent.putExtra("titlename", "选择行业");
			intent.putExtra("curitem", "" + industryText.getText().toString());
			intent.putExtra("from", "yueqiuselectindustry");
			startActivityForResult(intent, 3);
		} else if(v.getId() == R.id.game_search_filter_gross_btn) {
			showGrossPopup();
		} else if(v.getId() == R.id.game_search_filter_search_btn) {
			performSearch();
		}
	}
	
	private void performSearch() {
		// name and player are refreshed from the inputs on every search, while the other fields
		// were stored when they were picked.
		searchRequest.name = nameInput.getText().toString();
		searchRequest.player = playerInput.getText().toString();
		// Any one non-empty field is enough to search; with all of them empty, a toast asks for
		// criteria and nothing is opened.
		if(StringUtils.isEmpty(searchRequest.name) && StringUtils.isEmpty(searchRequest.startDate) && StringUtils.isEmpty(searchRequest.endDate)
				&& StringUtils.isEmpty(searchRequest.addressid) && StringUtils.isEmpty(searchRequest.industryid)
				&& StringUtils.isEmpty(searchRequest.courseid) && StringUtils.isEmpty(searchRequest.player)
				&& StringUtils.isEmpty(searchRequest.startGross) && StringUtils.isEmpty(searchRequest.endGross)
				&& StringUtils.isEmpty(searchRequest.type)) {
			ToastUtil.showMessage(GameSearchFilterActivity.this, "请填写搜索条件");
			return;
		}
		Intent intent = new Intent(GameSearchFilterActivity.this, GameSearchResultActivity.class);
		intent.putExtra("type", searchType);
		intent.putExtra("searchrequestbean", searchRequest);
		startActivity(intent);
	}
	
	private void showDatePicker(final boolean isStart) {
		// The dialog opens on the current date.
		Calendar c = Calendar.getInstance(Locale.CHINA);

		int year = c.get(Calendar.YEAR); // 获取当前年份
		int month = c.get(Calendar.MONTH);// 获取当前月份
		int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		DatePickerDialog dialog = new DatePickerDialog(GameSearchFilterActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						if(isStart) {
							// The picker's 0-based month gets +1 and nothing is zero-padded, so
							// month index 2 and day 5 are stored as year-3-5.
							searchRequest.startDate = year + "-" + (month + 1) + "-" + day;
							startTimeText.setText(searchRequest.startDate);
						} else {
							searchRequest.endDate = year + "-" + (month + 1) + "-" + day;
							endTimeText.setText(searchRequest.endDate);
						}
					}
				}, year, month, day
				);
		dialog.show();
	}
	
	PopupWindow grossPopup;
	FrameLayout grossPopupContent;
	
	private void showGrossPopup() {
		// The popup and its FrameLayout are created on the first call and then reused. The
		// inflated layout is added as child 0 once and looked up again on later calls, while its
		// wheels and listeners are set up afresh each time.
		if (null == grossPopup) {
			grossPopup = new PopupWindow(GameSearchFilterActivity.this);
		}
		View grossPopupLayout = null;
		if (null == grossPopupContent) {
			grossPopupContent = new FrameLayout(GameSearchFilterActivity.this);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Bottom gravity pins the panel to the bottom of the full-screen popup, leaving the
			// translucent backdrop above it.
			flp.gravity = Gravity.BOTTOM;
			grossPopupLayout = LayoutInflater.from(GameSearchFilterActivity.this).inflate(
					R.layout.game_search_filter_select_gross_layout, null);
			grossPopupLayout.setBackgroundColor(getResources().getColor(
					R.color.white));

			grossPopupContent.addView(grossPopupLayout, flp);
		} else {
			grossPopupLayout = grossPopupContent.getChildAt(0);
		}
		
		final WheelView typeWheel = (WheelView) grossPopupLayout.findViewById(R.id.select_gross_require_value1);
		final WheelView startWheel = (WheelView) grossPopupLayout.findViewById(R.id.select_gross_require_value2);
		final WheelView endWheel = (WheelView) grossPopupLayout.findViewById(R.id.select_gross_require_value3);
		ViewGroup.LayoutParams layoutParams = typeWheel.getLayoutParams();
		ViewGroup.LayoutParams layoutParams1 = startWheel.getLayoutParams();
		ViewGroup.LayoutParams layoutParams2 = endWheel.getLayoutParams();
		// The three wheels split the screen width equally.
		layoutParams2.width = layoutParams1.width = layoutParams.width = screenWidth / 3;
		typeWheel.setOffset(1);
		typeWheel.setTextSize(18);
		startWheel.setOffset(1);
		startWheel.setTextSize(18);
		endWheel.setOffset(1);
		endWheel.setTextSize(18);
		
		ArrayList<String> itemList1 = new ArrayList<String>();
		itemList1.add("所有");
		itemList1.add("范围");
		typeWheel.setItems(itemList1);
		
		// The items run from index 0, "-", to index 183, "200", so index k shows gross k+17, which
		// is why the selections below use gross minus 17.
		List<String> itemList = new ArrayList<String>();
		int maxGross = 200;
		for(int i=17; i<=maxGross; i++) {
			if(i == 17) {
				itemList.add("-");
			} else {
				itemList.add(i + "");
			}
		}
		startWheel.setItems(itemList);
		endWheel.setItems(itemList);
		
		typeWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				if ("所有".equals(item)) {
					startWheel.setSeletion(0);
					endWheel.setSeletion(0);
					startWheel.setWheelEnabled(false);
					endWheel.setWheelEnabled(false);
				} else {
					// A saved range is restored only when both bounds parse above 0; otherwise
					// both wheels go to index 55, which is gross 72. For example, saved values 85
					// and 95 select indices 68 and 78.
					if (NumberParser.parseInt(searchRequest.startGross) > 0 && NumberParser.parseInt(searchRequest.endGross) > 0) {
						startWheel.setSeletion(NumberParser.parseInt(searchRequest.startGross) - 17);
						endWheel.setSeletion(NumberParser.parseInt(searchRequest.endGross) - 17);
					} else {
						startWheel.setSeletion(55);
						endWheel.setSeletion(55);
					}
					startWheel.setWheelEnabled(true);
					endWheel.setWheelEnabled(true);
				}
			}
		});
		// Index 1 is the range entry, so the popup opens with range selected.
		typeWheel.setSeletion(1);
		
		ImageView cancel = (ImageView) grossPopupLayout.findViewById(R.id.cancle);
		ImageView confirm = (ImageView) grossPopupLayout.findViewById(R.id.confirm);
		confirm.getLayoutParams().width = cancel.getLayoutParams().width = screenWidth / 2;
		// Each button takes half the width with a 320:98 shape. At a width of 720 that is 360 by
		// 110, since 360 / 320 * 98 = 110.25 is truncated.
		confirm.getLayoutParams().height = cancel.getLayoutParams().height = (int) (((float) screenWidth / 2) / 320 * 98);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selTypeItem = typeWheel.getSeletedItem();
				// Choosing "all" clears the label and any startGross or endGross saved earlier.
				if ("所有".equals(selTypeItem)) {
					grossText.setText(null);
					searchRequest.startGross = null;
					searchRequest.endGross = null;
				} else {
					searchRequest.startGross = startWheel.getSeletedItem();
					searchRequest.endGross = endWheel.getSeletedItem();
					// Whatever parses to 0, such as the "-" entry, falls back to 18, the smallest
					// listed number. The two bounds are stored and shown in the order picked.
					if (NumberParser.parseInt(searchRequest.startGross) == 0)
						searchRequest.startGross = "18";
					if (NumberParser.parseInt(searchRequest.endGross) == 0)
						searchRequest.endGross = "18";
					grossText.setText(searchRequest.startGross + "-"
							+ searchRequest.endGross);
				}
				grossPopup.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				grossPopup.dismiss();
			}
		});
		// The full-screen size with a translucent background dims the activity behind the panel.
		// Focusability lets the popup take touches and the back key.
		grossPopup.setContentView(grossPopupContent);
		grossPopup.setWidth(LayoutParams.MATCH_PARENT);
		grossPopup.setHeight(LayoutParams.MATCH_PARENT);
		grossPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
		grossPopup.setFocusable(true);
		grossPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch runs only on RESULT_OK, so a cancelled picker leaves the earlier choice and
		// label in place. Code 1 returns a map with procode and proname; codes 2 and 3 return a
		// KeyValue whose key is stored and whose value is shown.
		if (resultCode == RESULT_OK && 1 == requestCode) {
			HashMap<String, String> hp = (HashMap<String, String>) data
					.getSerializableExtra("result");
			searchRequest.addressid = hp.get("procode");
			addressText.setText(hp.get("proname"));
		} else if (resultCode == RESULT_OK && 2 == requestCode) {
			KeyValue kv = (KeyValue) data.getSerializableExtra("getselectitem");
			searchRequest.courseid = kv.key;
			courseText.setText(kv.value);
		} else if (resultCode == RESULT_OK && 3 == requestCode) {
			KeyValue kv = (KeyValue) data.getSerializableExtra("getselectitem");
			searchRequest.industryid = kv.key;
			industryText.setText(kv.value);
		}
	}

}
