/*
 * Shows a paged list of a team's income records and opens the income details of a record's game
 * when it is tapped. onCreate requests page 1 with a progress dialog. LoadMoreScrollListener then
 * calls onLoadNextPage, which advances page and requests again without a dialog. Each successful
 * response is appended to IncomeLogAdapter, which sits inside a HeaderFooterAdapter. The shared
 * FooterView shows loading, an end message or a retry action, depending on the last result.
 */
package com.solrenor.brother.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.model.GambleEntry;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.request.TeamAccountIncomeLogRequest;
import com.solrenor.brother.match.VsListResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.IncomeDetailsAcitivty;

import java.util.ArrayList;

public class TeamIncomeLogActivity extends BaseTitleActivity implements LoadMoreListener {

	RecyclerView recyclerView;
 	FooterView footerView;
	HeaderFooterAdapter headerAdapter;
	IncomeLogAdapter logAdapter;
	public int teamId;
	/**
	 * 1-based page index sent as request.idx; it only grows, because nothing here resets it.
	 */
	public int page = 1;
	public int pageSize = 15;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teamId = getIntent().getIntExtra("teamid", 0);
		setTitle("收入记录");
		// footerView and logAdapter must exist before a response arrives, because the callbacks
		// use both.
		loadIncomeLog(true);
	}


	@Override
	public void onLoadNextPage(View view) {
		// page is advanced before the request; a failed page keeps this value, so the retry asks
		// for the same page.
		page++;
		loadIncomeLog(false);
	}


	@Override
	protected View createContentView() {
		View layout = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
		recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview_layout);
		logAdapter = new IncomeLogAdapter(this, R.layout.team_income_log_item_layout);
		headerAdapter = new HeaderFooterAdapter(logAdapter);
		recyclerView.setAdapter(headerAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		footerView = new FooterView(this);
		footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
		HeaderFooterHelper.setFooterView(recyclerView, footerView);
		// Adds a divider of color_dddcdc with size 1 between rows.
		recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc),1));

		LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
		loadMoreScrollListener.setLoadMoreListener(this);
		loadMoreScrollListener.setFooterView(footerView);
		recyclerView.addOnScrollListener(loadMoreScrollListener);
		logAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int p) {
				Intent intent = new Intent(TeamIncomeLogActivity.this, IncomeDetailsAcitivty.class);
				// p is passed straight to logAdapter.getItem, so it must be a position in
				// logAdapter, without the footer.
				intent.putExtra("gameid",logAdapter.getItem(p).gameid);
				startActivity(intent);
			}
		});

		return layout;
	}



	private void loadIncomeLog(boolean isdialog) {
		TeamAccountIncomeLogRequest request = new TeamAccountIncomeLogRequest();
		request.idx = page;
		request.size = pageSize;
		request.teamid = teamId;
		apiClient.requestAsync(request, VsListResponse.class, new ApiCallback() {

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(TeamIncomeLogActivity.this, R.string.request_net_err);
				// The retry reloads the current page with a dialog, not the next one.
				footerView.showRetry(new Runnable() {
					@Override
					public void run() {
						loadIncomeLog(true);
					}
				});
			}

			@Override
			public void onStart() {
				if (isdialog) {
					ProgressHelper.showDialog(TeamIncomeLogActivity.this);
				}

			}

			@Override
			public void onSuccess(int status, Object data) {
				VsListResponse response = (VsListResponse) data;

				// A positive error_code is treated as success.
				if (response.error_code > 0) {
					showIncomeLogs(response.vs);
				}
				else {
					ToastUtil.showMessage(TeamIncomeLogActivity.this, response.error_descr);
					footerView.showRetry(new Runnable() {
						@Override
						public void run() {
							loadIncomeLog(true);
						}
					});
				}
			}

		});
	}

	/**
	 * Rows are always appended, so a repeated request for the same page would add the same entries
	 * twice. An empty first page shows "暂无记录". An empty later page ends the list with a blank
	 * message. A page with rows keeps the footer loading so that scrolling can fetch the next
	 * page.
	 */
	private void showIncomeLogs(ArrayList<GambleEntry> vs) {
		logAdapter.addAll(vs);
		if (page == 1 && vs.size() == 0) {
			footerView.showEnd("暂无记录");
		}
		else if (vs.size() == 0) {
			footerView.showEnd("");
		}
		else {
			footerView.showLoading();
		}
	}


	class IncomeLogAdapter extends BaseRecyclerAdapter<GambleEntry, IncomeLogAdapter.IncomeViewHolder> {

		protected IncomeLogAdapter(Context context, int layoutResId) {
			super(context, layoutResId);
		}

		@Override
		protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
			return new IncomeViewHolder(view);
		}

		@Override
		protected void bindItem(IncomeViewHolder h, GambleEntry data, int position) {
			h.nameText.setText(data.name);
			// money is parsed as a float and truncated toward zero, so "12.9" shows as 12 and
			// "-3.7" as -3.
			h.moneyText.setText("" + (int)(NumberParser.parseFloat(data.money)));
			h.timeText.setText(data.time);
			// The unit label is the same for every row.
			h.unitText.setText("钻石");
		}

		public class IncomeViewHolder extends RecyclerView.ViewHolder {

			public TextView nameText;
			public TextView moneyText;
			public TextView timeText;
			public TextView unitText;

			public IncomeViewHolder(View itemView) {
				super(itemView);
				nameText = (TextView) itemView.findViewById(R.id.name);
				moneyText = (TextView) itemView.findViewById(R.id.money);
				timeText = (TextView) itemView.findViewById(R.id.time);
				unitText = (TextView) itemView.findViewById(R.id.unit);
			}
		}
	}
}
