/*
 * Shows a course's holes as a five-column grid of round labels and, depending on the "operate"
 * extra, either lets the user pick one hole or drag holes into a new play order. onCreate reads
 * the extras, builds a default order when none is given, then initHoleViews fills the
 * SudokuSwapView that createContentView placed inside dragLayout. In "selectfirst" and
 * "selectlast" modes a tap leaves only the tapped cell selected, and the save button returns that
 * cell's grid position and label. In any other mode a long press starts a drag, and the save
 * button posts the grid's current order to the server.
 */
package com.solrenor.brother.ui.gamble;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.request.SaveHoleOrderRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.drag.DragFrameLayout;
import com.solrenor.brother.widget.drag.SudokuSwapView;

import java.util.ArrayList;

public class GambleHoleSequenceActivity extends BaseTitleActivity {
	
	/**
	 * One entry per course half; a size of one means a 9-hole default order, any other size 18
	 * holes.
	 */
	private ArrayList<CourtInfo> 	halfPlaces;
	/**
	 * Comma-separated hole numbers in play order, e.g. "3,4,5" gives three cells for holes 3, 4
	 * and 5.
	 */
	private String					holeOrder;
	private String					operate;
	/**
	 * 1-based grid position of the cell that starts selected; the default 0 selects none, since
	 * positions start at 1.
	 */
	private int						selectIndex;
	SudokuSwapView					swapView;
	DragFrameLayout 				dragLayout;
	
	private String 		gameId;		//编辑球洞顺序时 球洞顺序所在的游戏分组id
	/**
	 * Sent together with gameId in the save request.
	 */
	private String 		groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightText("保存");
		halfPlaces = (ArrayList<CourtInfo>) getIntent().getSerializableExtra("halfplace");
		holeOrder = getIntent().getStringExtra("holeorder");
		operate = getIntent().getStringExtra("operate");
		selectIndex = getIntent().getIntExtra("selectindex", 0);
		
		if("selectfirst".equals(operate)) {
			setTitle("设置起始洞");
		} else if("selectlast".equals(operate)) {
			setTitle("设置终止洞");
		} else {
			setTitle("设置跳洞");
			TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(getResources().getColor(R.color.color_666666));
			tv.setText("提示：『长按』你要调整的洞，拖动到您想要放的位置。");
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP;
			lp.topMargin = DensityUtil.dip2px(this, 15);
			lp.leftMargin = DensityUtil.dip2px(this, 5);
			lp.rightMargin = DensityUtil.dip2px(this, 5);
			// dragLayout must already have been built by createContentView at this point; the hint
			// appears only in drag mode, pinned to the top of the layout while the grid stays
			// centred.
			dragLayout.addView(tv, lp);
		}
		
		//未传入球洞顺序时按默认顺序生成
		if(StringUtils.isEmpty(holeOrder)) {
			// A null extra becomes "" so that the concatenation below does not start with "null".
			if(holeOrder == null) {
				holeOrder = "";
			}
			// One course yields "1,...,9" and any other size "1,...,18"; the trailing comma is
			// then cut, so nine holes give "1,2,3,4,5,6,7,8,9".
			for (int i = 0; i < (halfPlaces.size() == 1 ? 9:18); i++) {
				holeOrder += (i+1) + ",";
			}
			holeOrder = holeOrder.substring(0, holeOrder.length() - 1);
		}
		gameId = getIntent().getStringExtra("gameid");
		groupId = getIntent().getStringExtra("groupid");
		
		
		// Runs last because it needs holeOrder, operate and selectIndex to be set.
		initHoleViews();
	}
	
	/**
	 * Entries whose holename is null or empty stay null. Their labels then read "null" followed
	 * by the hole number.
	 */
	private String[] getHoleNames() {
		String[] names = new String[halfPlaces.size()];
		for (int i = 0; i < halfPlaces.size(); i++) {
			if(halfPlaces.get(i).holename != null
					&& halfPlaces.get(i).holename.length() > 0) {
				names[i] = halfPlaces.get(i).holename;
			}
		}
		
		return names;
	}
	
	/**
	 * 初始化18洞配置界面
	 */
	private void initHoleViews() {
		// Five cells per row share the width left after 20dp of margin and four 15dp gaps; e.g. if
		// those come to 60px and 180px on a 1080px screen, each side is (1080 - 60 - 180) / 5 =
		// 168px.
		int holesize = (screenWidth - DensityUtil.dip2px(this, 20)
				- DensityUtil.dip2px(this, 60)) / 5;

		swapView.setGap(DensityUtil.dip2px(this,15), DensityUtil.dip2px(this,15));
		String[] holeNames = getHoleNames();
		String[] holeOders =  holeOrder.split(",");
		for (int i = 0; i < holeOders.length; i++){
			
			int index = NumberParser.parseInt(holeOders[i]);
			TextView holetv = new TextView(this);
			holetv.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
			holetv.setTextColor(getResources().getColorStateList(R.color.text_color_black_white));
			holetv.setBackgroundResource(R.drawable.white_black_circle_btn);
			holetv.setSelected(false);
			holetv.setGravity(Gravity.CENTER);
			// The tag keeps the hole number as text so saveHoleOrder can rebuild the order from
			// whichever cell each view now sits in.
			holetv.setTag("" + index);
			if(selectIndex == i + 1) {
				holetv.setSelected(true);
			}
			// Numbers 1-9 belong to the first course and 10-18 to the second, renumbered from 1:
			// hole 12 is labelled with the second name plus "3".
			if(index <= 9) {
				holetv.setText(holeNames[0] + index);
			} else {
				holetv.setText(holeNames[1] + (index - 9));
			}
			Logger.info("index = " + index + " holeOders["+ i +"] = " + holeOders[i]);
			// Cells fill row by row, five per row: entry 7 lands in column 2, row 1.
			swapView.addView(holetv, new SudokuSwapView.SwapLayoutParams(i % 5, i / 5, holesize,
					holesize));
			if (i == holeOders.length-1) {
				swapView.setEmptyPos(i % 5, i / 5);
			}
			if("selectfirst".equals(operate) || "selectlast".equals(operate)) {
				holetv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing every cell first leaves the tapped hole as the only selected
						// one, which onRightButtonClick relies on when it returns the first
						// selected cell.
						for (int j = 0; j < swapView.getChildCount(); j++) {
							swapView.getChildAt(j).setSelected(false);
						}
						v.setSelected(true);
					}
				});
			} else {
				holetv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Drag mode is switched on before startDrag hands the view to dragLayout;
						// returning true consumes the press so no click follows.
						dragLayout.setDragMode(true);
						SudokuSwapView.SwapLayoutParams lp = (SudokuSwapView.SwapLayoutParams) v
								.getLayoutParams();
						int fromposx = lp.col;
						int fromposy = lp.row;
						swapView.startDrag(dragLayout, v);
						return true;
					}
				});
			}
		}
	}

	
	private void saveHoleOrder() {

		SaveHoleOrderRequest request = new SaveHoleOrderRequest();
		request.gameid = gameId;
		request.groupid = groupId;
		String holeorder = "";
		// Walks cells in grid order (column i%5, row i/5) through findViewAt, so the string
		// follows where each hole sits now rather than the order the views were added; if holes 1
		// and 2 have traded cells the result starts "2,1,3".
		for (int i = 0; i < swapView.getChildCount(); i++) {
			int col = i%5;
			int row = i/5;
			holeorder += (String)swapView.findViewAt(col, row).getTag() + ",";
		}
		// Drops the trailing comma left by the loop.
		holeorder = holeorder.substring(0, holeorder.length() - 1);
		request.holeorder = "" + holeorder;
		apiClient.request(request, new ApiCallback() {
			
			@Override
			public void onSuccess(int statusCode, Object responseBody) {
				BaseResponse response = (BaseResponse) responseBody;
				// An error_code above zero is taken as success and closes the page with RESULT_OK;
				// otherwise the server's error_descr is shown and the page stays open.
				if (response.error_code > 0) {
					ToastUtil.showMessage(GambleHoleSequenceActivity.this, "保存成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showMessage(GambleHoleSequenceActivity.this, response.error_descr);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showResource(GambleHoleSequenceActivity.this,
						R.string.request_net_err);
			}
			
			@Override
			public void onStart() {
				ProgressHelper.showDialog(GambleHoleSequenceActivity.this);
			}
			
			
			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

		});
	}
	
	@Override
	protected View createContentView() {
		dragLayout = new DragFrameLayout(this);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		swapView = new SudokuSwapView(this);
		// Five columns by four rows gives 20 cells, room for the 18 holes laid out by
		// initHoleViews.
		swapView.setGridSize(5, 4);
		dragLayout.addView(swapView, lp);
		
		return dragLayout;
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		// Returns the selected cell's 1-based grid position, not its hole number: column 2, row 1
		// with five columns gives 1 * 5 + 2 + 1 = 8. If nothing is selected the loop ends and the
		// page stays open.
		if("selectfirst".equals(operate) || "selectlast".equals(operate)) {
			for(int i=0; i<swapView.getChildCount(); i++) {
				TextView v = (TextView) swapView.getChildAt(i);
				if(v.isSelected()) {
					SudokuSwapView.SwapLayoutParams lp = (SudokuSwapView.SwapLayoutParams) v.getLayoutParams();
					int index = lp.col + lp.row * swapView.getCountX();
					int holeindex = index + 1;
					
					Intent data = new Intent();
					data.putExtra("holeindex", holeindex);
					data.putExtra("holename", v.getText().toString());
					setResult(RESULT_OK, data);
					finish();
					break;
				}
			}
		} else {
			saveHoleOrder();
		}
	}
}
