/*
 * Lists the user's opponents page by page in a RecyclerView with a footer. The list can be
 * filtered by time interval and toggled between two sort orders. loadOpponents sends a request
 * built from the shared queryTimeType, sortOrder and page fields, and showOpponents merges the
 * result into the adapter and updates the footer. Changing the interval or the sort order resets
 * page to 1 before loading, while the scroll listener's onLoadNextPage advances page instead.
 * Tapping a row opens AccountBookOpponentMoneyActivity with that opponent's money figures.
 */
package com.solrenor.brother.ui.accountbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.OpponentsResponse;
import com.solrenor.brother.model.UserRecord;
import com.solrenor.brother.request.UserBillDataRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.accountbook.adapter.UserAdapter;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class OpponentAccountBookFragment extends BaseFragment implements LoadMoreListener {

    View sortLayout;
    TextView sortText;
    RadioGroup intervalGroup;
    RecyclerView recyclerView;
    /**
     * Sent as query_time_type. The radio handler sets 2 for month, 1 for year and 0 for all, so
     * the default matches the month option.
     */
    int queryTimeType = 2;
    /**
     * Sent as order and flipped between 0 and 1 by the sort control.
     */
    int sortOrder = 0;
    UserAdapter opponentAdapter;
    HeaderFooterAdapter headerAdapter;
    /**
     * One-based page index. Page 1 replaces the adapter contents, and higher pages append.
     */
    int page = 1;
    int pageSize = 20;
    FooterView footerView;

    /**
     * Sends a request with show_type 1 using the current filter, sort and page values. onStart
     * shows the dialog only for page 1, but onComplete dismisses it for every page.
     */
    private void loadOpponents() {
        UserBillDataRequest request = new UserBillDataRequest();
        request.show_type = 1;
        request.query_time_type = queryTimeType;
        request.order = sortOrder;
        request.idx = page;
        request.size = pageSize;
        networkManager.requestAsync(request, OpponentsResponse.class, new ApiCallback() {

            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showResource(app, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                if (page == 1) {
                    ProgressHelper.showDialog(app);
                }
            }

            @Override
            public void onSuccess(int statusCode, Object content) {
                // A response arriving after the fragment has left its activity is dropped, before
                // any adapter or toast work.
                if (getActivity() == null) {
                    return;
                }
                OpponentsResponse response = (OpponentsResponse) content;
                // A positive error_code is treated as success. Otherwise error_descr is shown and
                // the list is left as it was.
                if (response.error_code > 0) {
                    showOpponents(response.opponents_list);
                } else {
                    ToastUtil.showMessage(app, response.error_descr);
                }
            }
        });
    }

    private void showOpponents(ArrayList<UserRecord> opponents) {
        // A null list counts as empty, so the footer still gets updated.
        if (opponents == null) {
            opponents = new ArrayList<UserRecord>();
        }
        if (page == 1) {
            opponentAdapter.clear();
        }
        opponentAdapter.addAll(opponents);
        // An empty first page ends the footer with a "no opponent data" message. An empty later
        // page ends it with no text. A non-empty page leaves it in the loading state for the next
        // page.
        if (page == 1 && opponents.size() == 0) {
            footerView.showEnd("暂无对手数据");
        } else if (opponents.size() == 0) {
            footerView.showEnd("");
        } else {
            footerView.showLoading();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = getLayoutInflater().inflate(R.layout.game_accountbook_data_opponent_layout, null);
        intervalGroup = root.findViewById(R.id.select_time_interval_radiogroup);
        sortLayout = root.findViewById(R.id.sort_layout);
        sortText = root.findViewById(R.id.sort_text);
        recyclerView = root.findViewById(R.id.recyclerview);
        // Each interval option restarts from page 1 with its own query_time_type. Unrecognised ids
        // do nothing.
        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.interval_month) {
                    page = 1;
                    queryTimeType = 2;
                    loadOpponents();
                } else if (checkedId == R.id.interval_year) {
                    page = 1;
                    queryTimeType = 1;
                    loadOpponents();
                } else if (checkedId == R.id.interval_all) {
                    page = 1;
                    queryTimeType = 0;
                    loadOpponents();
                }
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                // The label is chosen from the order before it is flipped. Starting from 0, the
                // label is set from the 0 case and the next request is sent with order 1.
                sortText.setText(sortOrder == 0 ? "升序" : "降序");
                //切换排序方式
                sortOrder = sortOrder == 0 ? 1 : 0;
                loadOpponents();
            }
        });

        opponentAdapter = new UserAdapter(app, R.layout.game_accountbook_data_opponent_item_layout);
        // The user adapter is wrapped so the footer can be attached through HeaderFooterHelper
        // below.
        headerAdapter = new HeaderFooterAdapter(opponentAdapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        recyclerView.addItemDecoration(new DividerItemDecoration(app, getResources().getColor(R.color.color_dddcdc), 1));

        opponentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(app, AccountBookOpponentMoneyActivity.class);
                // Each extra is read from the UserRecord at the tapped position: summary_money,
                // group_gamble_money and personal_gamble_money.
                intent.putExtra("allgamemoney", opponentAdapter.getItem(position).summary_money);
                intent.putExtra("groupgamemoney", opponentAdapter.getItem(position).group_gamble_money);
                intent.putExtra("personalgamemoney", opponentAdapter.getItem(position).personal_gamble_money);
                startActivity(intent);
            }
        });

        footerView = new FooterView(app);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);

        // The scroll listener gets both this fragment, which receives onLoadNextPage, and the
        // footer view.
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        loadMoreScrollListener.setFooterView(footerView);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view creation restarts at page 1 and reloads, so returning to the fragment
        // refreshes the list.
        page = 1;
        loadOpponents();
    }

    @Override
    public void onLoadNextPage(View footerView) {
        // Advances to the next page with the current interval and sort unchanged.
        page++;
        loadOpponents();
    }
}
