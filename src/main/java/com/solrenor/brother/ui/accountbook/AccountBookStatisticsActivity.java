/*
 * Shows a paged, filtered list of account-book bills with a total amount at the top. The user can
 * filter by year and month, by category and by course. Every filter change takes the same path:
 * store the new value, call refreshConditions() to redraw the filter labels, reset page to 1, then
 * call loadStatistics(), whose reply is drawn by showStatistics(). Scrolling to the footer calls
 * onLoadNextPage(), which moves to the next page and appends its rows. Child screens return
 * through onActivityResult with request code 1 for category, 2 for course and 3 for a created or
 * edited bill; code 3 just reloads the first page. Swiping a row either deletes the bill after a
 * confirmation or fetches its details before opening the fill screen.
 */
package com.solrenor.brother.ui.accountbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.BillListResponse;
import com.solrenor.brother.match.InfoListResponse;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.DeleteGolfBillRequest;
import com.solrenor.brother.request.GameBillDetailsRequest;
import com.solrenor.brother.request.GolfBillStatisticsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.accountbook.adapter.AccountBookAdapter;
import com.solrenor.brother.ui.game.SelectItemActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.SwipeItemLayout;
import com.solrenor.brother.widget.WheelView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 小账本数据统计
 */
public class AccountBookStatisticsActivity extends BaseTitleActivity implements LoadMoreListener {
    LinearLayout timeLayout;
    TextView yearText;
    TextView monthText;
    LinearLayout categoryLayout;
    TextView categoryText;
    LinearLayout courtLayout;
    TextView courtText;
    TextView totalMoneyText;
    RecyclerView recyclerView;
    HeaderFooterAdapter headerFooterAdapter;
    AccountBookAdapter gameAdapter;
    FooterView footerView;
    View addButton;

    /**
     * The selected filter year and month. A month of 0 means the whole year. year stays 0 until
     * refreshConditions() fills in the current date.
     */
    int year;
    int month;

    /**
     * An index into categories that is also sent as query_classification. The picker keys 0–8
     * match the nine labels in order.
     */
    int classification = 0;//分类
    /**
     * The course id sent as query_course. 0 means all courses, and refreshConditions() labels it
     * that way.
     */
    int course = 0;//球场
    /**
     * page starts at 1 and is reset to 1 whenever a filter changes. pageSize is sent as the
     * request size.
     */
    int page = 1, pageSize = 15;

    /**
     * Filled once by refreshConditions(). Each label's position equals its category key.
     */
    ArrayList<String> categories = new ArrayList<>();
    String courseName;

    /**
     * Created on the first tap on the time filter and reused after that.
     */
    PopupWindow popupWindow;
    /**
     * Built once by initTimePicker() and reused. Later calls find the picker content as its first
     * child.
     */
    FrameLayout timePickerContainer;

    @Override
    protected View createContentView() {
        View rootView = getLayoutInflater().inflate(R.layout.game_accountbook_layout, null);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.accountbook_conditions_time_layout);
        yearText = (TextView) rootView.findViewById(R.id.accountbook_conditions_time_year);
        monthText = (TextView) rootView.findViewById(R.id.accountbook_conditions_time_month);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.accountbook_conditions_categroy_layout);
        TextView categoryTitle = (TextView) rootView.findViewById(R.id.accountbook_conditions_categroy_title);
        categoryText = (TextView) rootView.findViewById(R.id.accountbook_conditions_categroy_content);
        courtLayout = (LinearLayout) rootView.findViewById(R.id.accountbook_conditions_court_layout);
        TextView courtTitle = (TextView) rootView.findViewById(R.id.accountbook_conditions_court_title);
        courtText = (TextView) rootView.findViewById(R.id.accountbook_conditions_court_content);
        totalMoneyText = (TextView) rootView.findViewById(R.id.accountbook_total_money);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.accountbook_recyclerview);
        addButton = rootView.findViewById(R.id.add_accountbook_btn);

        // The bill adapter is wrapped so a footer can follow the rows. The list's load-more state
        // is kept in footerView.
        gameAdapter = new AccountBookAdapter(this, R.layout.game_accountbook_statistics_gameitem_layout);
        headerFooterAdapter = new HeaderFooterAdapter(gameAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc), 1));
        // Row swipe actions. Delete asks for confirmation first; edit loads the bill's details
        // through openBillFill().
        gameAdapter.setRecordActionListener(new AccountBookAdapter.RecordActionListener() {
            @Override
            public void onDelete(View v, final int position) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(AccountBookStatisticsActivity.this);
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage("您确定要删除该数据吗? 删除后将无法恢复！");
                confirmDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when the dialog opened. deleteBill()
                        // reads the row's manual_bill_id from it.
                        deleteBill(position);
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onEdit(View v, final int position) {
                // Passes the row's game id, group id and manual bill id so the details request can
                // identify the bill.
                openBillFill(gameAdapter.getItem(position).game_info.gameid,
                        gameAdapter.getItem(position).game_info.groupid,
                        gameAdapter.getItem(position).game_info.manual_bill_id);
            }
        });
        footerView = new FooterView(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);
        // The scroll listener calls onLoadNextPage() on this activity as the footer comes into
        // view, working through footerView.
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        loadMoreScrollListener.setFooterView(footerView);
        recyclerView.addOnScrollListener(loadMoreScrollListener);
        // Enables swipe-to-reveal on the rows, which exposes the delete and edit actions.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        // Sets both the width and the height of the total label to the screen width minus 180dp.
        totalMoneyText.getLayoutParams().width = totalMoneyText.getLayoutParams().height = screenWidth - DensityUtil.dip2px(this, 180.0F);
        // All four views send clicks to this activity's onClick, which branches on the view id.
        timeLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        courtLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        return rootView;
    }

    private void initTitleBar() {
        setTitle("小账本");
        setRightText("数据");
        setRightTextColor(R.color.white);
        TitleBarUtil.setStatusBarColor(this, R.color.color_0099ff);
        setTitleBarColor(R.color.color_0099ff);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // refreshConditions() must run before the first load, because it sets the default year and
        // month that loadStatistics() sends.
        super.onCreate(savedInstanceState);
        initTitleBar();
        refreshConditions();
        loadStatistics();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // Opens the data screen only when PurchaseGate reports access to "golf_bill". If access is
        // denied, nothing happens here.
        PurchaseGate.checkJurisdiction(this, "golf_bill", new PurchaseGate.JurisdictionCallback() {
            @Override
            public void onResult(boolean allowed) {
                if(!allowed) return;
                Intent intent = new Intent(AccountBookStatisticsActivity.this, AccountBookDataActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadNextPage(View view) {
        // Keeps every filter unchanged, so the same query continues one page further and its rows
        // are appended.
        page++;
        loadStatistics();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.accountbook_conditions_time_layout) {
            showTimePopup();
        } else if (v.getId() == R.id.accountbook_conditions_categroy_layout) {
            // Opens the picker with the current label marked, and keys "0"–"8" paired with the
            // nine labels. The chosen key comes back in onActivityResult under request code 1.
            Intent selectCategory = new Intent(this, SelectItemActivity.class);
            selectCategory.putExtra("titlename", "分类");
            selectCategory.putExtra("curitem", categories.get(classification));
            String[] cStrings = new String[categories.size()];
            selectCategory.putExtra("items", categories.toArray(cStrings));
            String[] cKeys = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"};
            selectCategory.putExtra("itemKeys", cKeys);
            startActivityForResult(selectCategory, 1);
        } else if (v.getId() == R.id.accountbook_conditions_court_layout) {
            // Course menu. id 1 resets to all courses and reloads; id 2 opens SelectCourseActivity
            // with request code 2; id 3 has no branch, so it changes no state.
            ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
            ListPopupWindow.Item mine = new ListPopupWindow.Item(1, "所有球场");
            items.add(mine);
            ListPopupWindow.Item org = new ListPopupWindow.Item(2, "单个球场");
            items.add(org);
            ListPopupWindow.Item suc = new ListPopupWindow.Item(3, "取消");
            items.add(suc);
            ListPopupWindow listPopupWindow = new ListPopupWindow(this, items, Gravity.BOTTOM);
            listPopupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, int position, int id) {
                    if (id == 1) {
                        course = 0;
                        courseName = "所有球场";
                        refreshConditions();
                        page = 1;
                        loadStatistics();
                    } else if (id == 2) {
                        Intent intent = new Intent(AccountBookStatisticsActivity.this, SelectCourseActivity.class);
                        startActivityForResult(intent, 2);
                    }
                }
            });
            listPopupWindow.show();
        } else if (v.getId() == R.id.add_accountbook_btn) {
            // Uses request code 3, so a successful return reloads page 1.
            Intent intent = new Intent(AccountBookStatisticsActivity.this, AccountBookCreateActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result stores the selection, redraws the labels and resets page to 1 before
        // reloading, so the list is replaced rather than appended. For example, picking "小费"
        // returns key "6", which sets classification to 6.
        if (resultCode == RESULT_OK && requestCode == 1) {
            KeyValue selectItem = (KeyValue) data.getSerializableExtra("getselectitem");
            if (selectItem != null) {
                classification = NumberParser.parseInt(selectItem.key);
                refreshConditions();
                page = 1;
                loadStatistics();
            }
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            KeyValue selectedCourse = (KeyValue) data.getSerializableExtra("selectedCourse");
            if (selectedCourse != null) {
                course = NumberParser.parseInt(selectedCourse.key);
                courseName = selectedCourse.value;
                refreshConditions();
                page = 1;
                loadStatistics();
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            // A bill was created or edited. The filters are unchanged, so only the list is
            // reloaded from page 1.
            page = 1;
            loadStatistics();
        }
    }

    private void refreshConditions() {
        // year is 0 only before the first call, so the current year and month are applied once and
        // later choices are kept.
        if (year <= 0) {
            year = DateTimeUtils.getYear(new Date());
            month = DateTimeUtils.getMonth(new Date());
        }
        // Added only once. The order must match the keys 0–8 given to the category picker and the
        // classification index used below.
        if (categories.size() == 0) {
            categories.add("全部费用");
            categories.add("游戏总输赢");
            categories.add("集体游戏");
            categories.add("个人游戏");
            categories.add("其他费用总和");
            categories.add("球费");
            categories.add("小费");
            categories.add("餐费");
            categories.add("外盘");
        }
        // Course 0 always shows the all-courses label, whatever courseName held before.
        if (course == 0) {
            courseName = "所有球场";
        }
        yearText.setText("" + year);
        // Month 0 is whole-year mode. Otherwise the month is padded to two digits: 3 shows "03月"
        // and 11 shows "11月".
        if (month == 0) {
            monthText.setText("整年");
        } else {
            String month2 = month < 10 ? "0" + month : "" + month;
            monthText.setText(month2 + "月");
        }
        categoryText.setText(categories.get(classification));
        courtText.setText(courseName);
    }

    private void loadStatistics() {
        GolfBillStatisticsRequest statisticsRequest = new GolfBillStatisticsRequest();
        // Builds the time filter. Month 3 appends "-03", month 12 appends "-12", and month 0
        // appends nothing, so only the year is sent.
        statisticsRequest.query_time = year + (month > 0 ? (month < 10 ? "-0" + month : "-" + month) : "");
        statisticsRequest.query_classification = classification;
        statisticsRequest.query_course = course;
        statisticsRequest.idx = page;
        statisticsRequest.size = pageSize;
        apiClient.requestAsync(statisticsRequest, BillListResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showResource(AccountBookStatisticsActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                // Shows the blocking progress dialog only for the first page. Later pages rely on
                // the footer's loading state instead.
                if (page == 1) {
                    ProgressHelper.showDialog(AccountBookStatisticsActivity.this);
                }
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int code, Object obj) {
                BillListResponse response = (BillListResponse) obj;
                // A positive error_code takes the display branch here. Any other code shows the
                // server's error_descr.
                if (response.error_code > 0) {
                    showStatistics(response);
                } else {
                    ToastUtil.showMessage(AccountBookStatisticsActivity.this, response.error_descr);
                }
            }
        });
    }

    private void showStatistics(BillListResponse response) {
        // Page 1 replaces the list and updates the total; later pages only append rows.
        if (page == 1) {
            totalMoneyText.setText(response.query_summary_money + "");
            ScoreTextStyler.applyScoreStyle(totalMoneyText);
            gameAdapter.clear();
        }
        gameAdapter.addAll(response.data);
        // An empty first page shows the no-data message. An empty later page ends loading with a
        // blank footer. Any page with rows keeps the footer loading so the next page can be
        // requested.
        if (page == 1 && response.data.size() == 0) {
            footerView.showEnd("暂无比赛数据");
        } else if (response.data.size() == 0) {
            footerView.showEnd("");
        } else {
            footerView.showLoading();
        }
    }

    private void initTimePicker() {
        // The content is built once. Later calls reuse child 0 of the container, but the wheel
        // items, listeners and selections are set again on each call.
        View contentView = null;
        if (timePickerContainer == null) {
            timePickerContainer = new FrameLayout(this);
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.gravity = Gravity.BOTTOM;
            contentView = LayoutInflater.from(this).inflate(R.layout.game_accountbook_select_time_layout, null);
            contentView.setBackgroundColor(getResources().getColor(R.color.white));
            timePickerContainer.addView(contentView, contentLayoutParams);
        } else {
            contentView = timePickerContainer.getChildAt(0);
        }
        TextView confirmButton = (TextView) contentView.findViewById(R.id.confirm_btn);
        final LinearLayout timeWheelLayout = (LinearLayout) contentView.findViewById(R.id.select_time_wheel_layout);
        final WheelView yearOrMonthWheel = (WheelView) contentView.findViewById(R.id.select_time_year_or_month_wheel);
        final WheelView yearWheel = (WheelView) contentView.findViewById(R.id.select_time_year_wheel);
        final WheelView monthWheel = (WheelView) contentView.findViewById(R.id.select_time_month_wheel);
        ViewGroup.LayoutParams yearOrMonthParams = yearOrMonthWheel.getLayoutParams();
        ViewGroup.LayoutParams yearParams = yearWheel.getLayoutParams();
        ViewGroup.LayoutParams monthParams = monthWheel.getLayoutParams();
        // Three equal columns while the month wheel is visible.
        monthParams.width = yearParams.width = yearOrMonthParams.width = screenWidth / 3;
        ArrayList<String> temps = new ArrayList<>();
        temps.add("整月");
        temps.add("整年");
        yearOrMonthWheel.setItems(temps);
        ArrayList<String> years = new ArrayList<>();
        // Adds one entry per year from 2015 to the current year. The count is the current year
        // minus 2014, so the last item is the current year.
        for (int i = 0; i < (DateTimeUtils.getYear(new Date()) - 2014); i++) {
            years.add((2015 + i) + "年");
        }
        yearWheel.setItems(years);
        ArrayList<String> months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            months.add((i + 1) + "月");
        }
        monthWheel.setItems(months);
        // Index 0 ("整月") shows the month wheel, moves it to the current month and restores three
        // columns. The month index is zero-based, so month 5 selects item 4. Index 1 ("整年") hides
        // the month wheel and widens the other two to half the screen each.
        yearOrMonthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                if (selectedIndex == 0) {
                    monthWheel.setVisibility(View.VISIBLE);
                    monthWheel.setSeletion(DateTimeUtils.getMonth(new Date()) - 1);
                    ViewGroup.LayoutParams yearOrMonthParams = yearOrMonthWheel.getLayoutParams();
                    ViewGroup.LayoutParams yearParams = yearWheel.getLayoutParams();
                    ViewGroup.LayoutParams monthParams = monthWheel.getLayoutParams();
                    monthParams.width = yearParams.width = yearOrMonthParams.width = screenWidth / 3;
                    timeWheelLayout.requestLayout();
                } else {
                    monthWheel.setVisibility(View.GONE);
                    yearOrMonthWheel.getLayoutParams().width = yearWheel.getLayoutParams().width = screenWidth / 2;
                    timeWheelLayout.requestLayout();
                }
            }
        });

        // Preselects the mode from the stored month, where 0 means whole year.
        if (month == 0) {
            yearOrMonthWheel.setSeletion(1);
        } else {
            yearOrMonthWheel.setSeletion(0);
        }
        // The year wheel always starts at its last item, the current year, rather than at the
        // stored year.
        yearWheel.setSeletion(years.size() - 1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = yearOrMonthWheel.getSeletedIndex();
                // Any index other than 1 is treated as month mode.
                position = position == 1 ? 1 : 0;
                // The 年 or 月 suffix is stripped before parsing, so "7月" gives 7.
                year = NumberParser.parseInt(yearWheel.getSeletedItem().replace("年", ""));
                month = NumberParser.parseInt(monthWheel.getSeletedItem().replace("月", ""));
                // Whole-year mode discards the month wheel's value. With month 0,
                // refreshConditions() shows 整年 and loadStatistics() sends only the year.
                if (position != 0) {
                    month = 0;
                }
                refreshConditions();
                page = 1;
                loadStatistics();
                popupWindow.dismiss();
            }
        });
    }

    private void showTimePopup() {
        // The window is created once, but initTimePicker() runs on every show so the wheels match
        // the current filter.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
        }
        initTimePicker();
        popupWindow.setContentView(timePickerContainer);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The full-screen size with the translucent background dims everything behind the picker,
        // which is anchored at the bottom of its container.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Deletes the bill by the row's manual_bill_id. On success it removes that position from the
     * adapter without reloading from the server.
     */
    private void deleteBill(final int position){
        DeleteGolfBillRequest request = new DeleteGolfBillRequest();
        request.id = gameAdapter.getItem(position).game_info.manual_bill_id;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showResource(AccountBookStatisticsActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(AccountBookStatisticsActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int code, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    gameAdapter.removeItem(position);
                } else {
                    ToastUtil.showMessage(AccountBookStatisticsActivity.this, response.error_descr);
                }
            }
        });
    }

    /**
     * Fetches the bill's details first and opens AccountBookFillDialogActivity with the ids and
     * details. It uses request code 3, so a successful return there reloads page 1.
     */
    private void openBillFill(String gameId,String groupId,String manual_bill_id){
        GameBillDetailsRequest request = new GameBillDetailsRequest();
        request.gameid = gameId;
        request.groupid = groupId;
        request.id = manual_bill_id;
        apiClient.requestAsync(request, InfoListResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showResource(AccountBookStatisticsActivity.this,R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(AccountBookStatisticsActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int code, Object obj) {
                InfoListResponse response = (InfoListResponse) obj;
                if(response.error_code > 0){
                    // A successful reply with no info shows its error_descr instead of opening an
                    // empty form.
                    if(response.info != null && response.info.size() > 0){
                        Intent intent = new Intent(AccountBookStatisticsActivity.this,AccountBookFillDialogActivity.class);
                        intent.putExtra("gameid",gameId);
                        intent.putExtra("groupid",groupId);
                        intent.putExtra("manual_bill_id",manual_bill_id);
                        intent.putExtra("data",response.info);
                        startActivityForResult(intent,3);
                    }else {
                        ToastUtil.showMessage(AccountBookStatisticsActivity.this, response.error_descr);
                    }
                } else {
                    ToastUtil.showMessage(AccountBookStatisticsActivity.this, response.error_descr);
                }
            }
        });
    }

}
