/*
 * Manages check-in for a game's players on two swipeable pages, checked-in and not checked-in,
 * switched by a radio-button tab bar with a sliding indicator. The squads passed in the "data"
 * extra are split by checkin_status and pay_status into three public lists. A result from request
 * code 200 moves the returned player between those lists, then the visible page's fragment is
 * refreshed. Tab ids equal page indexes, so each listener drives the other: swiping checks a tab,
 * and checking a tab sets the page. onCreate builds tabs and pages on the views found in
 * createContentView.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class GameCheckinManagerActivity extends BaseTitleActivity {

	String gameId;
	/**
	 * Replaced in onCreate by the "data" extra. splitPlayersByStatus reads each squad's
	 * squad_user_list, so that list must be non-null.
	 */
	ArrayList<Squad> squads  = new ArrayList<Squad>();
	
	/** 用于切换页的HorizontalScrollView */
	HorizontalScrollView tabScrollView;
	/** 用于切换页 */
	RadioGroup tabGroup;
	/** Tab下方的指示条 */
	ImageView indicator;
	/** 每个Tab的宽度 **/
	private int  tabWidth;
	/** 用于显示数据的ViewPager */
	MyViewPager viewPager;
	/** ViewPager的适配器 */
	CheckinPagerAdapter pagerAdapter;
	public ArrayList<GroupMember2> paidCheckedIn = new ArrayList<GroupMember2>();  //已经签到并且缴费
	public ArrayList<GroupMember2> checkedInUnpaid = new ArrayList<GroupMember2>(); //已经签到但未缴费
	public ArrayList<GroupMember2> notCheckedIn = new ArrayList<GroupMember2>(); //没有签到(包含没有缴费的情况)

	CheckinManagerFragment checkedInFragment; //已签到球员页
	CheckinPlayerFragment notCheckedInFragment; //未签到球员页

	/**
	 * Position in this list is the page index: 0 for checked-in, 1 for not checked-in, matching
	 * tabTitles.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	/** Tab的标签 */
	static private String[] tabTitles = new String[] { "已签到球员", "未签到球员"};
	
	/** Page切换监听者 */
	public abstract class PageScrollListener {
		/**
		 * No-op by default, so subclasses need only handle scrolling and selection.
		 */
		public void scrollStateChanged(int state) {}
		abstract public void pageScrolled(int position, float positionOffset, int positionOffsetPixels);
		abstract public void pageSelected(int position);
	}

	class CheckinPageListener extends PageScrollListener {
        @Override
		public void pageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Example: tabWidth 540, position 0, offset 0.5 puts the indicator at 270. The strip
			// scrolls only once length reaches 540 (one tab times tabTitles.length - 1), and then
			// to length - 540.
			float length = positionOffset + position;
			length *= tabWidth;
			indicator.setX(length);
			if (length >= tabWidth * (tabTitles.length - 1)) {
				tabScrollView.smoothScrollTo(
						(int)(length - tabWidth * (tabTitles.length - 1)), 0);
			}
		}

        @Override
		public void pageSelected(int position) {
			// Relies on setupTabs giving each RadioButton its index as id. Checking the tab fires
			// onCheckedChanged, which sets the same page again.
			tabGroup.check(position);
		}
    }
	
	/** ViewPager的页面适配器 */
	public class CheckinPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

		/**
		 * Page last selected, so onPageSelected can pause it when another page is chosen.
		 */
		private int currentPosition = 0;
		private PageScrollListener listener;
		private List<Fragment> fragmentList;
		private FragmentManager fragmentManager;
		private ViewPager viewPager;

		public CheckinPagerAdapter(FragmentManager fragmentManager,
				ViewPager viewPager, List<Fragment> fragmentList) {
			this.fragmentList = fragmentList;
			this.fragmentManager = fragmentManager;
			this.viewPager = viewPager;
			// The adapter attaches itself to the pager as both adapter and page-change listener.
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		public void setScrollListener(PageScrollListener listener) {
			this.listener = listener;
		}

        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the fragment stays added, and instantiateItem reattaches the
			// view later.
			container.removeView(fragmentList.get(position).getView());
		}

        @Override
		public int getCount() {
			return fragmentList.size();
		}

        @Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragmentList.get(position);
			// A fragment not yet added is added by tag with no container. The transaction is
			// executed at once so getView() is non-null below.
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				fragmentManager.executePendingTransactions();
			}

			// Skips addView while the view is still attached, since a view that has a parent
			// cannot be added again.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}

			return fragment.getView();
		}

        @Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its fragment's view, which is what instantiateItem returns.
			return view == object;
		}

        @Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.scrollStateChanged(state);
			}
		}

        @Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener != null) {
				listener.pageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

        @Override
		public void onPageSelected(int position) {
			// Calls fragment lifecycle methods directly: the old page gets onPause, and the new
			// one gets onStart and onResume only if it is already added.
			fragmentList.get(currentPosition).onPause();

			if (fragmentList.get(position).isAdded()) {
				fragmentList.get(position).onStart();
				fragmentList.get(position).onResume();
			}
			currentPosition = position;
			if (listener != null) {
				listener.pageSelected(position);
			}
		}
	}

	/** 为控件赋值 */
	private void setupPager() {
		// splitPlayersByStatus fills the three lists before the pager and its pages are built.
		checkedInFragment = new CheckinManagerFragment();
		notCheckedInFragment = new CheckinPlayerFragment();
		splitPlayersByStatus();
		
		fragments.add(checkedInFragment);
		fragments.add(notCheckedInFragment);
		
		pagerAdapter = new CheckinPagerAdapter(getSupportFragmentManager(),
				viewPager, fragments);
		viewPager.setAdapter(pagerAdapter);
		//设置滑动页面的时候tab栏需要适配的监听
		pagerAdapter.setScrollListener(new CheckinPageListener());
	}

	
	/** 初始化Tab栏 **/
	@SuppressLint("InflateParams")
	private void setupTabs() {
		//为每个tab布置样式
		tabGroup.removeAllViews();
		// Each tab is tabWidth wide and gets id i, its page's index in fragments.
		for (int i  = 0; i < tabTitles.length; i++) {
			RadioButton button = (RadioButton) getLayoutInflater()
					.inflate(R.layout.tab_pageview_indicator_layout, null);
			button.setTextColor(getResources().getColorStateList(R.color.text_color_black_blue));

			button.setId(i);
			button.setText(tabTitles[i]);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			button.setLayoutParams(layoutParams);
			tabGroup.addView(button);
		}
		
		for (int i = 0; i < tabTitles.length - 1; i++) {
			View view = new View(this);
			view.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
			
			RelativeLayout relativeLayout = (RelativeLayout)tabGroup.getParent();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					1, DensityUtil.dip2px(this, 35));
			// One divider between each pair of tabs. With two tabs on a 1080 px screen, a single
			// divider sits at 540.
			layoutParams.leftMargin = (screenWidth / tabTitles.length) * (i + 1);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayout.addView(view, layoutParams);
		}
		
		//注册tab切换的监听事件
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public  void onCheckedChanged(RadioGroup group, int checkedId) {
				// getChildAt(checkedId) treats the id as a child index, which holds because ids
				// were set to indexes. Switching tabs also refreshes that page's fragment if it is
				// added.
				if (tabGroup.getChildAt(checkedId) != null) {
					viewPager.setCurrentItem(checkedId, true);
					if (checkedId == 0) {
						if (checkedInFragment != null && checkedInFragment.isAdded()) {
							checkedInFragment.refreshViews();
						}
					} 
					if (checkedId == 1) {
						if (notCheckedInFragment != null && notCheckedInFragment.isAdded()) {
							notCheckedInFragment.refreshPlayers();
						}
					} 
				}
			}
		});
		
	}
	
	/**
	 * Each player goes into exactly one list: checked in with pay_status 1, checked in with
	 * pay_status 0, or notCheckedIn for everything else, including checkin_status 1 with any other
	 * pay_status.
	 */
	public void splitPlayersByStatus() {
		paidCheckedIn.clear();
		checkedInUnpaid.clear();
		notCheckedIn.clear();
		
		for (int j = 0; j < squads.size(); j++) {
			 for (int i = 0; i < squads.get(j).squad_user_list.size(); i++) {
				 GroupMember2 player = squads.get(j).squad_user_list.get(i);
				 if (player.checkin_status == 1 && player.pay_status == 1) {
					 paidCheckedIn.add(player);
				 } else if (player.checkin_status == 1 && player.pay_status == 0) {
					 checkedInUnpaid.add(player);
				 } else {
					 notCheckedIn.add(player);
				 }
			 }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Only RESULT_OK for request code 200 is handled; a null "result" player changes nothing.
		if (resultCode == RESULT_OK && requestCode == 200) {
			GroupMember2 player = (GroupMember2)data.getSerializableExtra("result");
			if (player != null) {
				//当前是已签到球员页
				if (viewPager.getCurrentItem()==0) {
					// Example: a player in checkedInUnpaid who comes back with checkin 1 and pay 1
					// moves to paidCheckedIn. Coming back with checkin 1 and pay 0 while already
					// unpaid matches no branch, so nothing moves.
					if (player.checkin_status == 1 && player.pay_status == 1 &&
							checkedInUnpaid.contains(player)) {
						checkedInUnpaid.remove(player);
						if (!paidCheckedIn.contains(player)) {
							paidCheckedIn.add(player);
						}
					} else if (player.checkin_status == 1 && player.pay_status == 0 &&
							paidCheckedIn.contains(player)) {
						paidCheckedIn.remove(player);
						if (!checkedInUnpaid.contains(player)) {
							checkedInUnpaid.add(player);
						}
					} else if (player.checkin_status == 0) {
						if (checkedInUnpaid.contains(player) || 
								paidCheckedIn.contains(player)) {
							if (checkedInUnpaid.contains(player)) {
								checkedInUnpaid.remove(player);
							} else if (paidCheckedIn.contains(player)) {
								paidCheckedIn.remove(player);
							}
							if (!notCheckedIn.contains(player)) {
								notCheckedIn.add(player);
							}
						}
					}
					checkedInFragment.refreshViews();
				} else if (viewPager.getCurrentItem() == 1) {
					//当前是未签到球员页
					if (player.checkin_status == 1 && player.pay_status == 1 &&
							notCheckedIn.contains(player)) {
						notCheckedIn.remove(player);
						if (!paidCheckedIn.contains(player)) {
							paidCheckedIn.add(player);
						}
					} else if (player.checkin_status == 1 && player.pay_status == 0 &&
							notCheckedIn.contains(player)) {
						notCheckedIn.remove(player);
						if (!checkedInUnpaid.contains(player)) {
							checkedInUnpaid.add(player);
						}
					}
					notCheckedInFragment.refreshPlayers();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK with no data, whatever changed.
		setResult(RESULT_OK);
		finish();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameId = getIntent().getStringExtra("gameid"); 
		squads  = (ArrayList<Squad>) getIntent().getSerializableExtra("data");
		// With no squads a toast shows and setup is skipped, so the screen has no tabs or pages.
		if (squads == null || squads.size() <= 0) {
			ToastUtil.showMessage(getApplicationContext(), "数据不存在");
			return;
		}
		// Splits the screen width evenly across the tabs; the indicator is one tab wide.
		tabWidth = screenWidth / tabTitles.length;
		indicator.getLayoutParams().width = tabWidth;
		setupTabs();
		setupPager();
		// Starts on page 0 with tab 0 checked so the tab and page agree.
		viewPager.setCurrentItem(0);
		tabGroup.check(0);
	}

	@Override
	protected View createContentView() {
		setTitle("管理签到");
		// Only finds the views here; tabs and pages are set up in onCreate.
		LinearLayout rootView = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_pageview_layout, null);
		tabScrollView = (HorizontalScrollView)rootView.findViewById(R.id.tabwidget_scrollview_layout);
		tabGroup = (RadioGroup)rootView.findViewById(R.id.tabwidget_tabs_layout);
		indicator = (ImageView)rootView.findViewById(R.id.tabwidget_indicator_layout);
		viewPager = (MyViewPager)rootView.findViewById(R.id.tab_content_layout);
		return rootView;
	}

}
