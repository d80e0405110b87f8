/*
 * Lets the user pick a course from three pages: nearby, frequent and province. The pages sit in a
 * pager under a strip of radio-button tabs. onCreate sizes the tabs and builds them, then requests
 * the course list; the response, or a failure, feeds setupPages, which creates the fragments and
 * the adapter. Checking a tab moves the pager, and a page selection checks the matching tab
 * through ScrollSyncListener, which also slides the indicator. The search button opens
 * CourseListActivity with request code 100, and an OK result from it is returned as this
 * activity's own result.
 */
package com.solrenor.brother.ui.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.CourseListResponse3;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.request.ListCourseRequest2;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.LocationHelper;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择球场，分为附近、经常和省份三个tab页
 *
 */
public class SelectCourseActivity extends BaseTitleActivity implements PermissionHelper.PermissionCallback {
    /**
     * Intent extra key. It is read in onCreate and forwarded to the search screen.
     */
    public static String EXTRA_FROM = "from";
    /**
     * Value of the EXTRA_FROM extra, or null when absent. It is passed to both list fragments as
     * mode and to the province fragment as selectedValue.
     */
    private String sourceFrom;

    private PermissionHelper permissionHelper;

    MyViewPager viewPager;
    HorizontalScrollView scrollTabs;

    /**
     * 页面适配器
     */
    CoursePagerAdapter pagerAdapter;

    /**
     * List order is the page index and also the tab id: 0 nearby, 1 frequent, 2 province.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * tab名称
     */
    public String[] tabTitles = {"附近", "经常", "省份"};
    // tab滚动指示器
    ImageView indicator;
    /**
     * Width of each tab and of the indicator, from integer division, e.g. a 1080 px screen with 3
     * titles gives 360.
     */
    private int tabWidth;

    CourseListFragment nearbyFragment;
    CourseListFragment frequentFragment;
    AreaSelectFragment provinceFragment;
    /**
     * tab按钮组
     */
    RadioGroup tabGroup;

    /**
     * Appends to fragments and creates a new adapter, so it is meant to run once per load. A null
     * response still builds all three pages.
     */
    private void setupPages(CourseListResponse3 response) {
        nearbyFragment = new CourseListFragment();
        // A list is assigned only when it is non-null and non-empty; otherwise the fragment keeps
        // whatever courses value it already has.
        if(response != null && response.course_list != null && response.course_list.size() > 0) {
            nearbyFragment.courses = response.course_list;
        }
        nearbyFragment.mode = sourceFrom;
        fragments.add(nearbyFragment);

        frequentFragment = new CourseListFragment();
        if(response != null && response.always_courses != null && response.always_courses.size() > 0) {
            frequentFragment.courses = response.always_courses;
        }
        frequentFragment.mode = sourceFrom;
        fragments.add(frequentFragment);

        provinceFragment = new AreaSelectFragment();
        provinceFragment.selectedValue = sourceFrom;
        fragments.add(provinceFragment);

        // The adapter constructor already installs itself on the pager and registers as its page
        // change listener.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setPageListener(new ScrollSyncListener());
    }

    @SuppressLint("InflateParams")
    private void setupTabs() {
        tabGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
            btn.setTextColor(getResources().getColorStateList(R.color.text_color_black_blue));
            // The id equals the index, so checkedId in the listener below is directly the page
            // index.
            btn.setId(i);
            btn.setText(tabTitles[i]);
            btn.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            tabGroup.addView(btn);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only ids that match an existing child move the pager, so an id with no tab, such
                // as the -1 that RadioGroup reports when cleared, is ignored.
                if (tabGroup.getChildAt(checkedId) != null) {
                    viewPager.setCurrentItem(checkedId, true);
                }
            }
        });
    }

    /**
     * 读取附近和常去的球场
     */
    private void loadCourses() {
        ListCourseRequest2 req = new ListCourseRequest2();
        req.idx = 1;
        req.size = 20;
        req.setSaveTime(1000);
        apiClient.requestAsync(req, CourseListResponse3.class, new ApiCallback() {
            @Override
            public void onSuccess(int requestId, Object result) {
                CourseListResponse3 resp = (CourseListResponse3) result;
                // A positive error_code is the success case here. Otherwise only the error_descr
                // toast is shown and no pages are built.
                if (resp.error_code > 0) {
                    setupPages(resp);
                    // Starts on the nearby page and checks its tab so the pager and the tabs
                    // agree.
                    viewPager.setCurrentItem(0);
                    tabGroup.check(0);
                } else {
                    ToastUtil.showMessage(getApplicationContext(), resp.error_descr);
                }
            }

            @Override
            public void onFailure(int requestId, String error) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                // Builds the pages without server data and opens the province page (index 2),
                // which does not depend on the course lists.
                setupPages(null);
                viewPager.setCurrentItem(2);
                tabGroup.check(2);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceFrom = getIntent().getStringExtra(EXTRA_FROM);
        // Runs before setupTabs, which uses tabWidth for each button's width.
        tabWidth = screenWidth / tabTitles.length;

        // indicator must already be bound by createContentView at this point.
        indicator.getLayoutParams().width = tabWidth;
        setupTabs();
        loadCourses();
        // Runtime location permission is only checked on Android 6.0 and later. The helper is
        // created lazily and reports back through onPermissionResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper();
            }
            permissionHelper.setCallback(this);
            if (!permissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the platform result to the helper, which calls onPermissionResult.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(boolean isSuccess, String permission) {
        if (isSuccess) {
            LocationHelper loc = new LocationHelper(this);
            // When permission is granted, starts a location request with a null callback. A denial
            // does nothing.
            loc.requestLocation(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Code 100 matches the search launch in onRightButtonClick. The chosen data is passed
            // back unchanged and this screen closes.
            if (requestCode == 100) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 初始化UI
     */
    @Override
    @SuppressLint("InflateParams")
    protected View createContentView() {
        setTitle("选择球场");
        setRightText("搜索");
        // 内容区域
        View layout = getLayoutInflater().inflate(R.layout.tab_pageview_layout, null);
        // These four views are used later by the tab, indicator and pager code.
        scrollTabs = (HorizontalScrollView) layout.findViewById(R.id.tabwidget_scrollview_layout);
        tabGroup = (RadioGroup) layout.findViewById(R.id.tabwidget_tabs_layout);
        indicator = (ImageView) layout.findViewById(R.id.tabwidget_indicator_layout);
        viewPager = (MyViewPager) layout.findViewById(R.id.tab_content_layout);
        return layout;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Intent intent = new Intent(this, CourseListActivity.class);
        intent.putExtra("searchmode", true);
        // The from value is forwarded only when non-empty, so the search screen sees no extra
        // instead of an empty one.
        if (!StringUtils.isEmpty(sourceFrom)) {
            intent.putExtra(EXTRA_FROM, sourceFrom);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Hosts the fragments as pages by adding them without a container and moving their views in
     * and out of the pager. It also forwards page events to a PageListener.
     */
    public class CoursePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Fragment> fragments;
        // 每个Fragment对应一个Page
        private FragmentManager fragmentManager;
        private ViewPager viewPager;
        /**
         * Index of the page last selected, starting at 0. onPageSelected pauses it before
         * switching.
         */
        private int currentPosition = 0;

        public CoursePagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
            this.fragments = fragments;
            this.fragmentManager = fragmentManager;
            this.viewPager = viewPager;
            viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        private PageListener pageListener;

        public void setPageListener(PageListener listener) {
            pageListener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the fragment stays added, so instantiateItem can reattach
            // the same view later.
            container.removeView(fragments.get(position).getView());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // Fragments are added without a container id, tagged by simple class name, so both
            // CourseListFragments share one tag. executePendingTransactions runs the add at once
            // so getView() below is available.
            if (!fragment.isAdded()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            // Attaches the view only when it has no parent, so a view that is already in the
            // container is not added twice.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }
            return fragment.getView();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the fragment's view as the page key, so identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (this.pageListener != null) {
                this.pageListener.onPageStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (this.pageListener != null) {
                this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Page changes drive lifecycle calls by hand. Going from 0 to 2 pauses nearby, then
            // starts and resumes province if it is added, and sets currentPosition to 2.
            fragments.get(currentPosition).onPause();
            if (fragments.get(position).isAdded()) {
                fragments.get(position).onStart();
                fragments.get(position).onResume();
            }
            currentPosition = position;
            if (this.pageListener != null) {
                this.pageListener.onPageSelected(position);
            }
        }
    }

    /**
     * No-op base, so subclasses override only the events they need.
     */
    public class PageListener {
        public void onPageStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }
    }

    /**
     * 同步tab滚动指示器与ViewPager
     */
    class ScrollSyncListener extends PageListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator follows the drag, e.g. position 1 with offset 0.5 and tabWidth 360
            // gives x = 540.
            float xTran = (position + positionOffset) * tabWidth;
            indicator.setX(xTran);
            // The tab strip scrolls only once x reaches the last tab's start (720 for three tabs
            // of 360). With three pages the largest x is 720, so it scrolls to 0.
            if (xTran >= tabWidth * (tabTitles.length - 1)) {
                scrollTabs.smoothScrollTo((int) (xTran - tabWidth * (tabTitles.length - 1)), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the checked tab in step with pages changed by swiping.
            tabGroup.check(position);
        }
    }
}
