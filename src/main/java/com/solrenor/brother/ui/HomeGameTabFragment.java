/*
 * Hosts four game list pages in a ViewPager under a row of radio buttons, with a sliding indicator
 * beneath them. Button ids equal page indices: a checked id picks the page, and a selected page
 * checks its button. TabPagerAdapter adds each child fragment through the child FragmentManager
 * and puts the fragment's view into the pager itself. It passes page events on to an
 * IndicatorPageListener that moves the indicator. onCreateView sets tabWidth and finds the views
 * that onViewCreated then uses to build the pager and tabs.
 */
package com.solrenor.brother.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solrenor.brother.ui.game.GameListFragment;
import com.solrenor.brother.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeGameTabFragment extends HomeTabFragment {

    /**
     * Order matches the pages in initPager: direct_seeding, apply, yueqiu, schedule.
     */
    private String[] tabTitles = {"直播", "报名", "约球", "日程"};
    private int selectedTab;
    /**
     * Last logged tab event; choosing the same title again logs nothing.
     */
    private String currentTitle = "";
    MyViewPager viewPager;
    RadioGroup tabGroup;
    ImageView indicator;

    private ArrayList<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    /**
     * Screen width split evenly among the tabs, for example 1080 / 4 = 270 px.
     */
    private int tabWidth;

    private void initTabs() {
        tabGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton rb = (RadioButton) app.getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
            rb.setGravity(Gravity.CENTER);
            rb.setBackgroundResource(R.drawable.trans_drawable);
            rb.setTextColor(getResources().getColorStateList(R.color.text_color_white_blue));
            // The id equals the index, which onCheckedChanged uses as the page index.
            rb.setId(i);
            rb.setText(tabTitles[i]);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rb.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            tabGroup.addView(rb);
        }
    }

    private void initPager() {
        fragments = new ArrayList<Fragment>();
        GameListFragment zhibo = new GameListFragment();
        zhibo.setType("direct_seeding");
        GameListFragment baoming = new GameListFragment();
        baoming.setType("apply");
        GameListFragment yueqiu = new GameListFragment();
        yueqiu.setType("yueqiu");
        GameListFragment calendar = new GameListFragment();
        calendar.setType("schedule");

        fragments.add(zhibo);
        fragments.add(baoming);
        fragments.add(yueqiu);
        fragments.add(calendar);

        // The adapter constructor installs itself on viewPager as both adapter and page listener.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), viewPager, fragments);
        pagerAdapter.setListener(new IndicatorPageListener());
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Only pages currently visible are refreshed.
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).isVisible()) {
                    GameListFragment f = (GameListFragment) fragments.get(i);
                    f.refreshData();
                }
            }
        }
    }

    /**
     * Scrolls each visible game list to the top and refreshes it. Call only after onViewCreated,
     * where fragments is built.
     */
    public void refreshAllGames() {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof GameListFragment && fragment.isVisible()) {
                GameListFragment gam = (GameListFragment) fragment;
                gam.scrollToTopAndRefresh();
            }
        }
    }

    /**
     * Passes the intent only to the page at the pager's current item, and only if that page is
     * visible.
     */
    public void forwardToCurrent(Context context, Intent intent) {
        HomeGameListFragment h = (HomeGameListFragment) fragments.get(viewPager.getCurrentItem());
        if (h != null && h.isVisible()) {
            h.handleBroadcast(context, intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_tab_game_layout, null);
        tabGroup = (RadioGroup) root.findViewById(R.id.tabwidget_tabs_layout);
        indicator = (ImageView) root.findViewById(R.id.tabwidget_indicator_layout);
        viewPager = (MyViewPager) root.findViewById(R.id.tab_content_layout);

        tabWidth = app.screenWidth / tabTitles.length;
        indicator.getLayoutParams().width = tabWidth;
        indicator.setBackgroundColor(getResources().getColor(R.color.color_0099ff));

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPager();
        initTabs();
        selectedTab = 0;
        // Checked before the listener is attached, so onCheckedChanged does not run here. The
        // first tab's event is logged directly below.
        tabGroup.check(selectedTab);
        viewPager.setCurrentItem(selectedTab);
        currentTitle = "比赛_" + tabTitles[selectedTab];
        Analytics.trackEvent(app, currentTitle);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids without a button are ignored. Returning when the pager already shows the
                // page ends the round trip in which onPageSelected checks a button and lands back
                // here.
                if (tabGroup.getChildAt(checkedId) != null) {
                    if (checkedId == viewPager.getCurrentItem()) {
                        return;
                    }
                    String title = "比赛_" + tabTitles[checkedId];
                    if (!currentTitle.equals(title)) {
                        currentTitle = title;
                        Analytics.trackEvent(app, title);
                    }

                    viewPager.setCurrentItem(checkedId, true);
                }
            }
        });
    }

    /**
     * Base receiver for page events. Subclasses must override onPageScrolled and onPageSelected,
     * because the base versions throw.
     */
    public class PageListener {
        public void onPageScrolled(int i, float v, int i1) {
            throw new NullPointerException();
        }

        public void onPageSelected(int position) {
            throw new NullPointerException();
        }

        public void onScrollStateChanged(int state) {
        }
    }

    class IndicatorPageListener extends PageListener {
        @Override
        public void onPageScrolled(int position, float posOffset, int posOffsetPix) {
            // The indicator follows the drag: tabWidth 270, position 1 and offset 0.5 give x = 405
            // px.
            float x = tabWidth * (position + posOffset);
            indicator.setX(x);
        }

        @Override
        public void onPageSelected(int position) {
            tabGroup.check(position);
        }
    }

    /**
     * The page object is the fragment's root view, not the fragment.
     */
    public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;
        private ViewPager viewPager;
        private PageListener listener;
        /**
         * Last selected page, starting at 0 to match the first page shown.
         */
        private int position = 0;

        public void setListener(PageListener listener) {
            this.listener = listener;
        }

        public TabPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
            this.fragments = fragments;
            this.fragmentManager = fm;

            this.viewPager = viewPager;
            viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the pager; the fragment stays added and instantiateItem reuses
            // it.
            container.removeView(fragments.get(position).getView());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);

            // Each fragment is added once, without a container, under its class name.
            // executePendingTransactions runs the add now, so the fragment's view can be read
            // below.
            if (!fragment.isAdded()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }

            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }

            return fragment.getView();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity match, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public void onPageSelected(int position) {
            // Pauses the previous page, then starts and resumes the new one if it is added, and
            // records the new index.
            fragments.get(this.position).onPause();
            if (fragments.get(position).isAdded()) {
                fragments.get(position).onStart();
                fragments.get(position).onResume();
            }
            this.position = position;

            if (null != listener) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (null != listener) {
                listener.onScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (null != listener) {
                listener.onPageScrolled(arg0, arg1, arg2);
            }
        }
    }
}
