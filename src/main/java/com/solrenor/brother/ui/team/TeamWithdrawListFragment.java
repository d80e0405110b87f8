/*
 * Shows a team's withdrawal records for one status as a RecyclerView that loads page after page.
 * The owning activity sets the public teamId and status before the fragment is added.
 * onViewCreated builds the record adapter, wraps it with a footer and adds a load-more scroll
 * listener, and onActivityCreated requests page 1. Each response adds rows and sets the footer to
 * loading, end or retry. The scroll listener reaches onLoadNextPage, which moves pageIndex on and
 * requests again. Records arrive as the vs list of a GroupVsResponse.
 */
package com.solrenor.brother.ui.team;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.GroupVsResponse;
import com.solrenor.brother.model.GambleSummaryEntry;
import com.solrenor.brother.request.TeamWithdrawLogRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class TeamWithdrawListFragment extends BaseFragment implements LoadMoreListener{
    /**
     * Page number starting at 1; a failed load keeps its index, so a retry asks for the same page.
     */
    public int pageIndex = 1;
    public int pageSize = 15;
    
    RecyclerView recyclerView;
    RecordAdapter adapter;
	HeaderFooterAdapter wrapperAdapter;
    FooterView footerView;
    
    /**
     * Set directly by the creating activity, not passed through fragment arguments.
     */
    public int teamId;
    public String status;

    private void loadRecords(){
        TeamWithdrawLogRequest request = new TeamWithdrawLogRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        request.teamid = teamId;
        request.status = status;
        // Both failure paths put a retry action on the footer that calls loadRecords again with
        // pageIndex unchanged.
        networkManager.requestAsync(request, GroupVsResponse.class, new ApiCallback(){
			@Override
			public void onFailure(int arg0, String arg1) {
				ToastUtil.showResource(app, R.string.request_net_err);
		        footerView.showRetry(new Runnable(){
					@Override
					public void run() {
						loadRecords();
					}});
			}

			@Override
			public void onSuccess(int arg0, Object arg1) {
				GroupVsResponse response = (GroupVsResponse) arg1;
				// A positive error_code counts as success.
				if(response.error_code > 0){
					showRecords(response.vs);
				}else{
					ToastUtil.showMessage(app, response.error_descr);
			        footerView.showRetry(new Runnable(){
						@Override
						public void run() {
							loadRecords();
						}});
				}
			}});
    }
    
    /**
     * Rows are always added, never replaced. An empty first page shows the no-records end text, an
     * empty later page shows a blank end marker, and a non-empty page keeps the footer loading so
     * that scrolling can fetch more. For example, 15 rows on page 2 keep it loading, then 0 rows
     * on page 3 end it.
     */
    private void showRecords(ArrayList<GambleSummaryEntry> records){
		adapter.addAll(records);
		if(pageIndex == 1 && records.size() == 0){
			footerView.showEnd("暂无记录");
		}else if(records.size() == 0){
			footerView.showEnd("");
		}else{
			footerView.showLoading();
		}
    }
    
	/**
	 * Loading starts here, after onViewCreated has built the adapter and footer that showRecords
	 * and the retry paths use.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadRecords();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent; onViewCreated then finds the RecyclerView inside this root.
		return getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
	}

	@Override
	public void onLoadNextPage(View arg0) {
		// Moves to the next page before requesting, so each load-more asks for the next pageSize
		// records.
		pageIndex ++;
		loadRecords();
	}
	
	@Override
	public void onViewCreated(@NonNull View view,@Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		recyclerView = view.findViewById(R.id.recyclerview_layout);
		adapter = new RecordAdapter(app, R.layout.team_withdraw_log_item_layout);
		wrapperAdapter = new HeaderFooterAdapter(adapter);
		
		// The wrapping adapter, not the record adapter, is attached so that the footer row follows
		// the last record.
		recyclerView.setAdapter(wrapperAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        footerView = new FooterView(app);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(app, getResources().getColor(R.color.color_dddcdc), 1));
        
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        // Registers this fragment as the scroll listener's LoadMoreListener, which is how
        // onLoadNextPage is reached.
        loadMoreScrollListener.setLoadMoreListener(this);
        loadMoreScrollListener.setFooterView(footerView);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
        
		adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
			@Override
			public void onItemClick(View view, int position) {
				// 记录条目点击无操作
			}
		});
	}
	
	 /**
	  * Binds each GambleSummaryEntry to the item layout given at construction, with a RecordHolder
	  * created for each inflated view.
	  */
	 class RecordAdapter extends BaseRecyclerAdapter<GambleSummaryEntry, RecordAdapter.RecordHolder>{
			protected RecordAdapter(Context context, int itemRid) {
				super(context, itemRid);
			}

			@Override
			protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
				return new RecordHolder(view);
			}

			@Override
			protected void bindItem(RecordHolder holder, GambleSummaryEntry entry, int pos) {
				holder.timeText.setText(entry.time);
				holder.nameText.setText(entry.name);
				// The money value is shown with a currency suffix added.
				holder.moneyText.setText(entry.money+"元");
			}
			
			/**
			 * Holds the three text views, looked up once for each inflated item.
			 */
			public class RecordHolder extends RecyclerView.ViewHolder{
				public TextView timeText;
				public TextView nameText;
				public TextView moneyText;
				
				public RecordHolder(View view) {
					super(view);
					timeText = view.findViewById(R.id.time);
					nameText = view.findViewById(R.id.name);
					moneyText = view.findViewById(R.id.money);
				}
			}
	 }
}
