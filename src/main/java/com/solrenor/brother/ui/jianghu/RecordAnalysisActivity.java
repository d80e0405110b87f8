/*
 * Builds a record analysis request comparing a left user, initially the signed-in user, with an
 * optional friend. The users, the course, a same-game flag and either a game count or a day range
 * are kept in fields; they are set through child activities or a popup list, and refreshViews
 * redraws the screen after each change. startAnalysis turns these fields into a
 * GameAnalysisRequest. On success it opens RecordAnalysisShowActivity with the result, both users
 * and a title taken from the active option.
 */
package com.solrenor.brother.ui.jianghu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.RecordAnalysis;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.GameAnalysisRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.game.CourseListActivity;
import com.solrenor.brother.ui.game.SelectCourseActivity;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.ListPopupWindow.Item;
import com.solrenor.brother.util2.ListPopupWindow.OnItemSelectedListener;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class RecordAnalysisActivity extends BaseTitleActivity {
	private Friend meUser, friendUser;

	/**
	 * Position i in each array is the value stored in gameCountIndex or timeRangeIndex, and
	 * startAnalysis maps positions 0 to 3 to numbers, so the order of entries must match those
	 * branches.
	 */
	private String[] gameCountOptions = new String[] { "最近10场", "最近20场", "最近30场", "最近60场"};
	private String[] dayOptions = new String[] { "最近10天", "最近20天", "最近30天", "最近60天"};
	
	private boolean sameGameOnly = false;
	/**
	 * After any picker choice one of the two is -1, meaning unused; the starting state selects the
	 * first game-count option and no day range.
	 */
	private int gameCountIndex = 0, timeRangeIndex = -1;
	/**
	 * Both stay null until a course is picked; the course label shows a name only when both are
	 * non-empty.
	 */
	private String courseId, courseName;
	ImageView meCoverView;
	TextView meNameText;
	ImageView friendCoverView;
	TextView friendNameText;
	CheckBox fullScoreCheckBox;
	RelativeLayout courseBtn;
	TextView courseText;
	RelativeLayout gameCountBtn;
	TextView gameCountText;
	RelativeLayout timeRangeBtn;
	TextView timeRangeText;
	TextView startBtn;
	
	@SuppressLint("InflateParams") @Override
	protected View createContentView() {
		meUser = UserPrefs.getUserInfo(this).toUserInfo();
		// May be null; the friend slot then shows an add button and the same-game checkbox is
		// hidden.
		friendUser = (Friend) getIntent().getSerializableExtra("pkuserbean");
		setTitle("战绩分析");
		setRightVisible(false);
		View content = getLayoutInflater().inflate(R.layout.record_analysis_layout, null);
		
		meCoverView = (ImageView) content.findViewById(R.id.record_analysis_user_me_cover);
		meNameText = (TextView) content.findViewById(R.id.record_analysis_user_me_name);
		friendCoverView = (ImageView) content.findViewById(R.id.record_analysis_user_friend_cover);
		friendNameText = (TextView) content.findViewById(R.id.record_analysis_user_friend_name);
		fullScoreCheckBox = (CheckBox) content.findViewById(R.id.record_analysis_full_score_checkbox);
		courseBtn = (RelativeLayout) content.findViewById(R.id.record_analysis_field_course_btn);
		courseText = (TextView) content.findViewById(R.id.record_analysis_field_course_text);
		gameCountBtn = (RelativeLayout) content.findViewById(R.id.record_analysis_field_num_btn);
		gameCountText = (TextView) content.findViewById(R.id.record_analysis_field_num_text);
		timeRangeBtn = (RelativeLayout) content.findViewById(R.id.record_analysis_field_time_btn);
		timeRangeText = (TextView) content.findViewById(R.id.record_analysis_field_time_text);
		startBtn = (TextView) content.findViewById(R.id.record_analysis_start_btn);
		
		meCoverView.setOnClickListener(this);
		friendCoverView.setOnClickListener(this);
		// This runs before the listener is attached, so sameGameOnly stays false here;
		// refreshViews later sets the box from sameGameOnly.
		fullScoreCheckBox.setChecked(true);
		fullScoreCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sameGameOnly = isChecked;
			}
		});
		courseBtn.setOnClickListener(this);
		gameCountBtn.setOnClickListener(this);
		timeRangeBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		return content;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// refreshViews reads the view fields and meUser, so it must run only after they have been
		// assigned.
		refreshViews();
	}
	
	private void showOptionPicker(final String[] options, final int type) {
		ArrayList<Item> dataList = new ArrayList<Item>();
		// The type, not the options argument, selects which array fills the list: 0 for game
		// counts, any other value for days.
		String[] values = type == 0 ? gameCountOptions : dayOptions;
		for ( int i = 0 ; i < values.length; i++ ) {
			Item item = new Item(i+1, values[i]);
			dataList.add(item);
		}
		ListPopupWindow listPopupWindow = new ListPopupWindow(this, dataList, Gravity.CENTER);
		listPopupWindow.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(View view, int position, int id) {
				if (type == 0) {
					gameCountIndex = position;
					timeRangeIndex = -1;
				} else if (type == 1) {
					gameCountIndex = -1;
					timeRangeIndex = position;
				}
				refreshViews();
			}
		});
		listPopupWindow.show();
	}
	
	private void startAnalysis() {
		GameAnalysisRequest request = new GameAnalysisRequest();
		if (friendUser != null)
			request.users = meUser.syncIds() + "," + friendUser.syncIds();
		else 
			request.users = "" +meUser.syncIds();
		request.is_same_game = sameGameOnly ? 1 : 0;
		request.courseid = courseId;
		// With one index always -1, at most one of gamecount and time is assigned; the other keeps
		// whatever default the request object has.
		if (gameCountIndex == 0) {
			request.gamecount = 10;
		} else if (gameCountIndex == 1) {
			request.gamecount = 20;
		} else if (gameCountIndex == 2) {
			request.gamecount = 30;
		} else if (gameCountIndex == 3) {
			request.gamecount = 60;
		}
		
		if (timeRangeIndex == 0) {
			// Times are in seconds: 240 * 60 * 60 = 864,000, the same as ten days, and 60 days
			// gives 5,184,000.
			request.time = 240 * 60 * 60;
		} else if (timeRangeIndex == 1) {
			request.time = 20 * 24 * 60 * 60;
		} else if (timeRangeIndex == 2) {
			request.time = 30 * 24 * 60 * 60;
		} else if (timeRangeIndex == 3) {
			request.time = 60 * 24 * 60 * 60;
		}
		apiClient.requestAsync(request, RecordAnalysis.class, new ApiCallback() {
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}
			@Override
			public void onStart() {
				ProgressHelper.showDialog(RecordAnalysisActivity.this);
			}
			@Override
			public void onSuccess(int errorCode, Object data) {
				RecordAnalysis resp = (RecordAnalysis) data;
				if (resp.error_code > 0) {
					Intent intent = new Intent(RecordAnalysisActivity.this, RecordAnalysisShowActivity.class);
					intent.putExtra("data", resp);
					intent.putExtra("leftfriend", meUser);
					if (friendUser != null)
						intent.putExtra("rightfriend", friendUser);
					// The title falls back to the first game-count label, and then takes whichever
					// index is set.
					String defaultTitle = gameCountOptions[0];
					if (gameCountIndex >= 0)
						defaultTitle = gameCountOptions[gameCountIndex];
					if (timeRangeIndex >= 0)
						defaultTitle = dayOptions[timeRangeIndex];
					intent.putExtra("title", defaultTitle);
					startActivity(intent);
				} else {
					ToastUtil.showMessage(RecordAnalysisActivity.this, resp.error_descr);
				}
			}
		});
	}
	
	private void refreshViews() {
		ImageLoader.load(meCoverView, meUser.cover, R.drawable.defuserlogo); 
		meNameText.setText(meUser.nickname);
		if (friendUser != null) {
			ImageLoader.load(friendCoverView, friendUser.cover, R.drawable.defuserlogo); 
			friendNameText.setText(friendUser.nickname);
			fullScoreCheckBox.setVisibility(View.VISIBLE);
		} else {
			friendCoverView.setImageResource(R.drawable.post_add_btn);
			friendNameText.setText("添加球友");
			fullScoreCheckBox.setVisibility(View.GONE);
		}
		
		fullScoreCheckBox.setChecked(sameGameOnly);
		// Shown as "无" unless both the id and the name are present.
		if (StringUtils.isEmpty(courseId) || StringUtils.isEmpty(courseName)) {
			courseText.setText("无");
		} else {
			courseText.setText(courseName);
		}
		
		if (gameCountIndex >= 0)
			gameCountText.setText(gameCountOptions[gameCountIndex]);
		else
			gameCountText.setText("");
		if (timeRangeIndex >= 0)
			timeRangeText.setText(dayOptions[timeRangeIndex]);
		else
			timeRangeText.setText("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 99, 100 and 101 match the ones started in onClick; a result with no data
		// intent is ignored.
		if(resultCode == Activity.RESULT_OK && requestCode == 99) { // 选择本人
			if (data != null) {
				meUser = (Friend) data.getSerializableExtra("result");
				refreshViews();
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 100) { // 选择球友
			if (data != null) {
				friendUser = (Friend) data.getSerializableExtra("result");
				refreshViews();
			}
		} else if(resultCode == Activity.RESULT_OK && requestCode == 101) { // 选择场地
			if (data != null) {
				KeyValue bean = (KeyValue) data.getSerializableExtra("getselectitem");
				// The key becomes courseId, which is sent in the request; the value is used only
				// for display.
				courseId = bean.key;
				courseName = bean.value;
				refreshViews();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both covers open the same friend list with "from" set to "oneFriend"; only the request
		// code decides which user is replaced.
		case R.id.record_analysis_user_me_cover:
			Intent meIntent = new Intent(RecordAnalysisActivity.this, SelectFriendListActivity.class);
			meIntent.putExtra("from", "oneFriend");
			startActivityForResult(meIntent, 99); 
			break;
		case R.id.record_analysis_user_friend_cover:
			Intent fIntent = new Intent(RecordAnalysisActivity.this, SelectFriendListActivity.class);
			fIntent.putExtra("from", "oneFriend");
			startActivityForResult(fIntent, 100); 
			break;
		case R.id.record_analysis_field_course_btn:
			Intent intent = new Intent(RecordAnalysisActivity.this, CourseListActivity.class);
			intent.putExtra(SelectCourseActivity.EXTRA_FROM, "analysis");
			// The course list is limited to courses played by the left user, or by that user and the
			// friend if the friend has a positive sync id; the title changes to match.
			String userIdsStr = meUser.syncIds() + "";
			if (friendUser != null && friendUser.syncIds() > 0)
				userIdsStr += ("," + friendUser.syncIds());
			intent.putExtra("users", userIdsStr);
			String ts;
			// A comma means two users were listed, so the title switches to courses played in
			// common.
			if (userIdsStr.indexOf(",") == -1) {
				ts = "已打过的球场";
			}else {
				ts = "共同打过的球场";
			}
			intent.putExtra("title", ts);
			startActivityForResult(intent, 101);
			break;
		case R.id.record_analysis_field_num_btn:
			showOptionPicker(gameCountOptions, 0);
			break;
		case R.id.record_analysis_field_time_btn:
			// Type 1 opens the day-range options.
			showOptionPicker(gameCountOptions, 1);
			break;
		case R.id.record_analysis_start_btn:
			startAnalysis();
			break;
		}
	}
}
