/*
 * Shows a side-by-side comparison of golf statistics for two players, using a RecordAnalysis and
 * two Friend objects passed as intent extras. createContentView inflates the layout and keeps the
 * header and content views, and populateRecords later fills them, so those references must be set
 * before it runs. populateRecords builds one row per entry of itemTitles. Each row reads the field
 * of the same name from the first and second GameScoreStats in analysis.vs by reflection, shows
 * both values as text and sizes a bar to the left player's share of the two numbers. Section
 * headings are inserted between groups of rows, and the two string arrays must stay parallel.
 */
package com.solrenor.brother.ui.jianghu;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.match.GameScoreStats;
import com.solrenor.brother.match.RecordAnalysis;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.ui.BaseTitleActivity;

public class RecordAnalysisShowActivity extends BaseTitleActivity {

	ImageView meCover;
	TextView meName;
	ImageView friendCover;
	TextView friendName;
	LinearLayout contentLayout;

	private Friend leftFriend;
	private Friend rightFriend;
	/**
	 * vs holds the left player's stats at index 0 and, when there is a second player, the right
	 * player's at index 1.
	 */
	RecordAnalysis analysis;

	// 汇总统计
	String[] itemTitles = { "总场次", "平均每场总杆数", "On果岭率", "平均每场罚球数", "平均推杆数",
			"标准杆3杆", "标准杆4杆", "标准杆5杆", "老鹰", "博蒂", "标准杆", "柏忌", "双柏忌+",
			"命中球道", "偏左", "偏右", "果岭旁切球成功率", "沙坑救球率" };
	// Public field names of GameScoreStats, read by reflection
	String[] itemFieldNames = { "gameidnum", "averaging_gross", "On_num",
			"penalty", "push", "par3", "par4", "par5", "gross_eagle",
			"gross_birdle", "gross_par", "gross_bogey", "gross_double_bogey",
			"middle", "left", "right", "tangent_sphere", "rescue_ball" };

	/**
	 * Title comes from the "title" extra; the view fields set here are used later by
	 * populateRecords.
	 */
	@Override
	protected View createContentView() {
		setTitleText(getIntent().getStringExtra("title"));
		View layout = getLayoutInflater().inflate(
				R.layout.record_analysis_show_ayout, null);
		meCover = (ImageView) layout
				.findViewById(R.id.record_analysis_show_user_me_cover);
		meName = (TextView) layout
				.findViewById(R.id.record_analysis_show_user_me_name);
		friendCover = (ImageView) layout
				.findViewById(R.id.record_analysis_show_user_friend_cover);
		friendName = (TextView) layout
				.findViewById(R.id.record_analysis_show_user_friend_name);
		contentLayout = (LinearLayout) layout
				.findViewById(R.id.record_analysis_show_show_content_layout);
		return layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// leftFriend is dereferenced unconditionally in populateRecords, so the "leftfriend" extra
		// must be present; "rightfriend" may be absent.
		analysis = (RecordAnalysis) getIntent().getSerializableExtra("data");
		leftFriend = (Friend) getIntent().getSerializableExtra("leftfriend");
		rightFriend = (Friend) getIntent().getSerializableExtra("rightfriend");
		populateRecords();
	}

	private void populateRecords() {
		ImageLoader.load(meCover, leftFriend.cover,
				R.drawable.defuserlogo);
		meName.setText(leftFriend.nickname);
		// With no second player, the right header keeps whatever the layout defines.
		if (rightFriend != null) {
			ImageLoader.load(friendCover,
					rightFriend.cover, R.drawable.defuserlogo);
			friendName.setText(rightFriend.nickname);
		}

		// Bar width is the screen width less the pixel size dip2px gives for 100dp, taken twice;
		// e.g. 1080 - 300 * 2 = 480 at a 3x density.
		int itemViewWidth = this.screenWidth - DensityUtil.dip2px(this, 100)
				* 2;
		for (int i = 0; i < itemTitles.length; ++i) {
			View itemView = this.getLayoutInflater().inflate(
					R.layout.record_analysis_list_item_layout, null);
			LinearLayout midLayout = (LinearLayout) itemView
					.findViewById(R.id.record_analysis_list_item_mid_layout);
			TextView meValueView = (TextView) itemView
					.findViewById(R.id.record_analysis_list_item_left);
			TextView friendValueView = (TextView) itemView
					.findViewById(R.id.record_analysis_list_item_right);
			TextView titleView = (TextView) itemView
					.findViewById(R.id.record_analysis_list_item_mid_title);
			RelativeLayout bgView = (RelativeLayout) itemView
					.findViewById(R.id.record_analysis_list_item_mid_bg);
			View progressView = itemView
					.findViewById(R.id.record_analysis_list_item_mid_progress);

			// A greyed text and background mark the right column as empty when there is no second
			// player.
			if (rightFriend == null) {
				friendValueView.setTextColor(getResources().getColor(
						R.color.color_999999));
				bgView.setBackgroundColor(getResources().getColor(
						R.color.color_cccccc));
			} else {
				friendValueView.setTextColor(getResources().getColor(
						R.color.color_333333));
				bgView.setBackgroundColor(getResources().getColor(
						R.color.color_ff3300));
			}

			// Both start at 0, so a missing field, a null value or a non-numeric string counts as
			// zero when the bar is sized, and its text view is left unchanged.
			float meValue = 0;
			float friendValue = 0;
			GameScoreStats meScoreStats = analysis.vs.get(0);
			try {
				// getField only finds public fields; toString on a null value throws and is
				// swallowed by the catch. A "%" is stripped before parsing, so "45%" becomes 45.
				String fieldNameString = GameScoreStats.class.getField(
						itemFieldNames[i]).get(meScoreStats).toString();
				meValueView.setText(fieldNameString);
				String tmpString = fieldNameString;
				if (fieldNameString.contains("%")) {
					tmpString = tmpString.replaceAll("%", "");
				}
				meValue = Float.valueOf(tmpString);
			} catch (Exception e) {

			}
			// The right value is read only when vs has a second entry; otherwise friendValue stays
			// 0.
			if (analysis.vs.size() > 1) {
				GameScoreStats friendScoreStats = analysis.vs.get(1);
				try {
					String fieldNameString = GameScoreStats.class.getField(
							itemFieldNames[i]).get(friendScoreStats).toString();
					friendValueView.setText(fieldNameString);
					String tmpString = fieldNameString;
					if (fieldNameString.contains("%")) {
						tmpString = tmpString.replaceAll("%", "");
					}
					friendValue = Float.valueOf(tmpString);
				} catch (Exception e) {
				}
			}
			titleView.setText(itemTitles[i]);
			midLayout.getLayoutParams().width = itemViewWidth;
			int progressViewWidth = itemViewWidth / 2;
			// Equal values, including both zero, give a half-width bar, which also avoids the 0/0
			// division. For example, with meValue 3 and friendValue 1 the ratio is 0.75, giving
			// 360 of 480 px.
			if (meValue != friendValue) {
				float ratio = meValue / (meValue + friendValue);
				progressViewWidth = (int) (itemViewWidth * ratio);
			}
			progressView.getLayoutParams().width = progressViewWidth;

			// Headings go after rows 4, 7, 12 and 15, so each one introduces the following group:
			// par 3/4/5 (5–7), eagle to double bogey (8–12), fairway hits and misses (13–15), and
			// the rest (16–17).
			contentLayout.addView(itemView);
			// 各项分类标题
			if (i == 4 || i == 7 || i == 12 || i == 15) {
				TextView tipView = new TextView(this);
				String titleText = "";
				if (i == 4) {
					titleText = "标准杆(个/场)";
				} else if (i == 7) {
					titleText = "杆数(个/场)";
				} else if (i == 12) {
					titleText = "球道";
				} else if (i == 15) {
					titleText = "其他";
				}
				tipView.setText(titleText);
				tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tipView.setTextColor(getResources().getColor(
						R.color.color_666666));
				tipView.setBackgroundColor(getResources().getColor(
						R.color.color_cccccc));
				tipView.setGravity(Gravity.CENTER_HORIZONTAL);
				tipView.setPadding(0, DensityUtil.dip2px(this, 5), 0,
						DensityUtil.dip2px(this, 5));
				contentLayout.addView(tipView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}
}
