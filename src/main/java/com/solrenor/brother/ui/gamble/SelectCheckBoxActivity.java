/*
 * Shows a checklist built from the "items" extra, pre-checking entries whose key appears in
 * "checkedkeys", and returns the checked entries as the "result" extra. Rows are added to
 * itemContainer in item order, so child index i stays paired with items index i; saving relies on
 * this. When "from" is "baodong", the first entry acts as a select-all.
 */
package com.solrenor.brother.ui.gamble;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class SelectCheckBoxActivity extends BaseTitleActivity {
	
	LinearLayout itemContainer;
	ArrayList<KeyValue> items;
	String title;
	String sourceFrom;
	String[] checkedKeys;

	@Override
	protected View createContentView() {
		title = getIntent().getStringExtra("title");
		sourceFrom = getIntent().getStringExtra("from");
		items = (ArrayList<KeyValue>) getIntent().getSerializableExtra("items");
		checkedKeys = getIntent().getStringArrayExtra("checkedkeys");
		setTitle(title);
		
		setRightText("保存");
		
		// With no items it finishes and returns an empty placeholder view, leaving itemContainer
		// null.
		if (null == items || items.size() == 0) {
			ToastUtil.showMessage(this, "数据不存在");
			finish();
			
			return new View(this);
		}
		
		itemContainer = new LinearLayout(this);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < items.size(); i++) {
			View itemView = getLayoutInflater().inflate(R.layout.select_checkbox_item_layout, null);
			final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
			TextView tvView = (TextView) itemView.findViewById(R.id.item_text);
			View lineView = itemView.findViewById(R.id.item_line);
			
			// A row starts checked when any key in checkedKeys equals its key.
			if (null != checkedKeys && checkedKeys.length > 0) {
				for (int j = 0; j < checkedKeys.length; j++) {
					if (checkedKeys[j].equals(items.get(i).key)) {
						checkBox.setChecked(true);
						break;
					}
				}
			}
			
			tvView.setText(items.get(i).value);
			if (i < items.size() - 1) {
				lineView.setVisibility(View.VISIBLE);
			} else lineView.setVisibility(View.INVISIBLE);
			itemContainer.addView(itemView, screenWidth, DensityUtil.dip2px(this, 50.0f));
			
			final int position = i;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the first entry checks every other one, and unchecking any other
					// entry unchecks the first. The cascaded changes re-enter this listener and
					// stop there, because a later entry being checked and the first entry being
					// unchecked match neither branch.
					if ("baodong".equals(sourceFrom)) {
						if (isChecked && position == 0) {							
							for (int i = 1; i < itemContainer.getChildCount(); i++) {
								View view = itemContainer.getChildAt(i);
								CheckBox cb = (CheckBox) view.findViewById(R.id.item_checkbox);
								cb.setChecked(true);
							}
						} else if (!isChecked && position> 0) {
							View view = itemContainer.getChildAt(0);
							CheckBox cb = (CheckBox) view.findViewById(R.id.item_checkbox);
							cb.setChecked(false);
						}
					}
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.item_checkbox);
					// Toggling the box fires its change listener, so tapping a row cascades the
					// same way as tapping its box.
					cb.setChecked(!cb.isChecked());
				}
			});
		}
		
		return itemContainer;
	}
	
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		
		Intent intent = new Intent();
		ArrayList<KeyValue> data = new ArrayList<KeyValue>();
		// Checked entries are collected in display order, and at least one is required before the
		// result is returned.
		for (int i = 0; i < itemContainer.getChildCount(); i++) {
			View view = itemContainer.getChildAt(i);
			CheckBox cb = (CheckBox) view.findViewById(R.id.item_checkbox);
			if (cb.isChecked()) {
				data.add(items.get(i));
			}
		}
		
		if (data.size() == 0) {
			ToastUtil.showMessage(this, "至少选择一个选项");
			return;
		}
		
		intent.putExtra("result", data);
		setResult(RESULT_OK, intent);
		finish();
	}

}
