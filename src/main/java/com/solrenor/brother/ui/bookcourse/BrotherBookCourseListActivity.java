/*
 * Lists bookable courses for a date and tee time. It works either as a titled list or, when the
 * "FROM" extra equals "FORM_SEARCH", as a keyword search screen with its own search bar. onCreate
 * reads the filters from the intent, fills in a default date and calls requestCourses; results
 * flow through showCourses into CourseAdapter, which is wrapped by HeaderFooterAdapter with a
 * FooterView. pageIndex is shared paging state: it is reset to 1 for each new search, date or
 * time, and advanced by onLoadNextPage when the scroll listener asks for more. Picking a date or
 * time opens a selector activity whose result updates the filters and reloads the list.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.CourseListResponse2;
import com.solrenor.brother.model.CourseInfo;
import com.solrenor.brother.request.ListCourseRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.bookcourse.adapter.CourseAdapter;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 预选择一个球场
 */
public class BrotherBookCourseListActivity extends BaseTitleActivity implements LoadMoreListener {
    private FrameLayout searchLayout;
    private TextView startDayView;
    private TextView startTimeView;
    private RecyclerView recyclerView;

    CourseAdapter courseAdapter;
    HeaderFooterAdapter headerFooterAdapter;
    FooterView footerView;

    /**
     * Filters from the launching intent; pid, date, ttime and channelid go out with every list
     * request.
     */
    public String pid;
    public String title;
    public String startDate;
    public String startTime;
    public String channelId;

    /**
     * Set only from the search bar and sent as the request's search text; in search mode an empty
     * value skips the network call entirely.
     */
    public String searchKeyword;
    /**
     * A 1-based page number: page 1 replaces the adapter contents and higher pages append to them.
     */
    public int pageIndex = 1;
    public int pageSize = 15;
    public String fromSource;
    /**
     * Tee times from the last response that carried them. They are kept when a later response
     * omits ttimes, and they are required before the time selector can open.
     */
    ArrayList<String> availableTimes;

    /**
     * showLoading is true for reloads started by the user and false for load-more, so paging never
     * shows the progress dialog.
     */
    private void requestCourses(final boolean showLoading) {
        if ("FORM_SEARCH".equals(fromSource)) {
            // In search mode with no keyword yet, as on first open, an empty list is shown without
            // a request; at page 1 this puts the no-courses message in the footer.
            if (StringUtils.isEmpty(searchKeyword)) {
                //直接显示
                showCourses(new ArrayList<CourseInfo>());
                return;
            }
        }
        ListCourseRequest request = new ListCourseRequest();
        request.idx = pageIndex;
        request.size = pageSize;
        request.pid = pid;
        request.date_str = startDate;
        request.ttime = startTime;
        request.channelid = channelId;
        request.search = searchKeyword;

        apiClient.requestAsync(request, CourseListResponse2.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                ToastUtil.showResource(BrotherBookCourseListActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                if (showLoading) {
                    ProgressHelper.showDialog(BrotherBookCourseListActivity.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                CourseListResponse2 courseListResponse = (CourseListResponse2) response;
                // A positive error_code means success here, and ttimes replaces availableTimes
                // only when it is present.
                if (courseListResponse.error_code > 0) {
                    if (courseListResponse.ttimes != null) {
                        availableTimes = courseListResponse.ttimes;
                    }
                    showCourses(courseListResponse.courses);
                } else {
                    ToastUtil.showMessage(BrotherBookCourseListActivity.this, courseListResponse.error_descr);
                }
            }
        });
    }

    /**
     * Wires the back and search buttons inside searchLayout, so it must run after
     * createContentView has set searchLayout.
     */
    private void initSearchBar() {
        final Button backButton = (Button) searchLayout.findViewById(R.id.course_search_back_btn);
        final EditText editText = (EditText) searchLayout.findViewById(R.id.course_search_edit);
        Button searchButton = (Button) searchLayout.findViewById(R.id.course_search_button);
        // Tints the back button's left compound drawable; index 0 is the left slot, which must
        // hold a drawable for this call to work.
        backButton.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.color_333333), PorterDuff
                .Mode.SRC_ATOP);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so whitespace-only text counts as empty; an empty keyword
                // is rejected with a toast, leaving searchKeyword empty.
                searchKeyword = editText.getText().toString().trim();
                if (StringUtils.isEmpty(searchKeyword)) {
                    ToastUtil.showMessage(getApplicationContext(), "请输入您要搜索的关键字");
                    return;
                }
                // A new keyword always starts from page 1, so showCourses clears the old results.
                pageIndex = 1;
                requestCourses(true);
                KeyboardUtil.hideKeyboard(BrotherBookCourseListActivity.this, editText);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills an empty date with tomorrow: run on the last day of a month, adding one DAY_OF_MONTH
     * rolls over to the first of the next month. The formatted string is what requestCourses sends
     * as date_str, and the header shows its Chinese-formatted form.
     */
    private void refreshDateTime() {
        if (StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            startDate = DateTimeUtils.formatDate(new Date(calendar.getTimeInMillis()));
        }
        startDayView.setText(DateTimeUtils.formatChineseDate(startDate));
        startTimeView.setText(startTime);
    }

    /**
     * Sets the footer state: an empty first page shows the "no courses to book" end text, an empty
     * later page shows a blank end, and any results keep the loading footer so further scrolling
     * can ask for the next page.
     */
    private void showCourses(ArrayList<CourseInfo> courses) {
        // Clearing only on page 1 keeps earlier pages when appending.
        if (pageIndex == 1) {
            courseAdapter.clear();
        }
        courseAdapter.addAll(courses);
        if (courses.size() == 0 && pageIndex == 1) {
            footerView.showEnd("暂无球场可以预订");
        } else if (courses.size() == 0) {
            footerView.showEnd("");
        } else {
            footerView.showLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        pid = getIntent().getStringExtra("pid");
        startDate = getIntent().getStringExtra("date");
        startTime = getIntent().getStringExtra("ttime");
        channelId = getIntent().getStringExtra("channelid");

        fromSource = getIntent().getStringExtra("FROM");
        // Relies on createContentView having already set searchLayout before this point.
        if ("FORM_SEARCH".equals(fromSource)) {
            setTitleBarVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            initSearchBar();
        } else {
            setTitleBarVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            if (StringUtils.isEmpty(title)) {
                setTitle("球场列表");
            } else {
                setTitle(title);
            }
        }

        // Runs before the first request so date_str is never empty on it.
        refreshDateTime();
        requestCourses(true);
    }

    @Override
    public void onLoadNextPage(View view) {
        pageIndex++;
        requestCourses(false);
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.brother_booking_course_list_layout, null);
        searchLayout = view.findViewById(R.id.brother_booking_course_list_search_layout);
        startDayView = view.findViewById(R.id.brother_booking_course_list_startday);
        startTimeView = view.findViewById(R.id.brother_booking_course_list_starttime);
        startDayView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.brother_booking_course_list_recyclerview);
        courseAdapter = new CourseAdapter(this, R.layout.brother_booking_course_list_item_layout);
        headerFooterAdapter = new HeaderFooterAdapter(courseAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The footer is attached through HeaderFooterHelper and also handed to the scroll
        // listener, which calls back into onLoadNextPage.
        footerView = new FooterView(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);

        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color
                .color_dddcdc), 1));
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        loadMoreScrollListener.setFooterView(footerView);
        recyclerView.addOnScrollListener(loadMoreScrollListener);

        // Reads startDate and startTime when the row is tapped, so a date or time changed after
        // loading is passed on to the detail screen.
        courseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BrotherBookCourseListActivity.this, BrotherBookCourseDetailActivity.class);
                intent.putExtra("courseid", courseAdapter.getItem(position).courseid);
                intent.putExtra("date", startDate);
                intent.putExtra("ttime", startTime);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Request code 1 is the date selector and 2 the tee-time selector, and onActivityResult
        // tells the results apart by these codes.
        if (v.getId() == R.id.brother_booking_course_list_startday) {
            Intent intent = new Intent(this, SelectDateActivity.class);
            intent.putExtra("select_date", startDate);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.brother_booking_course_list_starttime) {
            // The time selector needs the ttimes list from an earlier response; without it only a
            // toast is shown.
            if (availableTimes == null || availableTimes.size() == 0) {
                ToastUtil.showMessage(this, "本日暂无Ttime");
                return;
            }

            Intent intent = new Intent(this, SelectTtimeActivity.class);
            intent.putExtra("select_time", startTime);
            intent.putExtra("times_data", availableTimes);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results apply. The returned extra replaces the filter, the header is
        // refreshed and the list reloads from page 1 with a dialog; data is read without a null
        // check.
        if (resultCode == RESULT_OK && requestCode == 1) {
            startDate = data.getStringExtra("select_date");
            refreshDateTime();
            pageIndex = 1;
            requestCourses(true);
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            startTime = data.getStringExtra("select_time");
            refreshDateTime();
            pageIndex = 1;
            requestCourses(true);
        }
    }
}
