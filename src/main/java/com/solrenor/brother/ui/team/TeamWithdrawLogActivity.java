/*
 * Shows a team's withdrawal log in two tabs, each a TeamWithdrawListFragment for one status.
 * createContentView sets the tab width to screen width divided by tab count and sizes the
 * indicator to it. onCreate builds the fragments and the TabPagerAdapter, inflates one radio
 * button per title with its index as id, and selects tab 0. Tabs and pager stay in step both ways:
 * checking a radio button moves the pager, and pager callbacks check the matching button and slide
 * the indicator.
 */
package com.solrenor.brother.ui.team;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class TeamWithdrawLogActivity extends BaseTitleActivity{
	RadioGroup tabGroup;
	ImageView indicator;
	MyViewPager viewPager;
	
	/**
	 * Order must match the fragment order in initFragments, because radio ids, tab indices and
	 * pager positions are used as the same number.
	 */
	private String[] tabTitles = new String[]{"处理中", "已处理"};
	private ArrayList<Fragment> fragments;
	private TabPagerAdapter pagerAdapter;

	private int selectedIndex ;
	
	public int teamId;
	
	/**
	 * Set in createContentView; initTabs uses it for each button's width and onScrolled uses it to
	 * place the indicator.
	 */
	private int tabWidth;
	
	private void initTabs(){
		tabGroup.removeAllViews();
		for (int i = 0; i < tabTitles.length; i++) {
			RadioButton radioBtn = (RadioButton) getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
			radioBtn.setGravity(Gravity.CENTER);
			radioBtn.setBackgroundResource(R.drawable.trans_drawable);
			radioBtn.setTextColor(getResources().getColorStateList(R.color.text_color_black_blue));
			// Id equals index, so in onCheckedChanged the checkedId serves as both the child index
			// and the pager position.
			radioBtn.setId(i);
			radioBtn.setText(tabTitles[i]);
			radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			radioBtn.setLayoutParams(layoutParam);
			tabGroup.addView(radioBtn);
		}
	}
	
	private void initFragments(){
		fragments = new ArrayList<Fragment>();
		TeamWithdrawListFragment fragment = new TeamWithdrawListFragment();
		// These strings go out as the request's status parameter, and they are set before the
		// pager adds the fragment.
		fragment.status = "handleing";
		fragment.teamId = teamId;
		fragments.add(fragment);
		
		fragment = new TeamWithdrawListFragment();
		fragment.status = "handled";
		fragment.teamId = teamId;
		fragments.add(fragment);
		
		// The adapter constructor sets itself as viewPager's adapter and page change listener, so
		// viewPager must already be found by createContentView.
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
		pagerAdapter.setPageListener(new TabPageListener());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.team_wallet_withdraw_log);
		teamId = getIntent().getIntExtra("teamid", 0);
		
		initFragments();
		initTabs();
		
		selectedIndex = 0;
		// Checked before the listener below is set, so this first selection does not go through
		// onCheckedChanged.
		tabGroup.check(selectedIndex);
		viewPager.setCurrentItem(selectedIndex);
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View view = tabGroup.getChildAt(checkedId);
				// Skips when the pager already shows that page; this stops a swipe, which checks
				// the radio through onSelected, from moving the pager again.
				if(view != null && checkedId != viewPager.getCurrentItem()){
					viewPager.setCurrentItem(checkedId, true);
				}
			}});
	}

	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.tab_pageview_layout, null);
		tabGroup = (RadioGroup) view.findViewById(R.id.tabwidget_tabs_layout);
		indicator = (ImageView) view.findViewById(R.id.tabwidget_indicator_layout);
		viewPager = (MyViewPager) view.findViewById(R.id.tab_content_layout);
		
		// Integer division; for example, a 1081 px screen with two tabs gives 540 px per tab.
		tabWidth = screenWidth/ tabTitles.length;
		indicator.getLayoutParams().width = tabWidth;
		indicator.setBackgroundColor(getResources().getColor(R.color.color_0099ff));
		
		return view;
	}
	
	class TabPageListener extends PageChangeCallback{
		@Override
		public void onSelected(int index) {
			tabGroup.check(index);
		}

		@Override
		public void onScrolled(int currentItem, float positionOffset,
				int positionOffsetPixels) {
			// The indicator's x is tab width times the fractional page position; for example,
			// offset 0.5 from page 0 with 540 px tabs places it at 270.
			float width = tabWidth* (currentItem+positionOffset);
			indicator.setX(width);
		}
	}
	
	/**
	 * Empty default callbacks, so a subclass overrides only the ones it needs.
	 */
	public class PageChangeCallback{

		public void onScrollStateChanged(int state) {
			
		}

		public void onScrolled(int currentItem, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onSelected(int index) {
		}
	}

	public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{

		private List<Fragment> fragments;  
		private FragmentManager fragmentManager;
		/**
		 * The page whose fragment gets onPause when another page is selected; 0 matches the first
		 * page shown.
		 */
		private int currentPosition = 0;
		private ViewPager viewPager;
		
		private PageChangeCallback pageListener;
		
		public TabPagerAdapter(FragmentManager fm, ViewPager pager, List<Fragment> listFragments) {
			this.fragments = listFragments;
			this.fragmentManager = fm;
			this.viewPager = pager;
			viewPager.setAdapter(this);
			viewPager.setOnPageChangeListener(this);
		}

		public void setPageListener(PageChangeCallback listener) {
			this.pageListener = listener;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the page view; the fragment stays added, and instantiateItem reuses its
			// existing view.
			container.removeView(fragments.get(position).getView());
        }

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) {  
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(fragment, fragment.getClass().getSimpleName());
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			} 
            if (fragment.getView().getParent() == null) {  
            	container.addView(fragment.getView());  
            }
            return fragment.getView();  
        }

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			  return arg0 == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			if(pageListener != null){
				pageListener.onScrollStateChanged(arg0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if(pageListener != null){
				pageListener.onScrolled(arg0, arg1, arg2);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			// Calls lifecycle methods by hand to signal which page is visible: the old page gets
			// onPause, and the new one gets onStart and onResume only if it is already added.
			fragments.get(currentPosition).onPause();
			if(fragments.get(arg0).isAdded()) {
				fragments.get(arg0).onStart();
				fragments.get(arg0).onResume();
            }
			currentPosition = arg0;
			
			if(pageListener != null){
				pageListener.onSelected(arg0);
			}
		}
	}
}
