/*
 * Shows the current user's teams in a RefreshListView below a header of action buttons, and opens
 * a team's detail screen when a row is tapped. loadTeams fetches the list on create, and again
 * when CreateTeamActivity returns RESULT_OK for request code 0x100. Each load refills the shared
 * teams list that TeamListAdapter draws from. Each header button logs an Analytics event, then
 * opens team creation, team search, game creation or the team game list.
 */
package com.solrenor.brother.ui.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.request.GetMyTeamListRequest;
import com.solrenor.brother.match.TeamListResponse;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyTeamActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
	private RefreshListView teamListView;
	/**
	 * Backing list shared with teamAdapter. It is cleared and refilled in place so the adapter
	 * keeps referring to the same list.
	 */
	private List<TeamInfo> teams = new ArrayList<TeamInfo>();
	private TeamListAdapter teamAdapter;
	private LinearLayout headerLayout;

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		setTitle("球队管理");
		View view = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
		teamListView = (RefreshListView) view.findViewById(R.id.refresh_listview_layout);
		teamListView.setOnItemClickListener(this);

		headerLayout = new LinearLayout(this);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		// The header is added as not selectable, so taps on the button area are not delivered to
		// onItemClick as team rows.
		teamListView.addHeaderView(headerLayout, null, false);

		teamAdapter = new TeamListAdapter(this, teams);
		teamListView.setAdapter(teamAdapter);

		addHeaderButtons();
		return view;
	}

	@SuppressLint("InflateParams")
	private void addHeaderButtons() {
		View view = getLayoutInflater().inflate(R.layout.my_team_head_layout, null);

		View btnCreateTeam = view.findViewById(R.id.create_team_btn);
		View btnSearchTeam = view.findViewById(R.id.apply_team_btn);
		View btnCreateTeamGame = view.findViewById(R.id.create_team_game_btn);
		View btnCreateTeamToTeamGame = view.findViewById(R.id.create_team_to_team_game_btn);
		View btnMyTeamGame = view.findViewById(R.id.team_game_list_btn);

		// The button panel goes first and the caption below it, both inside headerLayout above the
		// team rows. The caption gets 10dp padding on top and sides and 5dp at the bottom.
		headerLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView myTeamTitle = new TextView(this);
		myTeamTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		myTeamTitle.setTextColor(getResources().getColor(R.color.color_666666));
		int padding = DensityUtil.dip2px(this, 10);
		myTeamTitle.setPadding(padding, padding, padding, DensityUtil.dip2px(this, 5));
		myTeamTitle.setText("我的球队");
		headerLayout.addView(myTeamTitle);

		btnCreateTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent(MyTeamActivity.this, "我的_球队管理_创建球队");
				Intent createTeamIntent = new Intent(MyTeamActivity.this, CreateTeamActivity.class);
				// Started for a result with request code 0x100, so a successful creation triggers
				// loadTeams in onActivityResult.
				startActivityForResult(createTeamIntent, 0x100);
			}
		});
		btnSearchTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent(MyTeamActivity.this, "我的_球队管理_搜索球队");
				Intent searchTeamIntent = new Intent(MyTeamActivity.this, SearchTeamActivity.class);
				startActivity(searchTeamIntent);
			}
		});
		btnCreateTeamGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.trackEvent(MyTeamActivity.this, "我的_球队管理_创建队内赛");
				Intent createTeamGameIntent = new Intent(MyTeamActivity.this, CreateGameActivity.class);
				// Both game buttons open CreateGameActivity; only the "type" extra differs, 1 here
				// and 4 for the team-to-team button.
				createTeamGameIntent.putExtra("type", 1);
				startActivity(createTeamGameIntent);
			}
		});

		// 创建队际赛
		btnCreateTeamToTeamGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent(MyTeamActivity.this, "我的_球队管理_创建队际赛");
				Intent createTeamToTeamIntent = new Intent(MyTeamActivity.this, CreateGameActivity.class);
				createTeamToTeamIntent.putExtra("type", 4);
				startActivity(createTeamToTeamIntent);
			}
		});

		// 我的球队赛
		btnMyTeamGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.trackEvent(MyTeamActivity.this, "我的_球队管理_我的球队赛");
				Intent myTeamGameIntent = new Intent(MyTeamActivity.this, TeamGameListActivity.class);
				startActivity(myTeamGameIntent);
			}
		});
	}

	private void loadTeams() {
		GetMyTeamListRequest getTeamReq = new GetMyTeamListRequest();
		apiClient.requestAsync(getTeamReq, TeamListResponse.class, new ApiCallback() {
			@Override
			public void onSuccess(int status, Object response) {
				TeamListResponse res = (TeamListResponse) response;
				// A positive error_code counts as success; any other value shows error_descr
				// instead.
				if (res.error_code > 0) {
					// An empty list only shows the footer message, and teams already on screen are
					// left as they were.
					if (res.team_list.size() == 0) {
						teamListView.showFooterMessage("您还没有加入任何球队");
					} else {
						teams.clear();
						teams.addAll(res.team_list);
						teamAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showMessage(getApplicationContext(), res.error_descr);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (RESULT_OK == resultCode && requestCode == 0x100) {
			loadTeams();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadTeams();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, TeamDetailActivity.class);
		// The row id, not the position, indexes teams, so this relies on TeamListAdapter's item
		// ids matching indexes in teams.
		intent.putExtra("teamid", teams.get((int) id).teamid);
		startActivity(intent);
	}
}
