/*
 * Shows the user's paged account log (purchase history when the "type" extra is 1, otherwise
 * recharge records) in a RecyclerView wrapped by a HeaderFooterAdapter, with a FooterView as the
 * status row. onCreate reads the type and requests page 1. showLogs appends each successful
 * response and sets the footer to loading or end. The scroll listener calls onLoadNextPage, which
 * bumps pageIndex and fetches without a dialog, so pageIndex always names the last page requested.
 * logType is shared by the request and by the adapter's bind step, which picks the row layout for
 * each type.
 */
package com.solrenor.brother.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.solrenor.brother.match.WalletLogResponse;
import com.solrenor.brother.model.BalanceRecord;
import com.solrenor.brother.request.GetAccountLogRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

public class WalletLogActivity extends BaseTitleActivity implements LoadMoreListener {

    RecyclerView recyclerView;

    WalletLogAdapter logAdapter;

    HeaderFooterAdapter headerAdapter;

    FooterView statusView;

    /**
     * 1-based page number sent as idx. Only onLoadNextPage advances it, and a failed page keeps
     * its number, so a retry fetches the same page again.
     */
    public int pageIndex=1;

    public int pageSize = 15;

    /**
     * Read from the "type" intent extra in onCreate and sent as the request type. 1 selects
     * purchase history and any other value selects recharge records.
     */
    public int logType = 0;

    /**
     * showLoading is true only for the first page and for retries; next pages load without the
     * blocking dialog.
     */
    private void loadLog(final boolean showLoading) {
        GetAccountLogRequest request = new GetAccountLogRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        request.type = logType;
        apiClient.requestAsync(request, WalletLogResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                if (showLoading) {
                    ProgressHelper.showDialog(WalletLogActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showResource(WalletLogActivity.this, R.string.request_net_err);
                // The retry reuses the current pageIndex and shows the dialog.
                statusView.showRetry(() -> loadLog(true));
            }

            @Override
            public void onComplete() {
                // Runs after both success and failure, so the dialog opened in onStart is
                // dismissed either way.
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Object responseString) {
                WalletLogResponse response = (WalletLogResponse) responseString;
                // A positive error_code counts as success here. Zero or a negative value shows the
                // server's error_descr and offers a retry.
                if (response.error_code > 0) {
                    showLogs(response.vs);
                } else {
                    ToastUtil.showMessage(WalletLogActivity.this, response.error_descr);
                    statusView.showRetry(() -> loadLog(true));
                }
            }
        });
    }

    /**
     * Rows are appended, never replaced, so pages build up in request order.
     */
    private void  showLogs(ArrayList<BalanceRecord> result){
        logAdapter.addAll(result);
        // Only an empty page ends paging. An empty first page shows the end state with the
        // no-records text, and an empty later page shows a blank end. Any non-empty page, even one
        // shorter than pageSize, puts the footer back to loading, so a short last page is followed
        // by one more request that comes back empty.
        if (pageIndex == 1 && result.size() == 0) {
            statusView.showEnd("暂无记录");
        } else if (result.size() == 0) {
            statusView.showEnd("");
        } else {
            statusView.showLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title chosen here must match the logType used later by the request and by bindItem.
        logType = getIntent().getIntExtra("type", 0);
        if (logType == 1) {
            setTitleText(R.string.purchase_history_text);
        } else {
            setTitleText(R.string.recharge_record_text);
        }
        loadLog(true);
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
        recyclerView = view.findViewById(R.id.recyclerview_layout);
        logAdapter = new WalletLogAdapter(this,  R.layout.wallet_log_item_layout);
        headerAdapter = new HeaderFooterAdapter(logAdapter);

        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // One FooterView serves as the status row for the loading, end and retry states.
        statusView = new FooterView(this);
        statusView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, statusView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc), 1));
        // 添加加载更多
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener();
        scrollListener.setLoadMoreListener(this);
        scrollListener.setFooterView(statusView);
        recyclerView.addOnScrollListener(scrollListener);

        logAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }
        });

        return view;
    }

    /**
     * Invoked through the LoadMoreListener registered on the scroll listener. It increments before
     * loading so the request asks for the following page.
     */
    @Override
    public void onLoadNextPage(View view) {
        pageIndex++;
        loadLog(false);
    }

    class WalletLogAdapter extends BaseRecyclerAdapter<BalanceRecord, WalletLogAdapter.WalletLogViewHolder> {

        protected WalletLogAdapter(Context context, int modelLayoutID) {
            super(context, modelLayoutID);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView, int itemType) {
            return new WalletLogViewHolder(itemView);
        }

        @Override
        protected void bindItem(WalletLogViewHolder holder, BalanceRecord balanceRecord, int position) {
            // addtime is a string of seconds; it is parsed and multiplied by 1000 because Date
            // takes milliseconds, so "90" becomes 90000 ms. Both the day text and the hour-minute
            // text come from this one value.
            holder.dayText.setText(DateTimeUtils.formatDate(new Date(NumberParser.parseLong(balanceRecord.addtime) * 1000l)));
            holder.hourText.setText(DateTimeUtils.formatHourMinute(new Date(NumberParser.parseLong(balanceRecord.addtime) * 1000l)));
            holder.contentText.setText(balanceRecord.remark);
            // Type 1 rows show the running balance instead of the type description. Each branch
            // sets the visibility of both views, so a row never depends on the layout's defaults.
            if (logType == 1) {
                holder.descrText.setVisibility(View.GONE);
                holder.numText.setText(balanceRecord.money + balanceRecord.unit);
                holder.balanceText.setVisibility(View.VISIBLE);
                holder.balanceText.setText("余额：" + balanceRecord.balance + balanceRecord.unit);
            } else {
                holder.descrText.setVisibility(View.VISIBLE);
                String descr = balanceRecord.type_descr;
                holder.descrText.setText(descr);
                holder.numText.setText(balanceRecord.money + balanceRecord.unit);
                holder.balanceText.setVisibility(View.GONE);
            }
        }

        public class WalletLogViewHolder extends RecyclerView.ViewHolder {

            public TextView dayText;
            public TextView hourText;
            public TextView contentText;
            public TextView descrText;
            public TextView numText;
            public TextView balanceText;

            public WalletLogViewHolder(View itemView) {
                super(itemView);
                dayText = itemView.findViewById(R.id.wallet_log_time_day);
                hourText = itemView.findViewById(R.id.wallet_log_time_hour);
                contentText = itemView.findViewById(R.id.wallet_log_money_content_textview);
                descrText = itemView.findViewById(R.id.wallet_log_money_descr);
                numText = itemView.findViewById(R.id.wallet_log_money_num);
                balanceText = itemView.findViewById(R.id.wallet_log_money_balance);
            }
        }
    }
}
