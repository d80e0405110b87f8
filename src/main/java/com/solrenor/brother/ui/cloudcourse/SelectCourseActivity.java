package com.solrenor.brother.ui.cloudcourse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.CourseListResponse3;
import com.solrenor.brother.request.ListCourseRequest2;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

/**
 * 云端球场: tabs of nearby and frequent courses, a province picker and the user's own comments.
 * A course opens CloudCourseActivity.
 */
public class SelectCourseActivity extends BaseTitleActivity {

    private final String[] tabTitles = {"附近", "经常", "省份", "我的点评"};
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageView indicator;
    private int tabWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabWidth = screenWidth / tabTitles.length;
        indicator.getLayoutParams().width = tabWidth;
        setupTabs();
        loadCourses();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        setTitle("云端球场");
        View layout = getLayoutInflater().inflate(R.layout.tab_pageview_layout, null);
        tabGroup = (RadioGroup) layout.findViewById(R.id.tabwidget_tabs_layout);
        indicator = (ImageView) layout.findViewById(R.id.tabwidget_indicator_layout);
        viewPager = (ViewPager) layout.findViewById(R.id.tab_content_layout);
        return layout;
    }

    @SuppressLint("InflateParams")
    private void setupTabs() {
        tabGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
            btn.setTextColor(getResources().getColorStateList(R.color.text_color_black_blue));
            // The button id is its tab index.
            btn.setId(i);
            btn.setText(tabTitles[i]);
            btn.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            tabGroup.addView(btn);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId >= 0 && checkedId < fragments.size()) {
                    viewPager.setCurrentItem(checkedId, true);
                }
            }
        });
    }

    /**
     * The nearby and frequent lists come from one request; the pages are built once it answers.
     */
    private void loadCourses() {
        ListCourseRequest2 request = new ListCourseRequest2();
        request.idx = 1;
        request.size = 20;
        apiClient.requestAsync(request, CourseListResponse3.class, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                CourseListResponse3 response = (CourseListResponse3) data;
                if (response.error_code > 0) {
                    setupPages(response);
                    showPage(0);
                } else {
                    ToastUtil.showMessage(SelectCourseActivity.this, response.error_descr);
                    setupPages(null);
                    showPage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseText) {
                ToastUtil.showResource(SelectCourseActivity.this, R.string.request_net_err);
                // The province and comment pages do not need this answer.
                setupPages(null);
                showPage(2);
            }
        });
    }

    private void setupPages(CourseListResponse3 response) {
        CloudCourseListFragment nearbyFragment = new CloudCourseListFragment();
        if (response != null && response.course_list != null) {
            nearbyFragment.courses.addAll(response.course_list);
        }
        CloudCourseListFragment frequentFragment = new CloudCourseListFragment();
        if (response != null && response.always_courses != null) {
            frequentFragment.courses.addAll(response.always_courses);
        }
        fragments.add(nearbyFragment);
        fragments.add(frequentFragment);
        fragments.add(new LocationListFragment());
        fragments.add(new CommentListFragment());

        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.setX((position + positionOffset) * tabWidth);
            }

            @Override
            public void onPageSelected(int position) {
                tabGroup.check(position);
            }
        });
    }

    private void showPage(int index) {
        viewPager.setCurrentItem(index);
        tabGroup.check(index);
    }
}
