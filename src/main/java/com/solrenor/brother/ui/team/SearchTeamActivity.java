/*
 * Takes a team search keyword and passes it to TeamListActivity with "from" set to "searchTeam".
 * The search button is visible only while the field contains text.
 */
package com.solrenor.brother.ui.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;

public class SearchTeamActivity extends BaseTitleActivity {

	EditText keyEdit;

	TextView searchButton;

	@Override
	protected View createContentView() {
		setTitle("查找球队");
		View view = getLayoutInflater().inflate(R.layout.search_team_layout, null);
		keyEdit = (EditText) view.findViewById(R.id.search_team_search_key_edit);
		searchButton = (TextView) view.findViewById(R.id.search_team_search_btn);

		keyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Visibility follows the raw text length, so whitespace-only input still shows the
				// button; search() trims the text and rejects that case.
				if (keyEdit.getText().toString().length() > 0) {
					searchButton.setVisibility(View.VISIBLE);
				} else {
					searchButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.search_team_search_btn:
			search();
			break;
		default:
			break;
		}
	}

	private void search() {
		String searchKey = keyEdit.getText().toString().trim();
		if (searchKey.length() <= 0) {
			ToastUtil.showMessage(getApplicationContext(), "请输入搜索的关键字");
			return;
		}
		KeyboardUtil.hideKeyboard(this, keyEdit);
		// The trimmed keyword, not the raw field text, is passed on as "searchKey".
		Intent intent = new Intent(this, TeamListActivity.class);
		intent.putExtra("from", "searchTeam");
		intent.putExtra("searchKey", searchKey);
		startActivity(intent);
	}

	/**
	 * Adds nothing beyond the base class setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
