/*
 * Lists one user's game scores page by page. loadScores requests the page given by pageIndex;
 * pull-to-refresh resets it to 1, and load-more advances it. Each successful response adds to the
 * shared scores list that ScoreAdapter renders. The userid extra picks whose scores to show,
 * defaults to the signed-in user and decides the title. Tapping a row opens ScoreDetailActivity
 * for that game.
 */
package com.solrenor.brother.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.UserScoreResponse;
import com.solrenor.brother.model.GameScoreInfo;
import com.solrenor.brother.request.GetTeamUserGameScoreRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.ScoreDetailActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;

public class UserGameScoreActivity extends BaseTitleActivity implements RefreshListView.RefreshListener, RefreshListView.LoadMoreListener {

	RefreshListView listView; // 球员成绩列表
	ScoreAdapter adapter; // 球员成绩
	/**
	 * One-based page number sent as idx; page 1 means the list is rebuilt from scratch.
	 */
	private int pageIndex = 1;
	private int pageSize = 15; // 每页显示数量
	/**
	 * This is the backing list for ScoreAdapter; it changes only in loadScores' success callback,
	 * which is followed by notifyDataSetChanged.
	 */
	ArrayList<GameScoreInfo> scores = new ArrayList<GameScoreInfo>();
	private int userId;

	private void loadScores() {
		GetTeamUserGameScoreRequest request = new GetTeamUserGameScoreRequest();
		request.userid = userId;
		request.idx = pageIndex;
		request.size = pageSize;
		apiClient.requestAsync(request, UserScoreResponse.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String error) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// The refresh indicator is stopped here, in onComplete, rather than in onSuccess
				// or onFailure.
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Object object) {
				UserScoreResponse response = (UserScoreResponse) object;
				if (response.error_code > 0) {
					// Page 1 replaces the list; later pages append to it.
					if (pageIndex == 1) {
						scores.clear();
					}
					int count = response.vs == null ? 0 : response.vs.size();
					// The footer marks the end of the data. An empty first page shows the
					// no-scores message. A page shorter than pageSize, such as 7 of 15, is taken
					// as the last and blanks the footer text. A full page resets the footer so
					// more can load.
					if (pageIndex == 1 && count == 0) {
						listView.showFooterMessage("没有比赛成绩!");
					} else if (count < pageSize) {
						listView.showFooterMessage("");
					} else {
						listView.resetFooter();
					}
					// Guarded for null here, as are the size checks above.
					if (null != response.vs && response.vs.size() != 0) {
						for (GameScoreInfo info : response.vs) {
							scores.add(info);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
		});
	}

	class ScoreAdapter extends BaseAdapter {

		class ViewHolder {
			TextView courseNameView;
			TextView timeView;
			TextView scoreView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.personal_score_list_item_layout, null);
				holder.courseNameView = (TextView) convertView.findViewById(R.id.personal_score_list_item_coursename);
				holder.timeView = (TextView) convertView.findViewById(R.id.personal_score_list_item_time);
				holder.scoreView = (TextView) convertView.findViewById(R.id.personal_score_list_item_score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.courseNameView.setText(scores.get(position).name);
			holder.timeView.setText(scores.get(position).starttime);
			// Concatenated to a String so that setText shows the number instead of treating an int
			// as a resource id.
			holder.scoreView.setText(scores.get(position).grossnum + "");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserGameScoreActivity.this,ScoreDetailActivity.class);
					intent.putExtra("gameid",scores.get(position).gameid);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public int getCount() {
			return scores.size();
		}

		@Override
		public Object getItem(int position) {
			return scores.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}
	}

	@Override
	public void onLoadMore() {
		// Advances the page before loading, and the success callback then appends that page.
		pageIndex++;
		loadScores();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a userid extra, the signed-in user's uid is used, and the title then shows the
		// user's own scores.
		userId = getIntent().getIntExtra("userid", UserPrefs.getUid(getApplicationContext()));
		if(UserPrefs.getUid(this) == userId){
			setTitleText("我的成绩");
		}else{
			setTitleText("他的成绩");
		}
		loadScores();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadScores();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		View v = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
		listView = (RefreshListView) v.findViewById(R.id.refresh_listview_layout);
		listView.setonRefreshListener(this);
		listView.setonLoadMoreListener(this);
		adapter = new ScoreAdapter();
		listView.setAdapter(adapter);
		return v;

	}

}
