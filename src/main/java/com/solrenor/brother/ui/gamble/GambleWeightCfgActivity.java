/*
 * Edits the comma-separated weights of a rule, received as the "weight_cfg" extra, and returns the
 * edited string as the "result" extra. onCreate uses "ename" to choose whether two or three rows
 * are shown and how they are labelled, then fills each row with one split value and tags it with
 * its index. Tapping a tagged row opens a popup wheel whose range depends on the head value, and
 * confirming writes the chosen number back into that row. Saving joins the texts of the visible
 * rows with commas, in row order.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;
import com.solrenor.brother.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class GambleWeightCfgActivity extends BaseTitleActivity {
	
	ListItem2Layout headLayout;
	ListItem2Layout tailLayout;
	ListItem2Layout totalLayout;
	FrameLayout pickerContainer;
	PopupWindow popupWindow;
	/**
	 * Selects the row layout; a value not listed in onCreate leaves the rows untagged and with no
	 * click listener.
	 */
	String ename;
	String weightCfg;
	
	@Override
	protected View createContentView() {
		LayoutInflater inflater = getLayoutInflater();
		View rootView = inflater.inflate(R.layout.gamble_weightcfg_layout, null);
		
		headLayout = (ListItem2Layout) rootView.findViewById(R.id.gamble_weightcfg_layout1);
		tailLayout = (ListItem2Layout) rootView.findViewById(R.id.gamble_weightcfg_layout2);
		totalLayout = (ListItem2Layout) rootView.findViewById(R.id.gamble_weightcfg_layout3);
		return rootView;
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.gamble_weightcfg_layout1
				|| view.getId() == R.id.gamble_weightcfg_layout2
				|| view.getId() == R.id.gamble_weightcfg_layout3) {
			// Tags 0, 1 and 2 are set in onCreate together with the listener, so every row that
			// reaches here carries an Integer tag.
			showPicker((Integer) view.getTag());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ename = getIntent().getStringExtra("ename");
		weightCfg = getIntent().getStringExtra("weight_cfg");
		
		setRightText("保存");
		// Each branch rejects empty or wrongly sized input with a toast and finishes; the first
		// two families need exactly two values and the last family needs three.
		if ("4_xy_best_totaladd".equals(ename)
				|| "4_xy_best_totalplus".equals(ename)) {
			setTitle("权重设置");
			if (StringUtils.isEmpty(weightCfg)) {
				ToastUtil.showMessage(this, "数据错误");
				finish();
				return;
			}
			String[] array = weightCfg.split(",");
			if (array.length != 2) {
				ToastUtil.showMessage(this, "数据错误");
				finish();
				return;
			}
			
			headLayout.setArrowItem("头", array[0], "", true);
			headLayout.setTag(0);
			headLayout.setOnClickListener(this);
			
			// In this family the second row is labelled "总" and the third row is hidden.
			tailLayout.setArrowItem("总", array[1], "", true);
			tailLayout.setTag(1);
			tailLayout.setOnClickListener(this);
			
			// Hidden rows are skipped when saving, so the result keeps exactly two values.
			totalLayout.setVisibility(View.GONE);
		} else if ("4_xy_best_worst".equals(ename)) {
			setTitle("权重设置");
			if (StringUtils.isEmpty(weightCfg)) {
				ToastUtil.showMessage(this, "数据错误");
				finish();
				return;
			}
			String[] array = weightCfg.split(",");
			if (array.length != 2) {
				ToastUtil.showMessage(this, "数据错误");
				finish();
				return;
			}
			
			headLayout.setArrowItem("头", array[0], "", true);
			headLayout.setTag(0);
			headLayout.setOnClickListener(this);
			
			tailLayout.setArrowItem("尾", array[1], "", true);
			tailLayout.setTag(1);
			tailLayout.setOnClickListener(this);
			
			totalLayout.setVisibility(View.GONE);
		} else if ("4_xyz_best_worst_totaladd".equals(ename)
				|| "4_xyz_best_worst_totalplus".equals(ename)) {
			setTitle("权重设置");
			if (StringUtils.isEmpty(weightCfg)) {
				ToastUtil.showMessage(this, "数据错误");
				finish();
				return;
			}
			String[] array = weightCfg.split(",");
			if (array.length != 3) {
				ToastUtil.showMessage(this, "数据错误");
				finish();
				return;
			}
			
			headLayout.setArrowItem("头", array[0], "", true);
			headLayout.setTag(0);
			headLayout.setOnClickListener(this);
			
			tailLayout.setArrowItem("尾", array[1], "", true);
			tailLayout.setTag(1);
			tailLayout.setOnClickListener(this);
			
			totalLayout.setArrowItem("总", array[2], "", true);
			totalLayout.setTag(2);
			totalLayout.setOnClickListener(this);
		}
	}
	
	private void showPicker(int type) {
		// The popup window is created once and reused; its content and size are set again each
		// time it is shown.
		if (null == popupWindow) {
			popupWindow = new PopupWindow(this);
		}
		fillPicker(type);
		
		popupWindow.setContentView(pickerContainer);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
		// Focusable so the popup receives input while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	@SuppressLint("InflateParams")
	private void fillPicker(final int type) {
		View rootView;
		// The picker view is inflated once into pickerContainer; later calls reuse it as the
		// container's first child and only rebind the wheel and buttons.
		if (null == pickerContainer) {
			pickerContainer = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			rootView = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
			rootView.setBackgroundColor(getResources().getColor(R.color.white));
			pickerContainer.addView(rootView, params);
		} else rootView = pickerContainer.getChildAt(0);
		
		TextView titleView = (TextView) rootView.findViewById(R.id.gamble_num_device_title);
		final WheelView wheel = (WheelView) rootView.findViewById(R.id.gamble_num_device_num);
		wheel.getLayoutParams().width = wheel.getLayoutParams().width = screenWidth;
		wheel.setOffset(1);
		titleView.setText("设置");
		
		wheel.setTextSize(25);
		List<String> items = new ArrayList<String>();
		int count = 10;
		// the second and third entries offer values up to the first entry's value
		if (type > 0) {
			ListItem2Layout item = headLayout;
			count = NumberParser.parseInt(item.getRightContentView().getText().toString());
		}
		// Items run from "1" to count. The head row gets 10 items; if the head shows "6", the tail
		// and total wheels get six items, "1" to "6".
		for (int i = 1; i < count + 1; i++) {
			items.add(i + "");
		}
		wheel.setItems(items);
		
		
		ListItem2Layout item = null;
		if (type == 0) {
			item = headLayout;
		} else if (type == 1) {
			item = tailLayout;
		} else if (type == 2) {
			item = totalLayout;
		}
		// The text of the row matching type is read so the wheel opens on that row's current
		// value.
		String rvalue = item.getRightContentView().getText().toString();
		// The current value of the row is parsed; the items start at "1", so value v sits at
		// index v - 1.
		int index = NumberParser.parseInt(rvalue);
		wheel.setSeletion(index - 1);
		
		ImageView cancle = (ImageView) rootView.findViewById(R.id.gamble_num_device_cancle);
		ImageView confirm = (ImageView) rootView.findViewById(R.id.gamble_num_device_confirm);
		
		// Each button is half the screen width with a 320:98 aspect; on a 1080-pixel screen that
		// gives 540 by 165 pixels (540 / 320 * 98 = 165.375, truncated).
		cancle.getLayoutParams().width = screenWidth / 2;
		cancle.getLayoutParams().height = (int) (((float) screenWidth / 2.0f) / (float) 320 * (float) 98);
		confirm.getLayoutParams().width = screenWidth / 2;
		confirm.getLayoutParams().height = (int) (((float) screenWidth / 2.0f) / (float) 320 * (float) 98);
		
		// Set again on every open so the listener captures the current type, replacing the
		// listener from the previous open.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String result = wheel.getSeletedItem();
				ListItem2Layout item = null;
				if (type == 0) {
					item = headLayout;
				} else if (type == 1) {
					item = tailLayout;
				} else if (type == 2) {
					item = totalLayout;
				}
				
				item.getRightContentView().setText(result);
				
				popupWindow.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		
		Intent intent = new Intent();
		String result = "";
		// Each visible row is appended in order with a trailing comma; head "3" and tail "2" with
		// the total hidden give "3,2,", which is trimmed to "3,2" below.
		if (headLayout.getVisibility() == View.VISIBLE) {
			String num = headLayout.getRightContentView().getText().toString();
			result += num + ",";
		}
		
		if (tailLayout.getVisibility() == View.VISIBLE) {
			String num = tailLayout.getRightContentView().getText().toString();
			result += num + ",";
		}
		if (totalLayout.getVisibility() == View.VISIBLE) {
			String num = totalLayout.getRightContentView().getText().toString();
			result += num + ",";
		}
		
		// Empty only when all three rows are hidden.
		if (StringUtils.isEmpty(result)) {
			ToastUtil.showMessage(this, "请填写权重配置");
			return;
		}
		// Drops the trailing comma left by the last appended value.
		intent.putExtra("result", result.substring(0, result.length() - 1));
		setResult(RESULT_OK, intent);
		finish();
	}

}
