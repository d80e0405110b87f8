/*
 * Shows the user's booking orders as a paged list, 15 per request, with a footer that shows
 * loading, the end of the list or a retry action. loadOrders sends the current pageIndex and
 * pageSize. On success it hands the orders to showOrders, which clears the adapter only on page 1
 * and then sets the footer state. Scrolling to the footer calls onLoadNextPage, which advances
 * pageIndex before loading; returning OK from an order detail opened with request code 1 resets to
 * page 1 and reloads. OrderListAdapter binds each order's number, status, course, booking time and
 * paid amount.
 */
package com.solrenor.brother.ui.bookcourse;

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
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.model.Order;
import com.solrenor.brother.match.OrderListResponse;
import com.solrenor.brother.request.MyBookingOrderListRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

public class BrotherBookOrderListActivity extends BaseTitleActivity implements LoadMoreListener {
    RecyclerView recyclerView;
    OrderListAdapter adapter;
    HeaderFooterAdapter headerAdapter;
    /**
     * 1-based page number sent as request.idx; onLoadNextPage advances it, a refresh resets it to
     * 1, and showOrders checks for 1 to decide whether to clear the list first.
     */
    public int pageIndex = 1;
    /**
     * Sent with each request and also used by showOrders as the threshold: a page shorter than
     * this marks the end of the list.
     */
    public int pageSize = 15;
    FooterView footerView;

    /**
     * Requests the page at the current pageIndex. showProgress decides whether onStart shows the
     * modal progress dialog, so the first load and refreshes block the screen while
     * scroll-triggered loads do not. pageIndex is not rolled back on failure, so the retry
     * runnable requests the same page that failed.
     */
    private void loadOrders(final boolean showProgress) {
        MyBookingOrderListRequest request = new MyBookingOrderListRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        apiClient.requestAsync(request, OrderListResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtil.showResource(BrotherBookOrderListActivity.this, R.string.request_net_err);
                footerView.showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadOrders(true);
                    }
                });
            }

            @Override
            public void onComplete() {
                // Called on completion whether or not the dialog was shown.
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                if (showProgress) {
                    ProgressHelper.showDialog(BrotherBookOrderListActivity.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                OrderListResponse res = (OrderListResponse) response;
                // Only a positive error_code is taken as success here; any other value shows
                // error_descr and puts the retry action in the footer.
                if (res.error_code > 0) {
                    showOrders(res.orders);
                } else {
                    ToastUtil.showMessage(BrotherBookOrderListActivity.this, res.error_descr);
                    footerView.showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadOrders(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Page 1 replaces the list contents and later pages append. Footer example with pageSize 15:
     * an empty first page shows the no-orders end text, a page of 7 shows a blank end marker, and
     * a full page of 15 keeps the loading footer so the next scroll requests another page.
     */
    private void showOrders(ArrayList<Order> orders) {
        if (pageIndex == 1) {
            adapter.clear();
        }
        adapter.addAll(orders);

        if (orders.size() == 0 && pageIndex == 1) {
            footerView.showEnd("暂无订单");
        } else if (orders.size() < pageSize) {
            footerView.showEnd("");
        } else {
            footerView.showLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening an order detail from this list; resetting
        // pageIndex to 1 makes showOrders clear the list before refilling it.
        if (resultCode == RESULT_OK && 1 == requestCode) {
            pageIndex = 1;
            loadOrders(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单列表");
        loadOrders(true);
    }

    @Override
    protected View createContentView() {
        View convertView = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
        recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview_layout);
        adapter = new OrderListAdapter(BrotherBookOrderListActivity.this, R.layout.brother_booking_order_list_item_layout);
        // The order adapter is wrapped so the footer can follow the items; the RecyclerView gets
        // the wrapper, while item data and clicks go through adapter.
        headerAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(headerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        footerView = new FooterView(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);
        // 10dp divider between orders.
        recyclerView.addItemDecoration(new DividerItemDecoration(BrotherBookOrderListActivity.this, getResources().getColor(R.color.color_f5f5f5), DensityUtil.dip2px(BrotherBookOrderListActivity.this, 10)));
        // The scroll listener is tied to the footer and calls back onLoadNextPage on this
        // activity.
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        loadMoreScrollListener.setFooterView(footerView);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BrotherBookOrderListActivity.this, BrotherBookOrderDetailActivity.class);
                // The clicked order's sno goes to the detail screen as the "sno" extra; request
                // code 1 lets onActivityResult recognise the return.
                intent.putExtra("sno", adapter.getItem(position).sno);
                startActivityForResult(intent, 1);
            }
        });

        return convertView;
    }

    @Override
    public void onLoadNextPage(View view) {
        // Incremented before the request so loadOrders sends the next page number.
        pageIndex++;
        loadOrders(false);
    }

    class OrderListAdapter extends BaseRecyclerAdapter<Order, OrderListAdapter.OrderViewHolder> {
        protected OrderListAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        public class OrderViewHolder extends RecyclerView.ViewHolder {
            public TextView orderIdView;
            public TextView statusView;
            public TextView courseNameView;
            public TextView timeView;
            public TextView moneyView;

            public OrderViewHolder(View itemView) {
                super(itemView);
                orderIdView = (TextView) itemView.findViewById(R.id.order_list_item_orderid);
                statusView = (TextView) itemView.findViewById(R.id.order_list_item_order_status);
                courseNameView = (TextView) itemView.findViewById(R.id.order_list_item_coursename);
                timeView = (TextView) itemView.findViewById(R.id.order_list_item_time);
                moneyView = (TextView) itemView.findViewById(R.id.order_list_item_money);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
            return new OrderViewHolder(itemView);
        }

        @Override
        protected void bindItem(OrderViewHolder holder, Order data, int position) {
            holder.orderIdView.setText("订单号：" + data.sno);
            holder.statusView.setText(data.getStatusText());
            holder.courseNameView.setText(data.course_name);

            // booking_time is a string of seconds; it is parsed through NumberParser and scaled to
            // milliseconds for Date, so "1000" becomes 1000000 ms.
            long ts = NumberParser.parseLong(data.booking_time) * 1000L;
            String date = DateTimeUtils.format(new Date(ts), "MM月dd日");
            String time = DateTimeUtils.format(new Date(ts), "HH:mm");

            String week = DateTimeUtils.getWeekdayName(new Date(ts));
            // Shown as month-day, hour:minute and the weekday name in parentheses, all taken from
            // the same timestamp.
            holder.timeView.setText(date + " " + time + " (" + week + ")");
            holder.moneyView.setText("实付：" + data.money + "钻石");
        }
    }
}
