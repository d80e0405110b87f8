/*
 * Shows details for one course. onCreate reads the course id from the launching intent and calls
 * loadCourseInfo. On success, its async callback stores the returned CourseDetail in courseInfo
 * and calls showCourseInfo, which fills the views found in createContentView. The content view is
 * hidden from the start of the request until a successful response arrives, so the screen only
 * appears with data. Both buttons get this activity as their click listener only after data is
 * shown, because onClick reads courseInfo for the coordinates, name and phone number.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.CourseInfoResult;
import com.solrenor.brother.model.CourseDetail;
import com.solrenor.brother.request.CourseInfoRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.MapNavigator;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 球场的信息介绍
 */
public class BrotherBookCourseInfoActivity extends BaseTitleActivity {
    /**
     * Read from the "courseid" intent extra and sent as the request's courseid; getStringExtra
     * gives null when the extra is absent.
     */
    String courseId;
    /**
     * Null until a response succeeds; showCourseInfo and both click paths dereference it.
     */
    CourseDetail courseInfo;

    LinearLayout baseInfoLayout;
    TextView navigationButton;
    TextView addressView;
    TextView callButton;
    View fairwayLayout;
    LinearLayout fairwayContent;
    TextView descriptionView;

    /**
     * Appends one label/value row to baseInfoLayout. The row has a grey label 80dp wide and a
     * value that fills the rest, both 30dp high at 15sp. Rows accumulate, so callers must clear
     * baseInfoLayout first.
     */
    private void addInfoRow(String name, String description) {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        nameView.setTextColor(getResources().getColor(R.color.color_999999));
        nameView.setText(name);

        TextView descriptionView = new TextView(this);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        descriptionView.setTextColor(getResources().getColor(R.color.color_666666));
        descriptionView.setText(description);

        layout.addView(nameView, DensityUtil.dip2px(this, 80), DensityUtil.dip2px(this, 30));
        layout.addView(descriptionView, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 30));

        baseInfoLayout.addView(layout);
    }

    private void loadCourseInfo() {
        CourseInfoRequest request = new CourseInfoRequest();
        request.courseid = courseId;

        // onStart hides the content and shows the progress dialog; onComplete dismisses that
        // dialog, and success or failure decides whether the content becomes visible.
        apiClient.requestAsync(request, CourseInfoResult.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                contentView.setVisibility(View.INVISIBLE);
                ToastUtil.showResource(BrotherBookCourseInfoActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                contentView.setVisibility(View.INVISIBLE);
                ProgressHelper.showDialog(BrotherBookCourseInfoActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                CourseInfoResult courseResult = (CourseInfoResult) response;
                // A positive error_code is treated as success here; zero or below shows the
                // server's error_descr and keeps the content hidden.
                if (courseResult.error_code > 0) {
                    courseInfo = courseResult.info;
                    contentView.setVisibility(View.VISIBLE);
                    showCourseInfo();
                } else {
                    contentView.setVisibility(View.INVISIBLE);
                    ToastUtil.showMessage(BrotherBookCourseInfoActivity.this, courseResult.error_descr);
                }
            }
        });
    }

    private void showCourseInfo() {
        // Cleared first so a repeated call does not duplicate the rows.
        baseInfoLayout.removeAllViews();
        addInfoRow("球场模式", courseInfo.course_pattern);
        // course_create is parsed as seconds and scaled to milliseconds before formatting, e.g.
        // "1500000000" becomes 1500000000000 ms.
        addInfoRow("建立时间", DateTimeUtils.formatDate(new Date(NumberParser.parseLong(courseInfo.course_create) * 1000L)));
        addInfoRow("球场面积", courseInfo.course_area);
        addInfoRow("果岭草地", courseInfo.green_grass);
        addInfoRow("球场数据", courseInfo.hole_date);
        addInfoRow("设计师", courseInfo.designer);
        addInfoRow("球道长度", courseInfo.course_length);
        addInfoRow("球道草地", courseInfo.course_grass);

        // Listeners are attached only once data exists, since onClick reads courseInfo.
        navigationButton.setOnClickListener(this);
        addressView.setText(courseInfo.geographical_position);

        callButton.setOnClickListener(this);

        // Thumbnails are rebuilt from scratch each time; the whole section is hidden when fairways
        // is null or empty.
        fairwayContent.removeAllViews();
        if (courseInfo.fairways != null && courseInfo.fairways.size() > 0) {
            fairwayLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < courseInfo.fairways.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each thumbnail is a 60x60dp center-cropped square with a 15dp left gap, filled
                // by ImageLoader from the matching fairways entry.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
                layoutParams.leftMargin = DensityUtil.dip2px(this, 15);
                fairwayContent.addView(imageView, layoutParams);

                ImageLoader.load(imageView, courseInfo.fairways.get(i));
            }
        } else {
            fairwayLayout.setVisibility(View.GONE);
        }

        descriptionView.setText(courseInfo.course_details);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("球场信息");
        courseId = getIntent().getStringExtra("courseid");

        loadCourseInfo();
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.brother_booking_course_info_layout, null);
        baseInfoLayout = view.findViewById(R.id.booking_course_info_base_situation_layout);
        navigationButton = view.findViewById(R.id.booking_course_info_course_navigation_btn);
        addressView = view.findViewById(R.id.booking_course_info_course_address);
        callButton = view.findViewById(R.id.booking_course_info_course_phone_btn);
        fairwayLayout = view.findViewById(R.id.booking_course_info_fairway_layout);
        fairwayContent = view.findViewById(R.id.booking_course_info_fairway_content_layout);
        descriptionView = view.findViewById(R.id.booking_course_info_course_descr);
        return view;
    }

    /**
     * Dispatches by view id. The navigation button opens a bottom popup of two map choices, and
     * the phone button opens a tel: URI built from courseInfo.mobile.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.booking_course_info_course_navigation_btn) {
            ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
            items.add(new ListPopupWindow.Item(1, "百度地图"));
            items.add(new ListPopupWindow.Item(2, "高德地图"));

            ListPopupWindow listPopupWindow = new ListPopupWindow(this, items, Gravity.BOTTOM);
            listPopupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View view, int position, int itemValue) {
                    // Item values 1 and 2, not list positions, choose the map; both pass lat and
                    // lgt, the second also the course name. Any other value does nothing.
                    if (itemValue == 1) {
                        MapNavigator.navigateBaiduMap(BrotherBookCourseInfoActivity.this, courseInfo.lat, courseInfo.lgt);
                    } else if (itemValue == 2) {
                        MapNavigator.navigateAmap(BrotherBookCourseInfoActivity.this, courseInfo.name, courseInfo.lat, courseInfo.lgt);
                    }
                }
            });
            listPopupWindow.show();
        } else if (v.getId() == R.id.booking_course_info_course_phone_btn) {
            // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
            // placing the call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + courseInfo.mobile));
            startActivity(intent);
        }
    }
}
