/*
 * Home timeline tab: a ViewPager of three TimelineFragment pages with a RadioGroup tab strip above
 * it and an indicator bar that follows the swipe. onCreateView inflates rootView once and reuses
 * it later. onViewCreated builds the pages and tabs only when none exist yet. TabPagerAdapter adds
 * each page as a child fragment when it is needed, calls the page lifecycle methods when the page
 * changes, and passes scroll events to IndicatorPageCallback, which moves the indicator and checks
 * the matching tab. Tab ids equal page indexes, and that one number links tabTitles, the fragments
 * list, the checked tab and the pager's current item.
 */
package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.ui.timeline.TimeLineNewsActivity;
import com.solrenor.brother.ui.timeline.TimelineFragment;
import com.solrenor.brother.widget.MyViewPager;
import com.solrenor.brother.widget.RedPointImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeTimelineFragment extends HomeTabFragment implements View.OnClickListener {
    /**
     * Pixel width of the indicator. It is 0 until the first layout measures the first tab.
     */
    private int indicatorWidth;
    /**
     * Tab checked when the view is first built; it also picks the first analytics event.
     */
    private int selectedTabIndex;
    RadioGroup tabGroup;
    ImageView indicator;
    MyViewPager viewPager;
    private ArrayList<TimelineFragment> fragments;
    View rootView;
    private RedPointImageView msgButton;
    private ImageView editButton;
    /**
     * Position i here labels page i in fragments.
     */
    private String[] tabTitles = {"最新", "精选", "关注"};
    private TabPagerAdapter adapter;
    /**
     * Name of the last tracked tab event, used to skip sending the same event twice in a row.
     */
    private String lastTrackName = "";

    private void setupTabs() {
        tabGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            // Each button's id is set to its index i below, so the RadioGroup checked id can be
            // used directly as a page index.
            RadioButton vt = (RadioButton) app.getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
            vt.setGravity(Gravity.CENTER);
            vt.setBackgroundResource(R.drawable.trans_drawable);
            vt.setTextColor(getResources().getColorStateList(R.color.text_color_white_blue));
            vt.setId(i);
            vt.setText(tabTitles[i]);
            vt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
            param.leftMargin = DensityUtil.dip2px(app, 16);
            param.rightMargin = DensityUtil.dip2px(app, 16);
            vt.setLayoutParams(param);
            tabGroup.addView(vt);

            // A second tap within 400 ms refreshes the visible timeline
            vt.setOnClickListener(new View.OnClickListener() {
                // One timestamp per tab listener. The first tap compares against 0 and so never
                // triggers a refresh.
                long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime <= 400) {
                        refreshVisibleFragments();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            });
        }
        ViewTreeObserver vto = tabGroup.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener only exists from API 16. On older versions the
                // listener stays and resizes the indicator on every layout.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (tabGroup.getWidth() > 0) {
                        tabGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
                // Fits the indicator to the first tab and places it under that tab, since the
                // pager starts at page 0 when no other page is selected.
                indicatorWidth = tabGroup.getChildAt(0).getWidth();
                indicator.getLayoutParams().width = indicatorWidth;
                indicator.setX(tabGroup.getLeft() + tabGroup.getChildAt(0).getLeft());
                indicator.setBackgroundColor(getResources().getColor(R.color.color_0099ff));
                indicator.requestLayout();
            }
        });
    }

    /**
     * The list order sets the page order: index 0 uses sortType 2, index 1 uses sortType 3 and
     * index 2 uses sortType 1. This order has to match tabTitles.
     */
    private void initFragments() {
        fragments = new ArrayList<TimelineFragment>();
        TimelineFragment fragment1 = new TimelineFragment();
        fragment1.sortType = 2;
        TimelineFragment fragment2 = new TimelineFragment();
        fragment2.sortType = 3;
        TimelineFragment fragment3 = new TimelineFragment();
        fragment3.sortType = 1;
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        // The constructor sets itself as the pager's adapter and page listener, so viewPager must
        // already be found in onCreateView.
        adapter = new TabPagerAdapter(getChildFragmentManager(), viewPager, fragments);
        adapter.setPageCallback(new IndicatorPageCallback());
    }

    /**
     * Hooks called by TabPagerAdapter: a with the scroll state, b with each scroll step, c with
     * the newly selected page. IndicatorPageCallback overrides b and c.
     */
    public class PageCallback {
        public void a(int currentPageIndex) {

        }

        public void b(int currentPageIndex, float positionOffset, int positionOffsetPixels) {
            throw null;
        }

        public void c(int currentPageIndex) {
            throw null;
        }
    }

    public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private int currentPosition = 0;
        private PageCallback pageCallback;
        private List<TimelineFragment> fragments;
        private FragmentManager fragmentManager;
        private ViewPager viewPager;

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setPageCallback(PageCallback pageCallback) {
            this.pageCallback = pageCallback;
        }

        public TabPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<TimelineFragment> fragments) {
            super();
            this.fragments = fragments;
            this.fragmentManager = fragmentManager;
            this.viewPager = viewPager;
            // Sets itself up here, so constructing the adapter is enough to wire the pager.
            this.viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the fragment stays added, so a later instantiateItem
            // skips the transaction and reuses the same view.
            View fv = fragments.get(position).getView();
            container.removeView(fv);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = fragments.get(position);
            if (!f.isAdded()) {
                // The fragment is added without a container. executePendingTransactions runs it at
                // once, so getView() below already returns the created view.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(f, f.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
            // this check is needed! otherwise we might add the child view to the
            // parent twice.
            if (f.getView().getParent() == null) {
                container.addView(f.getView());
            }
            // The page key is the fragment's view, so isViewFromObject can compare by identity.
            return f.getView();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (pageCallback != null)
                pageCallback.a(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (pageCallback != null)
                pageCallback.b(arg0, arg1, arg2);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Lifecycle methods are called directly: the old page is paused, and the new one is
            // started and resumed only if it is already added. currentPosition is updated
            // afterwards, so the pause always targets the page being left.
            fragments.get(currentPosition).onPause();
            if (fragments.get(arg0).isAdded()) {
                fragments.get(arg0).onStart();
                fragments.get(arg0).onResume();
            }
            currentPosition = arg0;
            if (pageCallback != null)
                pageCallback.c(arg0);
        }

    }

    class IndicatorPageCallback extends PageCallback {

        @Override
        public void b(int currentPageIndex, float positionOffset, int positionOffsetPixels) {
            // Distance between the first two tabs. It is negative when the tabs run left to right,
            // and it needs at least two tabs.
            float tabDelta = tabGroup.getChildAt(0).getLeft() - tabGroup.getChildAt(1).getLeft();
            // Slides the indicator between tabs in step with the swipe. Example: tabs at lefts 32
            // and 132 give tabDelta -100, so page 0 at offset 0.5 places the indicator at
            // groupLeft + 32 + 50, halfway to the second tab.
            indicator.setX(tabGroup.getLeft() + tabGroup.getChildAt(currentPageIndex).getLeft() - tabDelta * positionOffset);

            final TimelineFragment curFragment = fragments.get(currentPageIndex);
            // On each scroll step, if the current page's list footer is showing, more items are
            // loaded.
            if (curFragment != null && curFragment.getLoadMoreList() != null && curFragment.getLoadMoreList().getFooterView() != null
                    && curFragment.getLoadMoreList().getFooterView().getVisibility() != View.GONE) {
                curFragment.getLoadMoreList().loadMore();
            }
        }

        @Override
        public void c(int currentPageIndex) {
            // Checking the tab fires onCheckedChanged. Because arg1 then equals the pager's
            // current item, that listener does not move the pager again.
            tabGroup.check(currentPageIndex);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the current page when it is visible. The return value tells the caller
        // whether the press was consumed.
        if (fragments.get(viewPager.getCurrentItem()).isVisible())
            return fragments.get(viewPager.getCurrentItem()).onBackPressed();
        else
            return super.onBackPressed();
    }

    /**
     * Called on a quick double tap of any tab; it refreshes every page that is visible at that
     * moment.
     */
    public void refreshVisibleFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f.isVisible()) {
                ((TimelineFragment) f).scrollToTopAndRefresh();
            }
        }
    }

    public void showMsgRedPoint(boolean hasUnreadMsg) {
        msgButton.setRedPointVisible(hasUnreadMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also passed straight to the page at the pager's current item.
        fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_tab_timeline_edit_btn) {
            Analytics.trackEvent(app, "动态_发布");
            // The publish menu opens on the page the adapter last recorded as selected.
            fragments.get(adapter.getCurrentPosition()).showPublishMenu();
        } else if (v.getId() == R.id.home_tab_timeline_msg_btn) {
            Analytics.trackEvent(app, "动态_消息");
            Intent i = new Intent(app, TimeLineNewsActivity.class);
            startActivity(i);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once and kept, so tabs, pager and child fragments survive later
        // onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_tab_timeline_layout, null);
            tabGroup = (RadioGroup) rootView.findViewById(R.id.tabwidget_tabs_layout);
            indicator = (ImageView) rootView.findViewById(R.id.tabwidget_indicator_layout);
            viewPager = (MyViewPager) rootView.findViewById(R.id.tab_content_layout);
            indicatorWidth = 0;
            // The indicator starts with zero width, so nothing shows until the global layout
            // listener measures the tabs.
            indicator.getLayoutParams().width = indicatorWidth;
            indicator.setBackgroundColor(getResources().getColor(R.color.color_0099ff));
            msgButton = (RedPointImageView) rootView.findViewById(R.id.home_tab_timeline_msg_btn);
            editButton = (ImageView) rootView.findViewById(R.id.home_tab_timeline_edit_btn);
            msgButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            return rootView;
        } else {
            // A view can have only one parent, so the cached rootView is detached from its old
            // container before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This guard stops a reused rootView from building a second set of pages and tabs.
        if (fragments == null || fragments.size() == 0) {
            this.initFragments();
            this.setupTabs();
            // The tab is checked before the listener is attached, so this first check does not
            // move the pager.
            tabGroup.check(selectedTabIndex);
            lastTrackName = "动态" + "_" + tabTitles[selectedTabIndex];
            Analytics.trackEvent(app, lastTrackName);
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                @SuppressLint("ResourceType")
                public void onCheckedChanged(android.widget.RadioGroup arg0, int arg1) {
                    // Ignores ids with no tab and checks that match the current page, such as
                    // those made by IndicatorPageCallback.c.
                    if (tabGroup.getChildAt(arg1) != null && arg1 != viewPager.getCurrentItem()) {
                        String trackName = "动态" + "_" + tabTitles[arg1];
                        if (!lastTrackName.equals(trackName)) {
                            lastTrackName = trackName;
                            Analytics.trackEvent(app, lastTrackName);
                        }
                        viewPager.setCurrentItem(arg1, true);
                    }
                }
            });
        }

    }
}
