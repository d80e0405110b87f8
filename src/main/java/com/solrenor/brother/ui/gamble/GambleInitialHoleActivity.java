/*
 * Lets the user pick a starting hole from a grid of nine holes per course, the first course in the
 * upper frame and later ones in the lower frame. createContentView reads the intent extras, finds
 * the frames and calls initHoles, which builds the grids, numbers the cells 1-9 for the first
 * course and 10-18 for the second, and selects the hole given by the "index" extra. selectHole
 * keeps one cell selected across both grids, and getSelectedIndex and getSelectedHoleName read
 * that choice back. The save button returns the number, posts it as a group's first hole, or
 * returns number and label.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.request.SetFirstHoleRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.SudokuView;

import java.util.ArrayList;

public class GambleInitialHoleActivity extends BaseTitleActivity {

	private ArrayList<CourtInfo> halfPlaces;
	private String gameId;
	private FrameLayout upLayout;
	private FrameLayout downLayout;
	private TextView upTitle;
	private TextView downTitle;
	/**
	 * 1-based hole to select when the grids are built; overwritten from the "index" extra, which
	 * defaults to 1.
	 */
	private int index = 1;
	private String from;

	private String 		groupId;
	
	/**
	 * Maps the selection back to the 1-18 numbering: position i in the upper grid gives i + 1, in
	 * the lower grid i + 10. With no lower grid and nothing selected it falls back to 1; with two
	 * grids and nothing selected it returns 0, which onRightButtonClick rejects.
	 */
	private int getSelectedIndex() {
		for (int i = 0; i < ((ViewGroup) upLayout.getChildAt(0)).getChildCount(); i++) {
			if (((ViewGroup) upLayout.getChildAt(0)).getChildAt(i).isSelected()) {
				return i + 1;
			}
		}
		if (downLayout.getChildAt(0) == null) {
			return 1;
		}
		for (int i = 0; i < ((ViewGroup) downLayout.getChildAt(0))
				.getChildCount(); i++) {
			if (((ViewGroup) downLayout.getChildAt(0)).getChildAt(i)
					.isSelected()) {
				return i + 1 + 9;
			}
		}
		return 0;
	}

	/**
	 * Follows the same search and fallback as getSelectedIndex, so the label belongs to the same
	 * hole; "" means nothing is selected in either grid.
	 */
	private String getSelectedHoleName() {
		for (int i = 0; i < ((ViewGroup) upLayout.getChildAt(0)).getChildCount(); i++) {
			View v = ((ViewGroup) upLayout.getChildAt(0)).getChildAt(i);
			if (v.isSelected()) {
				return ((TextView) v).getText().toString();
			}
		}
		if (downLayout.getChildAt(0) == null) {
			return ((TextView)((ViewGroup) upLayout.getChildAt(0)).getChildAt(0)).getText().toString();
		}
		for (int i = 0; i < ((ViewGroup) downLayout.getChildAt(0))
				.getChildCount(); i++) {
			View v = ((ViewGroup) downLayout.getChildAt(0)).getChildAt(i);
			if (v.isSelected()) {
				return ((TextView) v).getText().toString();
			}
		}
		return "";
	}

	/**
	 * 初始化洞布局
	 */
	private void initHoles() {
		for (int i = 0; i < halfPlaces.size(); i++) {
			SudokuView view = new SudokuView(this);
			view.setCount(5, 2);
			// Same cell size as the hole-sequence grid: five cells and four 15dp gaps across the
			// width less 20dp.
			int holesize = (screenWidth - DensityUtil.dip2px(this, 20) - DensityUtil
					.dip2px(this, 60)) / 5;
			view.setGapSize(DensityUtil.dip2px(this, 15));
			for (int j = 0; j < 9; j++) {
				TextView holetv = new TextView(this);
				holetv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				holetv
						.setTextColor(getResources().getColorStateList(
								R.color.text_color_black_white));
				holetv
						.setBackgroundResource(R.drawable.white_black_circle_btn);
				holetv.setSelected(false);
				holetv.setGravity(Gravity.CENTER);
				// Ids run 1-9 for the first course and 10-18 for the second, the numbering
				// selectHole works with.
				holetv.setId(i * 9 + j + 1);
				// A course without a holename gets "A" as its label prefix.
				holetv
						.setText(((halfPlaces.get(i).holename != null && halfPlaces
								.get(i).holename.length() > 0 ? halfPlaces
								.get(i).holename
								: "A")
								+ (j + 1)));
				// Nine cells on a 5x2 grid: holes 1-5 on the top row, 6-9 below, e.g. j = 6 sits
				// at column 1, row 1.
				view.addView(holetv, new SudokuView.CellLayoutParams(j % 5, j / 5,
						holesize, holesize));
				holetv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectHole(v.getId());
					}
				});
			}
			// The first course goes to the upper frame and any later one to the lower frame, whose
			// title is shown only then.
			if (i == 0) {
				upTitle.setVisibility(View.VISIBLE);
				upLayout.addView(view);
			} else {
				downTitle.setVisibility(View.VISIBLE);
				downLayout.addView(view);
			}

		}
		// Runs after the grids exist, since selectHole reads the frames' first children.
		selectHole(index);
	}

	/**
	 * Selects by id across both grids: clickId 12 clears the upper grid and selects the third cell
	 * below (12 - 9 = 3).
	 */
	private void selectHole(int clickId) {
		for (int i = 0; i < ((ViewGroup) upLayout.getChildAt(0)).getChildCount(); i++) {
			View v = ((ViewGroup) upLayout.getChildAt(0)).getChildAt(i);
			if (clickId == i + 1) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
		
		//如果只有一个球场，就没有downLayout，需要直接返回，否则会报错
		if (downLayout.getChildAt(0) == null) {
			return;
		}
		
		for (int i = 0; i < ((ViewGroup) downLayout.getChildAt(0))
				.getChildCount(); i++) {
			View v = ((ViewGroup) downLayout.getChildAt(0)).getChildAt(i);
			if (clickId - 9 == i + 1) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// All extras are read here, before initHoles, because the grids are built during
		// createContentView and need halfPlaces and index.
		index = getIntent().getIntExtra("index", 1);
		setTitle("设置起始洞");
		setRightText("保存");
		halfPlaces = (ArrayList<CourtInfo>) getIntent().getSerializableExtra("halfplace");
		gameId = getIntent().getStringExtra("gameid");
		groupId = getIntent().getStringExtra("groupid");
		from = getIntent().getStringExtra("from");
		
		View root = getLayoutInflater().inflate(
				R.layout.gamble_initial_hole_layout, null);
		upLayout = (FrameLayout) root
				.findViewById(R.id.gamble_initial_hole_halfplace_up_layout);
		downLayout = (FrameLayout) root
				.findViewById(R.id.gamble_initial_hole_halfplace_down_layout);
		upTitle = (TextView) root
				.findViewById(R.id.gamble_initial_hole_halfplace_up_title);
		downTitle = (TextView) root
				.findViewById(R.id.gamble_initial_hole_halfplace_down_title);
		initHoles();
		return root;
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();

		int index = getSelectedIndex();
		// The 0 that getSelectedIndex returns for no selection fails this check.
		if(index < 1 || index > 18) {
			ToastUtil.showMessage(getApplicationContext(), "请选择一个球洞");
			return;
		}
		
		//只返回选中的洞序号
		if("selecthole".equals(from)) {
			Intent data = new Intent();
			data.putExtra("index", index);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		
		//有游戏和分组时保存到服务器
		if (!StringUtils.isEmpty(gameId) && !StringUtils.isEmpty(groupId)) {

				// The server gets the 1-based hole number as text; an error_code above zero closes
				// the page without a result, otherwise error_descr is shown.
				SetFirstHoleRequest request = new SetFirstHoleRequest();
				request.gameid = gameId;
				request.groupid = groupId;
				request.firstholeindex = "" + index;
				apiClient.request(request, new ApiCallback() {
					
					@Override
					public void onSuccess(int statusCode, Object responseBody) {
						BaseResponse response = (BaseResponse) responseBody;
						if (response.error_code > 0) {
							finish();
						} else {
							ToastUtil.showMessage(getApplicationContext(), response.error_descr);
						}
					}
					
					@Override
					public void onFailure(int errorCode, String msg) {
						ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						ProgressHelper.dismissDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						ProgressHelper.showDialog(GambleInitialHoleActivity.this);
					}
				});
		} else {
			// Without both a game and a group the choice goes back to the caller as holeindex plus
			// the cell's label.
			String holeName = getSelectedHoleName();
			if(StringUtils.isEmpty(holeName)) {
				ToastUtil.showMessage(getApplicationContext(), "请选择起始洞");
				return;
			}
			
			Intent data = new Intent();
			data.putExtra("holeindex", index);
			data.putExtra("holename", holeName);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
