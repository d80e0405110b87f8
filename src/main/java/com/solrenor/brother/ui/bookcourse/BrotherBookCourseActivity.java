/*
 * Builds the course-selection home screen from one booking-home response: a web-view ad banner at
 * the top, a grid of up to eight provinces, and channel blocks each listing up to three courses.
 * loadBookingData fetches the response, and handleBookingResponse passes its parts to showTopAd,
 * showProvinces and showChannels. It also stores the province list for the all-city button.
 * onCreate loads the data once with a progress dialog. If the location permission is granted
 * through PermissionHelper, a location fix triggers a second, silent reload. Taps on courses,
 * provinces, channels, ad links and the title buttons each open another activity with extras.
 */
package com.solrenor.brother.ui.bookcourse;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.BookingCourseResponse;
import com.solrenor.brother.model.CourseChannel;
import com.solrenor.brother.model.CourseInfo;
import com.solrenor.brother.model.ImageInfo;
import com.solrenor.brother.model.Province;
import com.solrenor.brother.request.BookingHomeRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.util2.LocationHelper;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.widget.SudokuView;

import java.util.ArrayList;

/**
 * 选择球场首页
 */
public class BrotherBookCourseActivity extends BaseTitleActivity
        implements PermissionHelper.PermissionCallback {

    /**
     * View references are bound in createContentView from the inflated layout and stay null until
     * then; every show method below writes into them.
     */
    FrameLayout topAdLayout;
    WebView topAdWebView;
    Button nearbyButton;
    View allCityButton;
    SudokuView courseGrid;
    LinearLayout activitiesLayout;
    /**
     * Created only in onCreate on Android M and above, where it is also given this activity as its
     * callback.
     */
    PermissionHelper permissionHelper;
    public ArrayList<Province> provinces;//热门城市列表

    /**
     * 加载约球首页
     */
    private void loadBookingData(final boolean showProgress) {
        // The screen width in pixels is sent with the request, and the same width is used locally
        // to size the ad banner and grid cells.
        BookingHomeRequest request = new BookingHomeRequest();
        request.width = screenWidth;
        apiClient.requestAsync(request, BookingCourseResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Only a generic network-error toast is shown; the page keeps whatever it
                // displayed before.
                ToastUtil.showResource(BrotherBookCourseActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                // Dismisses unconditionally, so it is harmless when showProgress was false and no
                // dialog was opened.
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                // The silent reload after a location fix passes false here, so only the first load
                // shows the dialog.
                if (showProgress) {
                    ProgressHelper.showDialog(BrotherBookCourseActivity.this);
                }
            }

            @Override
            public void onSuccess(int error_code, Object responseObject) {
                BookingCourseResponse response = (BookingCourseResponse) responseObject;
                // A positive error_code is treated as success and rebuilds the page; zero or
                // negative shows the server's error_descr as a toast instead.
                if (response.error_code > 0) {
                    handleBookingResponse(response);
                } else {
                    ToastUtil.showMessage(BrotherBookCourseActivity.this, response.error_descr);
                }
            }
        });
    }

    /**
     * 显示约球活动
     *
     * @param channels 活动列表
     */
    private void showChannels(final ArrayList<CourseChannel> channels) {
        // Clears the previous channel blocks first so a reload replaces them rather than appending
        // duplicates.
        activitiesLayout.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            LinearLayout channelItemLayout = new LinearLayout(this);
            channelItemLayout.setOrientation(LinearLayout.VERTICAL);
            channelItemLayout.setBackgroundColor(getResources().getColor(R.color.white));

            TextView channelTextView = new TextView(this);
            channelTextView.setPadding(DensityUtil.dip2px(this, 15.0F), 0, DensityUtil.dip2px(this, 15.0F), 0);
            channelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            channelTextView.setTextColor(getResources().getColor(R.color.color_666666));
            channelTextView.setGravity(Gravity.CENTER_VERTICAL);
            channelTextView.setText(channels.get(i).channel_info.name);
            channelTextView.setBackgroundColor(getResources().getColor(R.color.white));
            channelItemLayout.addView(channelTextView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0F));

            View lineView1 = new View(this);
            lineView1.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
            channelItemLayout.addView(lineView1, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            LinearLayout ptListLayout = new LinearLayout(this);
            ptListLayout.setOrientation(LinearLayout.VERTICAL);
            ptListLayout.setBackgroundColor(getResources().getColor(R.color.white));
            // At most three courses are listed per channel: a channel with 5 courses shows items 0
            // to 2, and one with 2 shows both.
            int count = 0;
            if (channels.get(i).courses.size() > 3) {
                count = 3;
            } else {
                count = channels.get(i).courses.size();
            }
            for (int i2 = 0; i2 < count; i2++) {
                final CourseInfo courseInfo = channels.get(i).courses.get(i2);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.brother_booking_course_list_item_layout, null);

                TextView coursenName = (TextView) view.findViewById(R.id.booking_course_item_coursename);
                ImageView courseImg = (ImageView) view.findViewById(R.id.booking_course_item_courseimage);
                TextView coursenDescr = (TextView) view.findViewById(R.id.booking_course_item_coursedescr);
                TextView coursenCost = (TextView) view.findViewById(R.id.booking_course_item_coursecost);

                coursenName.setText(courseInfo.name);
                ImageLoader.load(courseImg, courseInfo.course_pic, R.drawable.app_icon);
                coursenDescr.setText("距离我 " + courseInfo.distance + "km");
                coursenCost.setText(courseInfo.price + "钻石");

                ptListLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The divider test uses the full course count, not the shown count: with 5
                // courses, dividers follow items 0, 1 and 2, so one also sits above the "more"
                // row; with 3 courses, only items 0 and 1 get one.
                if (i2 < channels.get(i).courses.size() - 1) {
                    View lineView2 = new View(this);
                    lineView2.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
                    ptListLayout.addView(lineView2, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                }
                // courseInfo is final per iteration, so each row opens the detail screen for its
                // own course id.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookCourseDetailActivity.class);
                        intent.putExtra("courseid", courseInfo.courseid);
                        BrotherBookCourseActivity.this.startActivity(intent);
                    }
                });
            }
            // The "more" row depends on the channel's declared courses_num, not on the size of the
            // courses list returned, so the two can disagree.
            if (channels.get(i).channel_info.courses_num > 3) {
                TextView bottomTextView = new TextView(this);
                bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                bottomTextView.setTextColor(getResources().getColor(R.color.color_666666));
                bottomTextView.setGravity(Gravity.CENTER);
                bottomTextView.setText("点击查看更多");
                // The index is copied into a final local so the click listener reads the channel
                // this row was built for.
                final int channelIndex = i;
                bottomTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookCourseListActivity.class);
                        intent.putExtra("channelid", channels.get(channelIndex).channel_info.id);
                        intent.putExtra("title", channels.get(channelIndex).channel_info.name);
                        BrotherBookCourseActivity.this.startActivity(intent);
                    }
                });
                ptListLayout.addView(bottomTextView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0F));
            }
            channelItemLayout.addView(ptListLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 5dp top margin separates each channel block from the one above it.
            parms.topMargin = DensityUtil.dip2px(this, 5.0F);
            activitiesLayout.addView(channelItemLayout, parms);
        }
    }

    /**
     * 显示顶部广告
     *
     * @param adInfo 广告信息
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showTopAd(ImageInfo adInfo) {
        // With no ad or an empty url, the banner is hidden and the web view is left untouched.
        if (adInfo == null || StringUtils.isEmpty(adInfo.url)) {
            topAdLayout.setVisibility(View.GONE);
        } else {
            float height = adInfo.height;
            topAdLayout.setVisibility(View.VISIBLE);
            int btnWidth = screenWidth;
            // A zero height falls back to the golden-ratio proportion of the width: for a 1080px
            // screen, 1080 * 0.382 = 412.56, truncated to 412px. A non-zero height is used as
            // given, in pixels.
            int btnHeight = (int) (height == 0.0F ? btnWidth * 0.382F : height);

            ViewGroup.LayoutParams layoutParams = topAdLayout.getLayoutParams();
            // Layout params are null if the view has not yet been attached under a parent, so a
            // fresh set is built; the width and height are then written in either case.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(btnWidth, btnHeight);
            }
            layoutParams.width = btnWidth;
            layoutParams.height = btnHeight;
            topAdLayout.setLayoutParams(layoutParams);

            WebSettings setting = topAdWebView.getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            setting.setUseWideViewPort(true);
            setting.setLoadWithOverviewMode(true);
            // Mixed-content mode exists only from API 21, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                setting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            topAdWebView.setHorizontalScrollBarEnabled(false);
            topAdWebView.setHorizontalScrollbarOverlay(false);
            topAdWebView.setWebChromeClient(new WebChromeClient());
            topAdWebView.setWebViewClient(new WebViewClient() {
                public String detailUrlPrefix = "golfb://bookcourse/detail";

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.info("url = " + url);
                    topAdWebView.stopLoading();
                    if (StringUtils.isEmpty(url)) {
                        return true;
                    }
                    // Links starting with the detail prefix open the course detail screen with
                    // courseid, date_str (sent as "date") and ttime taken from the query string.
                    if (url.startsWith(detailUrlPrefix)) {
                        String courseid = "";
                        String date = "";
                        String ttime = "";
                        // Each parameter is read in its own try block, so a failure on one leaves
                        // only that value as the empty string and the others are still read. A
                        // parameter missing from the url comes back as null instead.
                        try {
                            courseid = Uri.parse(url).getQueryParameter("courseid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            date = Uri.parse(url).getQueryParameter("date_str");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ttime = Uri.parse(url).getQueryParameter("ttime");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookCourseDetailActivity.class);
                        intent.putExtra("courseid", courseid);
                        intent.putExtra("date", date);
                        intent.putExtra("ttime", ttime);
                        BrotherBookCourseActivity.this.startActivity(intent);
                    } else if (url.startsWith("http")) {
                        Intent intent = new Intent(BrotherBookCourseActivity.this, GolfbWebViewActivity.class);
                        intent.putExtra("url", url);
                        BrotherBookCourseActivity.this.startActivity(intent);
                    } else {
                        // Remaining schemes go to an implicit browsable VIEW intent. Component and
                        // selector are cleared so the system resolves the target from the uri
                        // alone, and an exception such as no matching app is only logged.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setData(Uri.parse(url));
                            BrotherBookCourseActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
            // Loading starts only after the settings and clients above are in place, so the first
            // navigation is already intercepted.
            topAdWebView.loadUrl(adInfo.url);
        }
    }

    private void showProvinces(final ArrayList<Province> provinces) {
        courseGrid.removeAllViews();
        // Four columns are used; a second row is requested only when there are more than four
        // provinces.
        courseGrid.setCount(4, provinces != null && provinces.size() > 4 ? 2 : 1);
        courseGrid.setDrawLineType(2);
        // Shows at most eight provinces, two full rows of four; a null list gives size 0 and an
        // empty grid.
        int size = provinces != null ? provinces.size() > 8 ? 8 : provinces.size() : 0;
        for (int i = 0; provinces != null && i < size; i++) {
            final Province province = provinces.get(i);
            FrameLayout view = new FrameLayout(BrotherBookCourseActivity.this);
            view.setBackgroundResource(R.drawable.white_cecece);
            TextView textView = new TextView(BrotherBookCourseActivity.this);
            textView.setTextColor(getResources().getColor(R.color.color_333333));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setText(province.prov_name);
            view.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Cell width splits the screen width minus the gaps between columns. With four columns
            // and a gap of 10px on a 1080px screen, (1080 - 30) / 4 = 262, and the height is 262 /
            // 16 * 9 = 147.375, truncated to 147 for a 16:9 cell.
            int gridWidth = (screenWidth - (courseGrid.getGapSize() * (courseGrid.getCountX() - 1))) / courseGrid.getCountX();
            // The cell position comes from the index: column i % 4, row i / 4, so province 5 lands
            // in column 1 of row 1.
            courseGrid.addView(view, new SudokuView.CellLayoutParams(
                    i % courseGrid.getCountX(), i / courseGrid.getCountX(),
                    gridWidth, (int) (gridWidth / 16f * 9)));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookCourseListActivity.class);
                    intent.putExtra("pid", province.prov_code);
                    intent.putExtra("title", province.prov_name);
                    BrotherBookCourseActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * 处理约球结果
     *
     * @param response 收到的约球信息
     */
    private void handleBookingResponse(BookingCourseResponse response) {
        showTopAd(response.booking_course_top_ads);
        showProvinces(response.provinces);
        showChannels(response.channel_list);
        // Stored after the views are built so the all-city button can pass the same list on.
        // Before the first successful response it is still null.
        provinces = response.provinces;
    }

    @Override
    public void onPermissionResult(boolean success, String perm) {
        // On denial nothing happens; the page keeps the data from the initial load in onCreate.
        if (success) {
            new LocationHelper(this).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationReceived(LocationHelper.LocationInfo info) {
                    // The reload is silent and ignores the location info passed in, so any
                    // position data the request carries must come from elsewhere.
                    loadBookingData(false);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base title handling runs first; the two home buttons are then matched by id.
        super.onClick(v);
        if (v.getId() == R.id.booking_course_home_nearly_btn) {
            Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookCourseListActivity.class);
            intent.putExtra("title", "附近的球场");
            this.startActivity(intent);
        } else if (v.getId() == R.id.booking_course_home_allcity_btn) {
            Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookProvinceActivity.class);
            // Passes the hot-city list from the last response, or null if none has arrived yet.
            intent.putExtra("hotcitys", provinces);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择球场");
        setRightText("搜索");
        // Runtime permission requests exist only from Android M. On older versions no helper is
        // created, and the location-triggered reload never happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper();
            }
            permissionHelper.setCallback(this);
            if (!permissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        // The first load runs at once with a progress dialog, whether or not the permission dialog
        // is still open.
        loadBookingData(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the helper, which reports back through onPermissionResult.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = getLayoutInflater();
        // Binds the view fields from this layout and sends both home buttons to this activity's
        // onClick.
        View view = inflater.inflate(R.layout.brother_booking_select_course_home_layout, null);

        topAdLayout = (FrameLayout) view.findViewById(R.id.booking_course_home_topad_layout);
        topAdWebView = (WebView) view.findViewById(R.id.booking_course_home_topad_webview);
        nearbyButton = (Button) view.findViewById(R.id.booking_course_home_nearly_btn);
        allCityButton = view.findViewById(R.id.booking_course_home_allcity_btn);
        courseGrid = (SudokuView) view.findViewById(R.id.booking_course_home_citys_layout);
        activitiesLayout = (LinearLayout) view.findViewById(R.id.booking_course_home_activities_layout);

        nearbyButton.setOnClickListener(this);
        allCityButton.setOnClickListener(this);

        return view;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // The search title button reuses the course list screen, marked by a FROM extra with the
        // value "FORM_SEARCH".
        Intent intent = new Intent(BrotherBookCourseActivity.this, BrotherBookCourseListActivity.class);
        intent.putExtra("FROM", "FORM_SEARCH");
        this.startActivity(intent);
    }
}
