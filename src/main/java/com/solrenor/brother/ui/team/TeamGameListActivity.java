/*
 * Lists games either for one team or, when no positive team id is passed, the games from the
 * user's teams, and opens a game screen when a row is tapped. In team mode each resume fetches the
 * whole list through loadTeamInfo, which stores the result in teamInfo and lets
 * fillGamesFromTeamInfo flatten its grouped games into games. A teamInfo passed in the intent is
 * drawn at once, before that fetch returns. In user mode loadGames pages through the list;
 * pull-to-refresh resets page to 1 and load-more advances it. Both modes fill the shared games
 * list that GameListAdapter renders, and firstLoad limits the progress dialog to the first resume.
 */
package com.solrenor.brother.ui.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.request.GetUserTeamGameListRequest;
import com.solrenor.brother.request.GetGamesByTeamRequest;
import com.solrenor.brother.match.GameListResponse;
import com.solrenor.brother.match.GameListResult;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.CreateGameActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class TeamGameListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener , RefreshListView.RefreshListener , RefreshListView.LoadMoreListener {

	/**
	 * Set to true at the end of onCreate and cleared after the first onResume, so only the first
	 * load shows a blocking progress dialog.
	 */
	private boolean firstLoad = false;
	private RefreshListView listView;
	private GameListAdapter gameAdapter;
	/**
	 * Backing list for GameListAdapter; every loader mutates it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<GameBrief> games = new ArrayList<GameBrief>();
	
	/**
	 * Zero or negative selects user mode; a positive value selects team mode.
	 */
	private int teamId ;
	/**
	 * 1-based page index sent as request.idx; only user mode pages.
	 */
	public int page = 1;
	public int pageSize = 15;
	private String teamName;
	/**
	 * Grouped team data whose groups each carry a list of GameBrief; also read for
	 * user_admin_status to decide if the create-game row shows.
	 */
	private GameListResult teamInfo;
	
	private RelativeLayout createGameLayout;
	@Override
	protected View createContentView() {
		View contentView = this.getLayoutInflater().inflate( R.layout.team_game_list_layout, null);
		listView = (RefreshListView) contentView.findViewById(R.id.team_game_list_view);
		createGameLayout = (RelativeLayout) contentView.findViewById(R.id.team_game_list_head_create_game_layout);
		createGameLayout.setOnClickListener(this);
		gameAdapter = new GameListAdapter();
		listView.setAdapter(gameAdapter);
		listView.setOnItemClickListener(this);
		
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the caller already has team data, it is rendered immediately instead of waiting for
		// the network.
		teamInfo = (GameListResult) getIntent().getSerializableExtra("data");
		teamId = getIntent().getIntExtra("teamid", 0);
		teamName = getIntent().getStringExtra("teamname");
		if (teamInfo != null) {
			refreshGameList();
		}
		if (teamId > 0) {
			setTitle("球队的比赛");
		}
		else {
			setTitle("我的球队赛");
		}
		setRightVisible(false);
		// Set last, so the onResume that follows onCreate is the one that shows the dialog.
		firstLoad = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (teamId > 0) {
			// Team mode reloads the full list on every resume, for example after returning from
			// game creation.
			loadTeamInfo(firstLoad);
		}
		else {
			// Refresh and load-more listeners are attached only in user mode, because team mode
			// has no paging.
			listView.setonRefreshListener(this);
			listView.setonLoadMoreListener(this);
			// Each resume restarts from the first page, so a page 1 response clears what earlier
			// pages loaded.
			page = 1;
			loadGames(firstLoad);
		}
		firstLoad = false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.team_game_list_head_create_game_layout) {
			Intent intent = new Intent(this , CreateGameActivity.class);
			intent.putExtra("type", 1);
			// The team id is sent as a String extra, not an int.
			intent.putExtra("teamid", "" + teamId);
			intent.putExtra("teamname", teamName);
			startActivity(intent);
		}
	}
	
	/**
	 * The result lands in onSuccess, where page 1 replaces games and later pages append; the
	 * footer then tells the list whether more pages may exist.
	 */
	private void loadGames(boolean processbar) {
		GetUserTeamGameListRequest request = new GetUserTeamGameListRequest();
		request.idx = page;
		request.size = pageSize;
		apiClient.requestAsync(request, GameListResponse.class, new ApiCallback() {

			@Override
			public void onComplete() {
				// Runs after both success and failure, so the pull-to-refresh header and the
				// dialog are always dismissed.
				listView.onRefreshComplete();
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				// An empty footer message ends load-more, so a failed page is not retried by
				// scrolling.
				listView.showFooterMessage("");
			}

			@Override
			public void onStart() {
				if (processbar) {
					ProgressHelper.showDialog(TeamGameListActivity.this);	
				}
				
			}

			@Override
			public void onSuccess(int status, Object data) {
				GameListResponse response = (GameListResponse) data;
				// A positive error_code is treated as success; anything else shows error_descr.
				if (response.error_code > 0) {
					if (page == 1) {
						games.clear();
					}
					ArrayList<GameBrief> newlist = new ArrayList<GameBrief>();
					if (response.games != null && response.games.size() > 0) {
						for (int i = 0 ; i < response.games.size() ; i++) {
							// The response groups games; the groups' lists are concatenated in
							// order.
							newlist.addAll(response.games.get(i).list);
						}
					}
					games.addAll(newlist);
					if (games.size() == 0) {
						listView.showFooterMessage("暂无球队比赛");
					}
					else {
						// 不满一页说明没有更多数据
						if (newlist.size() < pageSize) {
							listView.showFooterMessage("");
						}
						else {
							listView.resetFooter();
						}
					}
					gameAdapter.notifyDataSetChanged();
				}
				else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
					listView.showFooterMessage("");
				}
			}
			
		});
	}
	
	/**
	 * The response replaces teamInfo as a whole, so the list is rebuilt rather than appended.
	 */
	private void loadTeamInfo(boolean processbar) {
		GetGamesByTeamRequest request = new GetGamesByTeamRequest();
		request.teamid = teamId;
		apiClient.requestAsync(request, GameListResult.class, new ApiCallback() {

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onStart() {
				if (processbar) {
					ProgressHelper.showDialog(TeamGameListActivity.this);	
				}
				
			}

			@Override
			public void onSuccess(int status, Object data) {
				GameListResult result = (GameListResult) data;
				if (result.error_code > 0) {
					teamInfo = result;
					refreshGameList();
					
				}
				else {
					ToastUtil.showMessage(getApplicationContext(), result.error_descr);
				}
			}
			
		});
	}
	
	/**
	 * The create-game row is shown only when user_admin_status is 1. games is cleared first, so
	 * the result holds exactly the flattened groups of teamInfo.
	 */
	private void fillGamesFromTeamInfo() {
		if (teamInfo.user_admin_status == 1) {
			createGameLayout.setVisibility(View.VISIBLE);
		}
		else {
			createGameLayout.setVisibility(View.GONE);
		}
		games.clear();
		if (teamInfo != null && teamInfo.games != null && teamInfo.games.size() > 0) {
			for (int i = 0 ; i < teamInfo.games.size() ; i++) {
				games.addAll(teamInfo.games.get(i).list);
			}
		}
	}
	
	private void refreshGameList() {
		fillGamesFromTeamInfo();
		gameAdapter.notifyDataSetChanged();
		// Only the empty case sets the footer; with games present the footer is left unchanged.
		if (games.size() == 0) {
			listView.showFooterMessage("暂无球队比赛");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id comes from getItemId, which returns the adapter position, so it indexes games
		// directly.
		GameBrief game = games.get((int) id);
		// States 0 and 1 both open ApplyGameActivity; every other state opens GameGroupActivity.
		if (game.gamestate == 0) { // 报名中
			Intent intent = new Intent(this , ApplyGameActivity.class);
			intent.putExtra("gameid", game.gameid);
			startActivity(intent);
		}
		else if (game.gamestate == 1) { // 分组中
			Intent intent = new Intent(this , ApplyGameActivity.class);
			intent.putExtra("gameid", game.gameid);
			startActivity(intent);
		}
		else { // 其他状态进入分组信息页面
			Intent intent = new Intent(this , GameGroupActivity.class);
			intent.putExtra("gameid", game.gameid);
			startActivity(intent);
		}
	}
	
	class GameListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycles convertView and its GameViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			View view = null;
			GameViewHolder holder = null;
			if (convertView == null) {
				holder = new GameViewHolder();
				view = getLayoutInflater().inflate( R.layout.team_game_list_item_layout, null);
				holder.monthText = (TextView) view.findViewById(R.id.team_game_list_item_right_date_month);
				holder.dayText = (TextView) view.findViewById(R.id.team_game_list_item_right_date_day);
				holder.statusText = (TextView) view.findViewById(R.id.team_game_list_item_status);
				holder.nameText = (TextView) view.findViewById(R.id.team_game_list_item_name);
				holder.courseText = (TextView) view.findViewById(R.id.team_game_list_item_course);
				holder.timeText = (TextView) view.findViewById(R.id.team_game_list_item_time);
				holder.sponsorText = (TextView) view.findViewById(R.id.team_game_list_item_sponsor);
				holder.registrationNumText = (TextView) view.findViewById(R.id.team_game_list_item_registration_num);
				
				view.setTag(holder);
			}
			else {
				view = convertView;
				holder = (GameViewHolder) view.getTag();
			}
			
			GameBrief game = games.get(position);
			// pre_starttime goes to new Date as epoch milliseconds. A comma in the formatted text
			// splits it into a month part and a day part; otherwise the whole text goes to dayText
			// and the month view is hidden.
			String strDate = DateTimeUtils.formatDisplayTime(1, DateTimeUtils.formatDateTime(new Date(game.pre_starttime)));
			if (strDate.contains(",")) {
				String month, day;
				String[] splits = strDate.split(",");
				month = splits[0];
				day = splits[1];
				holder.monthText.setVisibility(View.VISIBLE);
				holder.monthText.setText(getString(R.string.gameyueqiu_month, month));
				holder.dayText.setText(day);
			}
			else {
				holder.monthText.setVisibility(View.GONE);
				holder.dayText.setText(strDate);
			}
			String state = "";
			// Grey is the default color, kept for state 4 and any unknown state, which is labelled
			// as cancelled.
			int color = R.color.color_999999;
			if (game.gamestate == 0) {
				state = "报名中";
				color = R.color.color_ff3300;
			}
			else if (game.gamestate == 1) {
				state = "分组中";
				color = R.color.color_333333;
			}
			else if (game.gamestate == 2) {
				state = "等待开赛";
				color = R.color.color_333333;
			}
			else if (game.gamestate == 3) {
				state = "进行中";
				color = R.color.color_009900;
			}
			else if (game.gamestate == 4) {
				state = "已结束";
			}
			else  {
				state = "已取消";
			}
			holder.statusText.setText(state);
			holder.statusText.setTextColor(getResources().getColor(color));
			holder.nameText.setText(game.name);
			holder.courseText.setText("打球球场：" + game.course_name);
			String strStartTime = DateTimeUtils.formatDateTime(new Date(game.pre_starttime));
			strStartTime = DateTimeUtils.formatDisplayTime(0, strStartTime);
			holder.timeText.setText("开球时间：" + strStartTime);
			holder.sponsorText.setText("发起者：" + game.team_name);
			holder.registrationNumText.setText("报名人数：" + game.applyer_num + "人");
			
			return view;
		}
	
		class GameViewHolder {
			TextView monthText;
			TextView dayText;
			TextView statusText;
			TextView nameText;
			TextView courseText;
			TextView timeText;
			TextView sponsorText;
			TextView registrationNumText;
		}

	}
	
	@Override
	public void onRefresh() {
		// Setting page to 1 makes loadGames clear games before adding the new first page.
		page = 1;
		loadGames(false);
	}

	@Override
	public void onLoadMore() {
		// page is not rolled back when the request fails, so a later load-more asks for the page
		// after the failed one.
		page++;
		loadGames(false);
	}
}
