/*
 * Single-field text editor: it opens with the title and content from the intent and, when the
 * confirm image is tapped, returns the edited text as "result" with RESULT_OK. ChatSettingActivity
 * uses it to rename a group.
 */
package com.solrenor.brother.ui.session;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;

// 文本编辑页，编辑结果通过 "result" 返回
public class EditTextActivity extends BaseTitleActivity {
	EditText editText;
	private int inputType;

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// A type of 0, the default, keeps the layout's input type; any positive value replaces it.
		inputType = getIntent().getIntExtra("type", 0);
		setTitle(getIntent().getStringExtra("title"));
		setRightImageResource(R.drawable.btn_confirm);
		View view = getLayoutInflater().inflate(R.layout.edit_text_layout,
				null);
		editText = (EditText) view.findViewById(R.id.edit_text_id);
		editText.setText(getIntent().getStringExtra("content"));
		// Places the cursor after the prefilled text.
		editText.setSelection(editText.getText().toString().length());
		if(inputType>0){
			editText.setInputType(inputType);
		}
		return view;
	}

	@Override
	protected void onRightImageClick() {
		super.onRightButtonClick();
		String value = editText.getText().toString();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", value);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
