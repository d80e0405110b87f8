/*
 * Lets the user edit a list of squads and returns the named ones to the caller. Each squad is
 * shown as a row with a text field and a delete link. The list arrives in the "fendui" extra, or
 * starts empty with two blank rows. Rows in squadListLayout are kept in step with squads: each
 * delete link carries its Squad as a tag, and adding or deleting a row adds or removes the
 * matching entry. Tapping the right title button copies the row texts into squads by position,
 * drops unnamed entries and returns the rest under the same "fendui" key.
 */
package com.solrenor.brother.ui.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class EditSquadActivity extends BaseTitleActivity {

	/**
	 * Squads on screen, in the same order as the rows, so the text of row i is written to entry i
	 * on save.
	 */
	ArrayList<Squad> squads;
	
	/**
	 * Vertical column inside the scroll view that holds the caption, the rows and the add link, in
	 * that order.
	 */
	LinearLayout  squadContainer;
	/**
	 * Holds only the squad rows. In each RelativeLayout row the delete link has id 100 and the
	 * name field has id 101; refreshDeleteButtons and onRightButtonClick find them by those ids.
	 */
	LinearLayout squadListLayout;
	
	/**
	 * Builds one row for candidate. When candidate is null, a blank Squad (id 0, empty name) is
	 * first appended to squads so the new row has an entry to match.
	 */
	private void addSquadRow(Squad candidate) {
		RelativeLayout squadLayout = new RelativeLayout(this);
		
		if (candidate == null) {
			Squad squad = new Squad();
			squad.id = 0;
			squad.squad_name = "";
			squads.add(squad);
		}
		
		TextView text = new TextView(this);
		// The tag is what the delete handler later removes from squads; for a null candidate it is
		// the entry just appended.
		text.setTag(candidate == null ? squads.get(squads.size() - 1) : candidate);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setTextColor(getResources().getColor(R.color.color_ff3300));
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Object object = view.getTag();
				// A tag that is not a Squad is removed at once. The tagged view's parent is the
				// row's RelativeLayout, so the whole row goes.
				if (!(object instanceof Squad) || object == null) {
					squadListLayout.removeView((ViewGroup)view.getParent());
					squads.remove(view.getTag());
					refreshDeleteButtons();
					return;
				}
				Squad squad = (Squad)object;
				// A squad whose user list is null or empty has nobody signed up, so it is deleted
				// without asking; otherwise the dialog below asks for confirmation first.
				if (squad.squad_user_list == null || squad.squad_user_list.size() <= 0) {
					squadListLayout.removeView((ViewGroup)view.getParent());
					squads.remove(view.getTag());
					refreshDeleteButtons();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(EditSquadActivity.this);
				builder.setTitle("提示").setMessage("该分队已经有人报名,确定要删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						squadListLayout.removeView((ViewGroup)view.getParent());
						squads.remove(view.getTag());
						refreshDeleteButtons();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
		});
		// Fixed id 100 lets the name field sit to its left and lets refreshDeleteButtons find the
		// link in each row.
		text.setId(100);
		text.setText("删除");
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = DensityUtil.dip2px(this, 15);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		squadLayout.addView(text, layoutParams);
		
		
		EditText edit = new EditText(this);
		// Id 101 is how onRightButtonClick reads each row's name.
		edit.setId(101);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		edit.setTextColor(getResources().getColor(R.color.color_333333));
		edit.setGravity(Gravity.CENTER_VERTICAL);
		edit.setBackgroundColor(getResources().getColor(R.color.white));
		edit.setPadding(DensityUtil.dip2px(this, 10), 0, 0, 0);
		if (candidate != null) {
			edit.setText(candidate.squad_name);
		} else {
			edit.setHint("请在此编译分队名字");
		}
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		// The field fills the width left of the delete link, so text never runs under it.
		layoutParams.addRule(RelativeLayout.LEFT_OF, 100);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.rightMargin = DensityUtil.dip2px(this, 10);;
		squadLayout.addView(edit, layoutParams);
		
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		squadLayout.addView(view, layoutParams);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				DensityUtil.dip2px(this, 55));
		squadListLayout.addView(squadLayout, params);
		
		squadLayout.setBackgroundColor(getResources().getColor(R.color.white));
		refreshDeleteButtons();
	}
	
	
	/**
	 * With two or more rows every delete link is shown; with one or none all are hidden, so the
	 * last row can't be deleted. INVISIBLE keeps the link's space, so the name field keeps its
	 * width.
	 */
	private void refreshDeleteButtons() {
		int count  = squadListLayout.getChildCount();
		if (count > 1) {
			for (int i = 0; i < squadListLayout.getChildCount(); i++) {
				View child = squadListLayout.getChildAt(i);
				TextView text = (TextView)child.findViewById(100);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < squadListLayout.getChildCount(); i++) {
				View child = squadListLayout.getChildAt(i);
				TextView text = (TextView)child.findViewById(100);
				text.setVisibility(View.INVISIBLE);
			}
		}
	}
	

	@Override
	protected View createContentView() {
		setRightText("完成");
		setTitle("添加分队");
		// May be null; the rows below fill squads, so a null extra starts from an empty list.
		squads  = (ArrayList<Squad>)getIntent().getSerializableExtra("fendui");
		if (squads == null) {
			squads = new ArrayList<Squad>();
		}
		ScrollView scrollView = new ScrollView(this);
		
		squadContainer = new LinearLayout(this);
		squadContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(squadContainer);
		
		TextView text = new TextView(this);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setTextColor(getResources().getColor(R.color.color_0099ff));
		int padding = DensityUtil.dip2px(this, 10);
		text.setPadding(padding, padding, padding, padding);
		text.setText("分队比赛(球员报名时可自行选对)");
		squadContainer.addView(text);
		
		squadListLayout = new LinearLayout(this);
		squadListLayout.setOrientation(LinearLayout.VERTICAL);
		squadContainer.addView(squadListLayout, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Existing squads get one row each, in list order. With none, two blank rows are added,
		// each appending a blank Squad to squads.
		if (squads != null && squads.size() > 0) {
			for (int i = 0; i < squads.size(); i++) {
				addSquadRow(squads.get(i));
			}
		} else {
			addSquadRow(null);
			addSquadRow(null);
		}
		

		TextView addSquadText = new TextView(this);
		addSquadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addSquadText.setTextColor(getResources().getColor(R.color.color_0099ff));
		addSquadText.setText("+  点击添加分队");
		addSquadText.setGravity(Gravity.CENTER);
		addSquadText.setBackgroundResource(R.drawable.white_cecece);
		addSquadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap appends one blank row and one blank Squad.
				addSquadRow(null);
			}
		});
		squadContainer.addView(addSquadText, 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 55)));
		
		return scrollView;
	}

	
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		for (int i = 0; i < squadListLayout.getChildCount(); i++) {
			View child = squadListLayout.getChildAt(i);
			EditText edit = (EditText)child.findViewById(101);
			String squadName = edit.getText().toString();
			// Only non-empty text is copied. The i < squads.size() check skips any row that has no
			// matching entry.
			if (!StringUtils.isEmpty(squadName)) {
				if (i < squads.size()) {
					squads.get(i).squad_name = squadName;
				}
			}
		}
		
		// Walks backwards so removing an entry does not shift the indexes still to be checked;
		// squads with empty names are left out of the returned list.
		ArrayList<Squad> named = new ArrayList<Squad>(squads);
		for (int i = named.size() - 1; i >= 0; i--) {
			if (StringUtils.isEmpty(named.get(i).squad_name)) {
				named.remove(i);
			}
		}
		
		// Example: three rows with one named leaves one squad and goes on; three blank rows leave
		// zero and stop here.
		if (named.size() < 1) {
			ToastUtil.showMessage(getApplicationContext(), "至少添加一个分队");
			return;
		}
		
		KeyboardUtil.hideKeyboard(EditSquadActivity.this, contentView);
		Intent intent = new Intent();
		// The filtered copy is returned, not squads itself, under the same "fendui" key the screen
		// was opened with.
		intent.putExtra("fendui", named);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
