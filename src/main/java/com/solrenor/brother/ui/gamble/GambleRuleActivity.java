/*
 * Shows two pages of gamble rules in a swipeable pager: the shared rules ("sys") and one user's
 * own rules ("user"). A row of radio tabs and a sliding indicator image stay in step with the
 * pager. Tab clicks move the pager, and FragmentTabAdapter reports page changes back through a
 * PageChangeCallback, here TabSyncCallback. The "from" extra is passed to both lists and decides
 * what the add-rule screen is told to do. When "from" is "select", a rule created there is passed
 * straight back to this screen's caller.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则列表(江湖规则/我的规则)
 */
public class GambleRuleActivity extends BaseTitleActivity {
    /**
     * The tab count is taken from this array, and it sets both the tab width and the number of
     * pages the indicator spans.
     */
    public static String[] tabTitles = new String[] {"江湖规则", "我的规则"};
    private int tabWidth;
    HorizontalScrollView scrollView;
    RadioGroup tabGroup;
    MyViewPager viewPager;
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    FragmentTabAdapter pagerAdapter;
    GambleRuleListFragment userFragment, sysFragment;
    private String uid, from;
    ImageView indicator;

    private void setupPager() {
        // Both pages use the same fragment class, told apart by ruleSource. Only the user page
        // gets a userId.
        sysFragment = new GambleRuleListFragment();
        sysFragment.from = from;
        sysFragment.ruleSource = "sys";
        userFragment = new GambleRuleListFragment();
        // Without a "uid" extra, the user page shows the signed-in user's rules, read from
        // UserPrefs and turned into a string.
        userFragment.userId = StringUtils.isEmpty(uid) ? UserPrefs.getUid(getApplicationContext()) + "" : uid;
        userFragment.from = from;
        userFragment.ruleSource = "user";
        // The list order fixes the page indexes, system rules at 0 and user rules at 1. These
        // match the tab ids set in setupTabs.
        fragments.add(sysFragment);
        fragments.add(userFragment);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), viewPager, fragments);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setPageListener(new TabSyncCallback());
    }

    /**
     * 装载标签
     */
    @SuppressLint("InflateParams")
    private void setupTabs() {
        tabGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton tabItem = (RadioButton) getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
            tabItem.setTextColor(getResources().getColorStateList(R.color.text_color_black_blue));
            // Tab ids are set to their index, so a checked id can be used directly as a pager
            // position.
            tabItem.setId(i);
            tabItem.setText(tabTitles[i]);
            tabItem.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            tabGroup.addView(tabItem);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The child lookup ignores ids that aren't a tab index, such as -1 when the group
                // has no selection.
                if (tabGroup.getChildAt(checkedId) != null) {
                    viewPager.setCurrentItem(checkedId, true);
                }
            }
        });
    }

    private void initPager() {
        setupPager();
        // The pager and the tab row both start on the first page.
        viewPager.setCurrentItem(0);
        tabGroup.check(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 21 is the add-rule screen started from the right button. In select mode
            // its result is forwarded unchanged and this screen closes.
            if (requestCode == 21 && "select".equals(from)) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen width is split evenly: with a width of 1080px and two titles, each tab and
        // the indicator are 540px wide.
        tabWidth = screenWidth / tabTitles.length;
        // The indicator and tab views used here are the ones found in createContentView, so they
        // must already be assigned at this point.
        indicator.getLayoutParams().width = tabWidth;
        // The indicator is inset by 30dp on each side, so its visible mark is narrower than the
        // tab.
        indicator.setPadding(DensityUtil.dip2px(this, 30), 0, DensityUtil.dip2px(this, 30), 0);
        setupTabs();
        initPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user page's rules are reloaded each time the screen returns to the foreground, for
        // example after a rule is added. This only happens once its fragment is attached.
        if (null != userFragment && userFragment.isAdded() && !userFragment.isDetached()) {
            userFragment.loadUserRules();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        uid = getIntent().getStringExtra("uid");
        from = getIntent().getStringExtra("from");
        setTitleText(R.string.gamble_rule_text);
        setRightText("添加规则");
        View contentView = getLayoutInflater().inflate(R.layout.tab_pageview_layout, null);
        scrollView = (HorizontalScrollView) contentView.findViewById(R.id.tabwidget_scrollview_layout);
        tabGroup = (RadioGroup) contentView.findViewById(R.id.tabwidget_tabs_layout);
        indicator = (ImageView) contentView.findViewById(R.id.tabwidget_indicator_layout);
        viewPager = (MyViewPager) contentView.findViewById(R.id.tab_content_layout);
        return contentView;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Intent addIntent = new Intent(this, GambleAddRuleActivity.class);
        // Add and modify flows open the editor in plain "add" mode. Select mode uses "add_select",
        // and any other "from" value sends no "operate" extra.
        if ("add".equals(from) || "modify".equals(from)) {
            addIntent.putExtra("operate", "add");
        } else if ("select".equals(from)) {
            addIntent.putExtra("operate", "add_select");
        }
        startActivityForResult(addIntent, 21);
    }

    //Fragment的适配器PageChange
    public class FragmentTabAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Fragment> fragments;
        private FragmentManager fragmentManager;
        /**
         * This is the page treated as current by onPageSelected, so that it can be paused when
         * another page is chosen.
         */
        private int currentPosition = 0;
        private ViewPager viewPager;

        public FragmentTabAdapter(FragmentManager fragmentManager, ViewPager pager, List<Fragment> fragments) {
            this.fragments = fragments;
            this.fragmentManager = fragmentManager;
            viewPager = pager;
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the fragment stays added, so a later instantiateItem skips
            // the transaction and re-attaches the view.
            container.removeView(fragments.get(position).getView());
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = this.fragments.get(position);
            // The fragment is added without a container, and the pending transaction runs at once
            // so it is attached before its view is read below.
            if (!fragment.isAdded()) {
                FragmentTransaction ft = this.fragmentManager.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commit();
                this.fragmentManager.executePendingTransactions();
            }

            // The view is attached only when it has no parent, since adding a view that already
            // has a parent throws.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }

            return fragment.getView();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the fragment's view itself, so a page object matches a view
            // by identity.
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            if (pageChangeListener != null) {
                pageChangeListener.onTabScrollStateChanged(arg0);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (pageChangeListener != null) {
                pageChangeListener.onTabScrolled(arg0, arg1, arg2);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // The old page is paused and the new one started and resumed by direct calls. The new
            // page only gets these calls if its fragment is added.
            this.fragments.get(currentPosition).onPause();
            if (fragments.get(arg0).isAdded()) {
                this.fragments.get(arg0).onStart();
                this.fragments.get(arg0).onResume();
            }
            currentPosition = arg0;
            if (pageChangeListener != null) {
                pageChangeListener.onTabSelected(arg0);
            }
        }

        private PageChangeCallback pageChangeListener;

        public void setPageListener(PageChangeCallback onPageChangeListener) {
            this.pageChangeListener = onPageChangeListener;
        }
    }

    /**
     * Every method here is empty, so a subclass overrides just the events it needs.
     */
    public class PageChangeCallback {
        public void onTabScrollStateChanged(int arg0) {
        }

        public void onTabScrolled(int arg0, float arg1, int arg2) {
        }

        public void onTabSelected(int arg0) {
        }
    }

    class TabSyncCallback extends PageChangeCallback {
        @Override
        public void onTabSelected(int arg0) {
            // Keeps the tab row in step when the page changes by swiping. This is the reverse of
            // the tab listener in setupTabs.
            tabGroup.check(arg0);
        }

        @Override
        public void onTabScrolled(int arg0, float arg1, int arg2) {
            // The indicator moves by page position plus swipe fraction: with tabs 540px wide,
            // halfway from page 0 to 1 gives (0 + 0.5) × 540 = 270px.
            float offset = (arg0 + arg1) * tabWidth;
            indicator.setX(offset);
            // The tab row only scrolls once the offset reaches the last tab's start (540px with
            // two tabs). It scrolls by the amount past that point, which is 0 when sitting on the
            // last page.
            if (offset >= tabWidth * (tabTitles.length - 1)) {
                scrollView.smoothScrollTo((int) (offset - tabWidth * (tabTitles.length - 1)), 0);
            }
        }
    }
}
