/*
 * Shows a ranked list of the user and friends that can be switched between a monthly ranking and a
 * handicap ranking through a popup menu on the title bar's right image. createContentView creates
 * the shared rankList and its adapter, which loadMonthlyRank in onCreate then uses. Each load
 * clears the list, issues an asynchronous request with a progress dialog shown from onStart to
 * onComplete, and on success replaces rankList with the response's top_list. isMonthMode is shared
 * state: the adapter uses it to choose which field to show as the score and whether tapping a row
 * opens the game's detail.
 */
package com.solrenor.brother.ui.jianghu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.RankResponse2;
import com.solrenor.brother.model.RankEntry;
import com.solrenor.brother.request.FriendsHandicapRankRequest;
import com.solrenor.brother.request.FriendsMonthlyRankRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.game.ScoreDetailActivity;
import com.solrenor.brother.util2.MenuPopupWindow;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条.
 */
public class TopLineActivity extends BaseTitleActivity {

	/**
	 * Backing data for RankAdapter; it is cleared and refilled, never reassigned, so the adapter
	 * always reads the same list.
	 */
	private List<RankEntry> rankList;
	private RankAdapter rankAdapter;

	/**
	 * Starts true to match the monthly load in onCreate and the monthly title set in
	 * createContentView.
	 */
	private boolean isMonthMode = true;

	private RefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMonthlyRank();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View createContentView() {
		setTitleText(R.string.topline_month);
		setRightImageResource(R.drawable.dress_btn);
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.topline, null);
		listView = (RefreshListView) contentView
				.findViewById(R.id.toplinelistview);
		rankList = new ArrayList<RankEntry>();
		rankAdapter = new RankAdapter();
		listView.setAdapter(rankAdapter);
		return contentView;
	}

	/**
	 * Cached child views of one row, stored in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView rankView;
		ImageView avatarView;
		TextView nameView;
		TextView scoreView;
	}

	class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rankList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return rankList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Every field and listener is set again on each call, because a recycled row still carries
		 * the values from the position it showed before.
		 */
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			View contentView;
			if (arg1 == null) {
				holder = new ViewHolder();
				contentView = getLayoutInflater().inflate(R.layout.topline_item,
						null);

				holder.nameView = (TextView) contentView
						.findViewById(R.id.rankusername);
				holder.avatarView = (ImageView) contentView
						.findViewById(R.id.userlogo);
				holder.rankView = (TextView) contentView.findViewById(R.id.rank);
				holder.scoreView = (TextView) contentView
						.findViewById(R.id.rankscore);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
				contentView = arg1;
			}

			final RankEntry entry = rankList.get(arg0);

			ImageLoader.load(holder.avatarView, entry.picurl,
					R.drawable.defuserlogo);

			holder.nameView.setText(entry.username);
			// The score column shows entry.rank in monthly mode and entry.handicap otherwise.
			holder.scoreView.setText(String.valueOf(isMonthMode ? entry.rank
					: entry.handicap));
			// The displayed position is the 1-based list index, taken from the order of top_list
			// rather than from any field of the entry.
			holder.rankView.setText(String.valueOf(arg0 + 1));

			// The first three positions get their own colours; the else branch restores the
			// default so a recycled top-three row does not keep its colour.
			if (arg0 == 0) {
				holder.rankView.setTextColor(Color.parseColor("#ffcc00"));
			} else if (arg0 == 1) {
				holder.rankView.setTextColor(Color.parseColor("#cccccc"));
			} else if (arg0 == 2) {
				holder.rankView.setTextColor(Color.parseColor("#ffcc99"));
			} else {
				holder.rankView.setTextColor(getResources().getColor(
						R.color.color_666666));
			}

			// Tapping the avatar opens the entry's profile, keyed by "uid".
			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent ins = new Intent(TopLineActivity.this,
							FriendDetailActivity.class);
					ins.putExtra("uid", entry.id);
					startActivity(ins);
				}
			});

			// Row taps open the game's score detail only in monthly mode; setting null in handicap
			// mode removes a listener left on a recycled row.
			if (isMonthMode) {
				contentView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent ins = new Intent(TopLineActivity.this,
								ScoreDetailActivity.class);
						ins.putExtra("gameid", entry.gameid);
						startActivity(ins);
					}
				});
			} else {
				contentView.setOnClickListener(null);
			}

			return contentView;
		}

	}

	/**
	 * Clearing first empties the list on screen while the request runs, so a mode switch never
	 * shows the other ranking's rows under the new title.
	 */
	private void loadMonthlyRank() {
		rankList.clear();
		rankAdapter.notifyDataSetChanged();
		ApiRequest request = new FriendsMonthlyRankRequest();
		request.setSaveTime(5 * 1000);
		apiClient.requestAsync(request, RankResponse2.class, new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(),
						R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(TopLineActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				RankResponse2 rsp = (RankResponse2) response;
				// A positive error_code is the success case here; any other value shows
				// error_descr as a toast.
				if (rsp.error_code > 0) {
					// A non-empty top_list replaces the rows, an empty one shows a footer message
					// and a null one leaves the list empty.
					if (rsp.top_list != null && rsp.top_list.size() > 0) {
						rankList.clear();
						rankList.addAll(rsp.top_list);
						rankAdapter.notifyDataSetChanged();
					}
					if (rsp.top_list != null && rsp.top_list.size() == 0) {
						listView.showFooterMessage("您和好友暂无打球成绩");
					}
				} else {
					ToastUtil.showMessage(getApplicationContext(),
							rsp.error_descr);
				}
			}
		});
	}

	/**
	 * Identical to loadMonthlyRank except for the request type; both write into the same rankList.
	 */
	private void loadHandicapRank() {
		rankList.clear();
		rankAdapter.notifyDataSetChanged();
		ApiRequest request = new FriendsHandicapRankRequest();
		request.setSaveTime(5 * 1000);
		apiClient.requestAsync(request, RankResponse2.class, new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(),
						R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(TopLineActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				RankResponse2 rsp = (RankResponse2) response;
				if (rsp.error_code > 0) {
					if (rsp.top_list != null && rsp.top_list.size() > 0) {
						rankList.clear();
						rankList.addAll(rsp.top_list);
						rankAdapter.notifyDataSetChanged();
					}
					if (rsp.top_list != null && rsp.top_list.size() == 0) {
						listView.showFooterMessage("您和好友暂无打球成绩");
					}
				} else {
					ToastUtil.showMessage(getApplicationContext(),
							rsp.error_descr);
				}
			}
		});
	}

	@Override
	protected void onRightImageClick() {
		super.onRightImageClick();
		ArrayList<MenuPopupWindow.Item> data = new ArrayList<MenuPopupWindow.Item>();
		MenuPopupWindow.Item item0 = new MenuPopupWindow.Item(1, getResources().getString(
				R.string.topline_month));
		data.add(item0);
		MenuPopupWindow.Item item1 = new MenuPopupWindow.Item(2, getResources().getString(
				R.string.topline_chadian));
		data.add(item1);

		MenuPopupWindow mPopupWindow = new MenuPopupWindow(this, data, -1,
				Gravity.TOP, isMonthMode ? 0 : 1);
		mPopupWindow.setOnItemSelectedListener(new MenuPopupWindow.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View parent, int menuId, int which) {
				// The mode flag and title are updated before the reload, so rows bound after the
				// new data arrives use the new score field and click behaviour. Values of which
				// other than 1 and 2 change nothing.
				if (which == 1) {
					isMonthMode = true;
					setTitleText(R.string.topline_month);
					loadMonthlyRank();
				} else if (which == 2) {
					isMonthMode = false;
					setTitleText(R.string.topline_chadian);
					loadHandicapRank();
				}
			}
		});
		mPopupWindow.showBelow(titleBar);
	}
}
