/*
 * Lets the user edit one text value and returns it to the calling activity. The caller passes the
 * title, the starting text and an input type as extras. The right-hand save button returns the
 * edited text under "textdata" with RESULT_OK; leaving any other way returns no data.
 */
package com.solrenor.brother.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.solrenor.brother.R;

public class EditTextCommAcitivity extends BaseTitleActivity {
	String title;
	String text;
	EditText editText;
	int inputType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("textdata");
		inputType = getIntent().getIntExtra("inputtype", InputType.TYPE_CLASS_TEXT);
		setTitleText(title);
		setRightText(R.string.save);
		// editText is assigned in createContentView, so that method must already have run by the
		// time super.onCreate returns.
		editText.setText(text);
		editText.setInputType(inputType);
	}

	@Override
	protected View createContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.edit_text_comm_layout, null);
		editText = (EditText) contentView.findViewById(R.id.edit_text);
		return contentView;
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		text = editText.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("textdata", text);
		setResult(RESULT_OK, intent);
		finish();
	}

}
