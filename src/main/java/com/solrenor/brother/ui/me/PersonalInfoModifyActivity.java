/*
 * Edits one text field of the profile. The caller passes the field's name and current value in
 * extras, and the user edits the value. The save button writes the trimmed text into that
 * ModifyUserRequest field by reflection and sends the request. On success it returns RESULT_OK and
 * finishes, which makes PersonalInfoActivity reload.
 */
package com.solrenor.brother.ui.me;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.request.ModifyUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

import java.lang.reflect.Field;

public class PersonalInfoModifyActivity extends BaseTitleActivity {

	private EditText editText;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses editText right after super.onCreate, so it relies on createContentView having
		// assigned it by then; the cursor is placed after the prefilled text.
		editText.setText(getIntent().getStringExtra("field_content"));
		editText.setSelection(editText.getText().toString().length());
	}

	@Override
	public View createContentView() {
		View v = LayoutInflater.from(this).inflate(R.layout.personal_info_modify, null, false);
		setTitleText(getIntent().getStringExtra("title"));
		setLeftText(R.string.personal_info);
		setRightText(R.string.save);
		editText = (EditText) v.findViewById(R.id.pim_edit);
		return v;
	}

	@Override
	protected void onRightButtonClick() {
		String s = editText.getText().toString().trim();
		// Empty or whitespace-only input is ignored and nothing is sent.
		if (s.length() > 0) {
			ModifyUserRequest request = new ModifyUserRequest();
			try {
				// 按字段名写入要修改的内容
				Field field = request.getClass().getDeclaredField(getIntent().getStringExtra("field_name"));
				field.set(request, s);
				apiClient.requestAsync(request, BaseResponse.class, new ApiCallback() {
					@Override
					public void onSuccess(int statusCode, Object object) {
						BaseResponse response = (BaseResponse) object;
						if (response.error_code > 0) {
							Log.i("mafg", "if----------------");
							setResult(RESULT_OK);
							PersonalInfoModifyActivity.this.finish();
						} else {
							ToastUtil.showMessage(getApplicationContext(), response.error_descr);
						}
					}

					@Override
					public void onFailure(int statusCode, String error) {
					}
				});
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
}
