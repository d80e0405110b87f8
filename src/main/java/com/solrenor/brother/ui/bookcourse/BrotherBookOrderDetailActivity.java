/*
 * Shows one booking order identified by the "sno" extra and lets the user cancel it, navigate to
 * the course or call customer service. onCreate calls loadOrderDetail, which on success stores the
 * Order and calls bindOrderInfo to fill the views found in createContentView. Cancelling goes
 * through a confirmation dialog before cancelOrder sends the request; on success the activity
 * returns RESULT_OK and closes. The navigation and service handlers read order, so they depend on
 * the detail load having succeeded.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.OrderDetailResponse;
import com.solrenor.brother.model.Order;
import com.solrenor.brother.request.BookingOrderInfoRequest;
import com.solrenor.brother.request.CancelBookingOrderRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.MapNavigator;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Date;

public class BrotherBookOrderDetailActivity extends BaseTitleActivity {
    /**
     * Order serial number from the intent, used by both the detail request and the cancel request.
     */
    String sno;
    /**
     * Null until loadOrderDetail succeeds.
     */
    Order order;

    TextView orderIdView;
    TextView statusView;
    TextView courseNameView;
    TextView courseButton;
    TextView timeView;
    TextView bookingUserNumView;
    TextView bookingUsersView;
    Button cancelButton;

    View navigationButton;
    TextView addressView;
    TextView moneyView;
    TextView orderTimeView;
    Button contactServiceButton;

    /**
     * Sends the cancel request for sno through apiClient.request without a result class and casts
     * the response to BaseResponse; a positive error_code counts as cancelled.
     */
    private void cancelOrder() {
        CancelBookingOrderRequest request = new CancelBookingOrderRequest();
        request.sno = sno;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                ToastUtil.showResource(BrotherBookOrderDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(BrotherBookOrderDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                BaseResponse orderResponse = (BaseResponse) response;
                if (orderResponse.error_code > 0) {
                    ToastUtil.showMessage(BrotherBookOrderDetailActivity.this, "取消成功");
                    // Reports RESULT_OK to a caller that started this screen for a result, then
                    // closes so the outdated detail is not left on screen.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(BrotherBookOrderDetailActivity.this, orderResponse.error_descr);
                }
            }
        });
    }

    /**
     * The order is cancelled only through the positive button; the negative button just dismisses
     * the dialog.
     */
    private void confirmCancel() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要取消订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog closes, and the callback's onStart
                // shows the progress dialog.
                cancelOrder();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadOrderDetail() {
        BookingOrderInfoRequest request = new BookingOrderInfoRequest();
        request.sno = sno;

        // The content stays hidden from the start of the request until success, so a failed or
        // rejected load leaves it hidden and shows a toast.
        apiClient.requestAsync(request, OrderDetailResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                contentView.setVisibility(View.INVISIBLE);
                ToastUtil.showResource(BrotherBookOrderDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                contentView.setVisibility(View.INVISIBLE);
                ProgressHelper.showDialog(BrotherBookOrderDetailActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                OrderDetailResponse orderResponse = (OrderDetailResponse) response;
                // As with the other requests, a positive error_code is the success case.
                if (orderResponse.error_code > 0) {
                    order = orderResponse.info;
                    contentView.setVisibility(View.VISIBLE);
                    bindOrderInfo();
                } else {
                    contentView.setVisibility(View.INVISIBLE);
                    ToastUtil.showMessage(BrotherBookOrderDetailActivity.this, orderResponse.error_descr);
                }
            }
        });
    }

    /**
     * Item values 1 and 2 choose the map; both use the order's lat and lgt, and the second also
     * receives course_name.
     */
    private void showMapChooser() {
        ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
        items.add(new ListPopupWindow.Item(1, "百度地图"));
        items.add(new ListPopupWindow.Item(2, "高德地图"));

        ListPopupWindow listPopupWindow = new ListPopupWindow(this, items, Gravity.BOTTOM);
        listPopupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position, int itemValue) {
                if (itemValue == 1) {
                    MapNavigator.navigateBaiduMap(BrotherBookOrderDetailActivity.this, order.lat, order.lgt);
                } else if (itemValue == 2) {
                    MapNavigator.navigateAmap(BrotherBookOrderDetailActivity.this, order.course_name, order.lat,
                            order.lgt);
                }
            }
        });
        listPopupWindow.show();
    }

    private void bindOrderInfo() {
        orderIdView.setText("订单号：" + order.sno);
        statusView.setText(order.getStatusText());
        courseNameView.setText(order.course_name);

        // booking_time is in seconds and scaled to milliseconds. One instant yields the month/day,
        // the hour:minute and the weekday name, joined as "date time (weekday)".
        long bookingTime = NumberParser.parseLong(order.booking_time) * 1000L;
        String date = DateTimeUtils.format(new Date(bookingTime), "MM月dd日");
        String time = DateTimeUtils.format(new Date(bookingTime), "HH:mm");
        String week = DateTimeUtils.getWeekdayName(new Date(bookingTime));
        timeView.setText(date + " " + time + " (" + week + ")");

        bookingUserNumView.setText("打球人数：" + order.booking_user_num + "人");
        bookingUsersView.setText(order.booking_users);
        addressView.setText(order.geographical_position);
        moneyView.setText(order.money + "钻石");
        // addtime is also in seconds and is shown with the full year and seconds.
        long createTime = NumberParser.parseLong(order.addtime) * 1000L;
        orderTimeView.setText(DateTimeUtils.format(new Date(createTime), "yyyy年MM月dd日 HH:mm:ss"));

        // Cancel is offered only when is_can_cancel is 1 and order_status is not 2. For example,
        // status 1 with is_can_cancel 1 shows the button, while status 2 hides it whatever
        // is_can_cancel holds.
        if (order.order_status != 2 && order.is_can_cancel == 1) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单详情");
        sno = getIntent().getStringExtra("sno");
        loadOrderDetail();
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.brother_booking_order_detail_layout, null);
        orderIdView = view.findViewById(R.id.order_detail_orderid);
        statusView = view.findViewById(R.id.order_detail_order_status);
        courseNameView = view.findViewById(R.id.order_detail_coursename);
        courseButton = view.findViewById(R.id.order_detail_course_btn);
        timeView = view.findViewById(R.id.order_detail_time);
        bookingUserNumView = view.findViewById(R.id.order_detail_usernum);
        bookingUsersView = view.findViewById(R.id.order_detail_usernames);
        cancelButton = view.findViewById(R.id.order_detail_cancle_btn);
        view.findViewById(R.id.order_detail_course_navigation_layout);
        navigationButton = view.findViewById(R.id.order_detail_course_navigation_btn);
        addressView = view.findViewById(R.id.order_detail_address_textview);
        moneyView = view.findViewById(R.id.order_detail_money);
        orderTimeView = view.findViewById(R.id.order_detail_order_time);
        contactServiceButton = view.findViewById(R.id.order_detail_contact_service_btn);

        courseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
        contactServiceButton.setOnClickListener(this);

        // Starts hidden until bindOrderInfo decides, so cancelling cannot be reached before the
        // order has loaded.
        cancelButton.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.order_detail_course_btn) {

        } else if (v.getId() == R.id.order_detail_cancle_btn) {
            confirmCancel();
        } else if (v.getId() == R.id.order_detail_course_navigation_btn) {
            showMapChooser();
        } else if (v.getId() == R.id.order_detail_contact_service_btn) {
            // Opens the dialer through ACTION_VIEW on a tel: URI built from the order's
            // customer_service_mobile.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + order.customer_service_mobile));
            startActivity(intent);
        }
    }
}
