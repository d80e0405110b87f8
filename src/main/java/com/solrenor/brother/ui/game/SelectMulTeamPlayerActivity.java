/*
 * Shows the players of one or more squads as swipeable pages, one PlayerListFragment per squad,
 * with a radio-button tab strip and a popup grid for jumping between squads. createContentView
 * reads the intent extras and builds the views, and onCreate then loads the squad list and any
 * pre-checked ids, builds tabs and pages, and selects the starting tab. Tabs, pager and popup stay
 * in step through one index, which is at once the RadioButton id, the page position and the
 * position in teams. In mode 2 a strip of avatars mirrors the checked players and is handed back
 * to the caller by finishWithResult. In mode 3 the checked ids are sent to the server as a squad
 * add or delete request.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.request.ChangeSquadPlayerRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.AlertHelper;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.MyViewPager;
import com.solrenor.brother.widget.tagflowlayout.TagAdapter;
import com.solrenor.brother.widget.tagflowlayout.TagClickListener;
import com.solrenor.brother.widget.tagflowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 多分组选择球手
 * */
public class SelectMulTeamPlayerActivity extends BaseTitleActivity {

	//自定义Tab
    HorizontalScrollView tabScrollView;
    ImageView rightButton2;
    RadioGroup tabGroup;
    ImageView indicatorView;
    MyViewPager contentPager;

    private RelativeLayout bottomFriendLayout;//已选择球员
    public LinearLayout selectedCoverLayout;
    private Button confirmButton;
    private String squadId;
    /**
     * Width of each tab in pixels. It is set in createContentView so that three tabs fill the row
     * beside the menu button, and both the tab layout params and the scroll math in
     * TabSyncCallback use it.
     */
    private int tabWidth = 0;
    TabPagerAdapter pagerAdapter;
    /**分组信息*/
    public ArrayList<Squad> teams = new ArrayList<>();
    /**
     * Serves both as the RadioButton id passed to tabGroup.check and as the pager position. The
     * two agree only because addTabs gives each tab its loop index as id.
     */
    public int index;//默认选择的tab

    /**1为报名人员模式（默认），2为选择球手模式，3为编辑队员模式*/
    private int type;
    /**比赛id*/
    private String gameId;
    
    /**分组操作类型 - add：添加；delete：删除*/
    private String squadOperate;
    /**用于分组编辑和参赛编辑时，初始选中的球员*/
    private ArrayList<Integer> initSelected;
    /**
     * Holds one PlayerListFragment per entry of teams, in the same order, so position i here, tab
     * i and teams.get(i) always name the same squad.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    PopupWindow popupWindow;
    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        // Defaults to mode 1 when the extra is absent. Every later branch on type (title, bottom
        // strip, back handling, right button) depends on this value.
        type = getIntent().getIntExtra("type", 1);
        gameId = getIntent().getStringExtra("gameid");
        squadId = getIntent().getStringExtra("squadid");
        squadOperate = getIntent().getStringExtra("squad_operate");
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        index = getIntent().getIntExtra("index", 0);
        getIntent().getIntExtra("is_pre_payment", 0);

        View content = getLayoutInflater().inflate(R.layout.select_multeam_player_layout, null);

        tabScrollView = content.findViewById(R.id.tabwidget_scrollview_layout);
        // The strip is fixed at 40dp high, the same height given to the menu button below.
        tabScrollView.getLayoutParams().height = DensityUtil.dip2px(this, 40);

        rightButton2 = content.findViewById(R.id.tabwidget_right_btn);
        rightButton2.getLayoutParams().width = DensityUtil.dip2px(this, 50);
        rightButton2.getLayoutParams().height = DensityUtil.dip2px(this, 40);
        int padding = DensityUtil.dip2px(this, 8);
        rightButton2.setPadding(padding, padding + 4, padding, padding + 4);
        rightButton2.setImageResource(R.drawable.icon_menu_blue);
        rightButton2.setVisibility(View.VISIBLE);
        rightButton2.setOnClickListener(this);
        // For example, on a 1080px-wide screen where the 50dp button comes out as 150px, each tab
        // is (1080 - 150) / 3 = 310px wide.
        tabWidth = (screenWidth - rightButton2.getLayoutParams().width) / 3;

        tabGroup = content.findViewById(R.id.tabwidget_tabs_layout);
        indicatorView = content.findViewById(R.id.tabwidget_indicator_layout);
        contentPager = content.findViewById(R.id.tab_content_layout);

        bottomFriendLayout = content.findViewById(R.id.bottom_selected_friend);
        confirmButton = content.findViewById(R.id.bottom_confirm_btn);
        selectedCoverLayout = content.findViewById(R.id.bottom_selected_cover);
        // The confirm button and the menu button both route through onClick below, which switches
        // on the view id.
        confirmButton.setOnClickListener(this);

        // Only mode 2 shows the selected-avatar strip. Mode 3 instead adds a right title action
        // that leads to onRightButtonClick. Any other type sets no title and leaves the strip as
        // inflated.
        if (type == 1) {
            setTitle("报名人员");
            bottomFriendLayout.setVisibility(View.GONE);
        } else if (type == 2) {
            setTitle("选择球手");
            bottomFriendLayout.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            setTitle("编辑队员");
            bottomFriendLayout.setVisibility(View.GONE);
        	setRightText("确定");
        }

        return content;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();

        // In mode 3 a delete asks for confirmation before submitting, while an add submits at
        // once. Every other combination of type and squadOperate does nothing beyond the base
        // handling.
        if (type == 3 && "delete".equals(squadOperate)) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            
            dialog.setTitle("提示");
            dialog.setMessage("是否删除选中球员的报名信息?");
            dialog.setPositiveButton("确定", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed after submitChange returns. The request itself runs
                    // through the callback, so the dialog closes before any reply arrives.
                    submitChange();

                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (type == 3 && "add".equals(squadOperate)) {
            submitChange();

        }
    }

    /**
     * Read from the intent in createContentView and passed to every page as showMobile.
     */
    private boolean isAdmin = false;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the empty default list. It can be null if the caller sent no "data" extra,
        // which the check below catches.
        teams = (ArrayList<Squad>) getIntent().getSerializableExtra("data");
        initSelected = (ArrayList<Integer>) getIntent().getSerializableExtra("init_selected_player");

        // On missing or empty data the method only shows a toast and returns. The activity stays
        // open with no tabs and no pages.
        if (teams == null || teams.size() <= 0) {
            ToastUtil.showMessage(this.getApplicationContext(), "数据不存在");
            return;
        }

        // Turns the indicator into a full-width 1dp grey divider instead of a moving marker.
        indicatorView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        indicatorView.getLayoutParams().height = DensityUtil.dip2px(this, 1);
        indicatorView.setImageBitmap(null);
        indicatorView.setBackgroundDrawable(null);
        indicatorView.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));

        // Tabs must exist before tabGroup.check(index), and buildPages must set the adapter before
        // setCurrentItem. That fixes the order of these four calls.
        addTabs();
        buildPages();

        // Checking the tab already fires the tab listener, which moves the pager. The explicit
        // setCurrentItem still covers the single-squad case and an index with no tab.
        tabGroup.check(index);
        contentPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.bottom_confirm_btn:
                finishWithResult();
                break;
            case R.id.tabwidget_right_btn://分组选择
                showTeamPopup();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 2 a back press returns the chosen players just as the confirm button does. Other
        // modes return RESULT_OK with no data. A successful submitChange also ends here.
        if (type == 2) {
            finishWithResult();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 构建分组页面视图
     */
    private void buildPages() {
        // Converts each squad's GroupMember2 entries into Friend objects and labels each one with
        // its squad name, so a player's origin survives once it leaves the page.
        for (int i = 0; i < teams.size(); i++) {
            PlayerListFragment fragment = new PlayerListFragment();
            ArrayList<Friend> friends = new ArrayList<>();
            for (GroupMember2 member : teams.get(i).squad_user_list) {
                Friend f = new Friend();
                f.id = member.getId();
                f.nickname = member.nickname;
                f.cover = member.user_picurl;
                f.squad_name = teams.get(i).squad_name;
                // Pre-checks a player when any id in initSelected equals its syncIds() value,
                // stopping at the first hit.
                if (initSelected != null && initSelected.size() > 0) {
                    for (int j = 0; j < initSelected.size(); j++) {
                        if (initSelected.get(j) == f.syncIds()) {
                            f.isChecked = true;
                            break;
                        }
                    }
                }

                f.checkin_status = member.checkin_status;
                f.pay_status = member.pay_status;
                f.is_admin_set = member.is_admin_set;
                f.amount_of_money = member.amount_of_money;
                f.gender = member.gender;
                f.mobile = member.mobile;
                f.remark = member.remark;

                f.handicap = member.handicap;
                friends.add(f);
            }
            // The fragment's fields are set directly on the instance before it is attached. They
            // are not passed as arguments, so they are not rebuilt if the system recreates the
            // fragment.
            fragment.players = friends;
            fragment.mode = type;
            fragment.gameId = gameId;
            fragment.showMobile = isAdmin;
            fragments.add(fragment);

        }
        //只有一个分组时，不显示tab
        if (fragments.size() == 1) {
            ((ViewGroup) tabScrollView.getParent()).setVisibility(View.GONE);
        }

        // The adapter's constructor already attaches itself to the pager and registers as its page
        // listener. The callback is wired afterwards, so page events before this line reach no
        // callback.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), contentPager, fragments);
        contentPager.setAdapter(pagerAdapter);
        pagerAdapter.setPageCallback(new TabSyncCallback());

        //初始选中同步
        if (initSelected != null && initSelected.size() > 0) {
            for (int i = 0; i < initSelected.size(); i++) {
                boolean isBreak = false;
                for (Fragment fragment : fragments) {
                    PlayerListFragment playerListFragment = (PlayerListFragment) fragment;
                    for (int x = 0; x < playerListFragment.players.size(); x++) {
                        Friend f = playerListFragment.players.get(x);
                        if (initSelected.get(i) == f.syncIds()) {
                            updateSelectedCover(f);
                            isBreak = true;
                            break;
                        }
                    }
                    if (isBreak) {
                        break;
                    }
                }
            }
        }
    }
    /**
     * 添加Tab视图
     */
    @SuppressLint("InflateParams")
	private void addTabs() {
        // Clearing first means a repeated call rebuilds the tabs rather than appending duplicates.
        tabGroup.removeAllViews();
        for (int i = 0; i < teams.size(); i++) {
            RadioButton tab = (RadioButton) getLayoutInflater().inflate(R.layout.tab_pageview_indicator_layout, null);
            tab.setTextColor(getResources().getColorStateList(R.color.text_color_black_blue));
            // Using the loop index as the view id is what lets check(i), the checked-change
            // argument and the pager position mean the same thing.
            tab.setId(i);
            // The label shows the squad name and its member count, for example "A(12)".
            tab.setText(teams.get(i).squad_name +"("+teams.get(i).squad_user_list.size()+")");
            tab.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.setPadding(DensityUtil.dip2px(getApplicationContext(), 5), tab.getPaddingTop(), DensityUtil.dip2px(getApplicationContext(), 5), tab.getPaddingBottom());
            tabGroup.addView(tab);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // getChildAt returns null when the id is out of range, for example -1 when the
                // group is cleared, so the pager is then left alone.
                if (tabGroup.getChildAt(i) != null) {
                    contentPager.setCurrentItem(i, true);
                }
            }
        });
    }

    public int visibleTabCount = 4;
    class TabSyncCallback extends PageChangeCallback {

	// 页面滚动导航时，同步标题和指示器
        @Override
        public void onPageScrolled(int position, float offset, int offsetPx) {
            // x is the left edge of the tab being swiped toward. Once it passes the third tab slot
            // the strip scrolls so that tab stays in that slot. With tabWidth 310, position 3 and
            // offset 0.5 give x = 1085, so the strip scrolls to 1085 - 620 = 465.
            float x = tabWidth * (position + offset);
            if (x >= tabWidth * 2) {
                tabScrollView.smoothScrollTo((int) (x - tabWidth * 2), 0);
            }
        }

        // 页面选中后，同步标题
        @Override
        public void onPageSelected(int i) {
            // Checking the tab fires the tab listener, which calls setCurrentItem for the page
            // already showing, so the two do not loop.
            tabGroup.check(i);
        }

    }
    /**
     * Base for the adapter's page callback. Both onPageSelected and onPageScrolled throw a
     * NullPointerException, so a subclass must override them, while onPageScrollStateChanged is a
     * no-op.
     */
    public class PageChangeCallback {
		public void onPageSelected(int position) {
			throw null;
		}
		public void onPageScrolled(int position, float offset, int offsetPx) {
			throw null;
		}
		public void onPageScrollStateChanged(int state) {
		}
	}
    
    /**
     * Shows each fragment's root view as a pager page. Fragments are added to the FragmentManager
     * with no container, and their views are then moved into the pager by hand.
     */
    public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		private List<Fragment> fragmentList;
		private FragmentManager fragmentManager;
		private PageChangeCallback pageCallback;
		private int currentPosition = 0;
		private ViewPager viewPager;

		public TabPagerAdapter(FragmentManager fragmentManager, ViewPager pager, List<Fragment> list) {
			this.fragmentList = list;
			this.fragmentManager = fragmentManager;
			this.viewPager = pager;

			pager.setAdapter(this);
			// Registers the adapter itself as the page listener, so scroll and selection events
			// pass through it to pageCallback.
			viewPager.setOnPageChangeListener(this);
		}

		public void setPageCallback(PageChangeCallback callback) {
			this.pageCallback = callback;

		}

		/**
		 * Only the view is detached. The fragment stays added, so instantiateItem later reuses it
		 * without a new transaction.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(fragmentList.get(position).getView());
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// This works because instantiateItem returns the fragment's view itself as the page
			// key.
			return view == o;
		}

		public int getCount() {
			return fragmentList.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {

			Fragment fragment = fragmentList.get(position);

			// The add is executed at once through executePendingTransactions so that getView() is
			// non-null on the next lines. commitAllowingStateLoss lets this run even after state
			// has been saved.
			if (!fragment.isAdded()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.add(fragment, fragment.getClass().getSimpleName());
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			}

			// Skips the add when the view already has a parent, since a view cannot be added to a
			// second parent.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}

			return fragment.getView();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (null != pageCallback) {
				pageCallback.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPx) {
			if (null != pageCallback) {
				pageCallback.onPageScrolled(position, offset, offsetPx);
			}
		}

		@Override
		public void onPageSelected(int position) {

			// Calls the lifecycle methods directly to pause the page being left and resume the new
			// one. currentPosition starts at 0, matching the pager's first page.
			fragmentList.get(currentPosition).onPause();

			if (fragmentList.get(position).isAdded()) {
				fragmentList.get(position).onStart();
				fragmentList.get(position).onResume();
			}

			currentPosition = position;

			if (null != pageCallback) {
				pageCallback.onPageSelected(position);
			}
		}
	}

    /**
     * 多分组选择界面，点分组切换界面
     */
    @SuppressLint("InflateParams")
	private void showTeamPopup() {
        // Without squads there is nothing to list, so no popup is shown.
        if (teams == null || teams.size() == 0) {
            return;
        }

        // The PopupWindow is reused, but its content view and adapter are rebuilt on every call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
        }
        
        View content = getLayoutInflater().inflate(R.layout.select_mul_team_allteam_layout, null);
        
        ImageView imgview = content.findViewById(R.id.allteam_close_btn);
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        
        TagFlowLayout mFlowLayout = content.findViewById(R.id.allteam_layout);
        TagAdapter tagAdapter = new TagAdapter(this) {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {

                // Each squad name sits in its own FrameLayout, since margins on a wrapping parent
                // are how spacing between tags is made here.
                FrameLayout frame = new FrameLayout(SelectMulTeamPlayerActivity.this);
                TextView tv = new TextView(SelectMulTeamPlayerActivity.this);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.white_cecece);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setTextColor(getResources().getColor(R.color.color_666666));
                tv.setText(teams.get(position).squad_name);
                int padding = DensityUtil.dip2px(SelectMulTeamPlayerActivity.this, 12);
                tv.setPadding(padding, padding - 2, padding, padding - 2);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DensityUtil.dip2px(SelectMulTeamPlayerActivity.this, 10);
                params.rightMargin = DensityUtil.dip2px(SelectMulTeamPlayerActivity.this, 6);
                params.topMargin = DensityUtil.dip2px(SelectMulTeamPlayerActivity.this, 10);
                params.bottomMargin = DensityUtil.dip2px(SelectMulTeamPlayerActivity.this, 6);
                params.gravity = Gravity.CENTER;

                frame.addView(tv, params);

                return frame;
            }
        };
        mFlowLayout.setAdapter(tagAdapter);
        mFlowLayout.setTagCheckedMode(0);
        // Items are added in teams order, so the tag position passed to the click listener is also
        // a tab id and page position.
        tagAdapter.addItems(teams);
        mFlowLayout.setOnTagClickListener(new TagClickListener() {
            @Override
            public void onTagClick(TagFlowLayout parent, View view, int i) {

                // Checking tab i moves the pager through the tab listener, so this one call
                // switches the page as well.
                popupWindow.dismiss();
                tabGroup.check(i);
            }
        });
        
        popupWindow.setContentView(content);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The popup covers the whole window under the title bar with a tinted backdrop. Setting a
        // background, together with outside touch, lets a tap outside the content close it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
        //获得焦点，不然无法使里面的组件获得焦点或者点击事件无效
        popupWindow.setFocusable(true);
        // Anchored directly under the title bar, with no offset.
        popupWindow.showAsDropDown(titleBar, 0, 0);
    }

    /**
     * 提交分组更改操作
     */
    private void submitChange() {
        // Joins the syncIds() of every checked player across all squads with commas and then drops
        // the trailing comma. For example, checked ids 12 and 34 give "12,34," and then "12,34".
        String selectedIds = "";
        for (Fragment f : fragments) {
            PlayerListFragment fra = (PlayerListFragment) f;
            for (int i = 0; i < fra.players.size(); i++) {
                Friend friend = fra.players.get(i);
                if (friend.isChecked) {
                    selectedIds = selectedIds + friend.syncIds() + ",";
                }
            }
        }
        if (!StringUtils.isEmpty(selectedIds)) {
            selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
        }
        // Validation runs in a fixed order: game, then squad, then selection. Only the first
        // failing check shows its toast, and no request is sent.
        if (StringUtils.isEmpty(gameId)) {
            ToastUtil.showMessage(getApplicationContext(), "比赛不存在");
            return;
        }
        if (StringUtils.isEmpty(squadId)) {
            ToastUtil.showMessage(getApplicationContext(), "分队不存在");
            return;
        }
        if (StringUtils.isEmpty(selectedIds)) {
            ToastUtil.showMessage(getApplicationContext(), "请选择您要添加或删除的球手");
            return;
        }

        ChangeSquadPlayerRequest request = new ChangeSquadPlayerRequest();
        request.gameid = gameId;
        request.squadid = squadId;
        request.users = selectedIds;
        // The operation is sent exactly as received in the intent, so the server decides between
        // add and delete.
        request.operation = squadOperate;
        apiClient.request(request, new ApiCallback() {

            @Override
            public void onFailure(int ret, String err) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog spans the request, shown in onStart and dismissed in
                // onComplete.
                ProgressHelper.showDialog(SelectMulTeamPlayerActivity.this);
            }

            @Override
            public void onSuccess(int ret, Object result) {
                BaseResponse response = (BaseResponse) result;
                // A positive error_code closes the screen through onBackPressed. Any other value
                // shows error_descr in an alert and keeps the screen open.
                if (response.error_code > 0) {
                    onBackPressed();
                } else {
                    AlertHelper.create(SelectMulTeamPlayerActivity.this, response.error_descr);
                }
            }
        });
    }

    //各分组选中人员数量
    public int countChecked() {
        // Counts the isChecked flags across all squads. This may differ from the number of avatars
        // in the bottom strip, which is maintained separately by updateSelectedCover.
        int count = 0;
        for (Fragment fragment : fragments) {
            PlayerListFragment f = (PlayerListFragment) fragment;
            for (int i = 0; i < f.players.size(); i++) {
                Friend friend = f.players.get(i);
                if (friend.isChecked) {
                    count++;
                }
            }
        }
        return count;
    }

    public void finishWithResult() {
        // Builds the result from the avatar strip, in strip order, rather than from the isChecked
        // flags. Each avatar's tag is matched to the first player with an equal syncIds(), and an
        // avatar with no match adds nothing.
        ArrayList<Friend> players = new ArrayList<>();

        for (int i = 0; i < selectedCoverLayout.getChildCount(); i++) {
            ImageView iv = (ImageView) selectedCoverLayout.getChildAt(i);
            // The tag is the Integer id stored by updateSelectedCover. A child with another kind
            // of tag would fail this cast.
            int id = (int) iv.getTag();
            boolean isBreak = false;
            for (Fragment f : fragments) {
                PlayerListFragment fra = (PlayerListFragment) f;
                for (int j = 0; j < fra.players.size(); j++) {
                    Friend friend = fra.players.get(j);
                    if (friend.syncIds() == id) {
                        players.add(friend);
                        isBreak = true;
                        break;
                    }
                }
                if (isBreak) {
                    break;
                }
            }
        }

        // The caller receives the list under the "result" key together with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("result", players);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Keeps the avatar strip in step with one player's isChecked flag, keyed by f.id. Adding is
     * skipped when an avatar with that id already exists, so repeated calls add one avatar.
     * Removing deletes only the first matching avatar.
     */
    public void updateSelectedCover(Friend f) {
        if (f.isChecked) {
            for (int i = 0; i < selectedCoverLayout.getChildCount(); i++) {
                View child = selectedCoverLayout.getChildAt(i);
                // Guards against children with no tag or a non-Integer tag before comparing ids.
                if (child != null && child.getTag() != null && child.getTag() instanceof Integer) {
                    int id = (int) child.getTag();
                    if (f.id == id) {
                        return;
                    }
                }
            }
            final ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
                    40), DensityUtil.dip2px(this, 40));
            params.rightMargin = DensityUtil.dip2px(this, 3);
            // Loads the player's picture and falls back to the default user image.
            ImageLoader.load(iv, f.cover, R.drawable.defuserlogo);
            selectedCoverLayout.addView(iv, params);
            // The tag is the player id that later lookups, the removal branch and finishWithResult
            // read back.
            iv.setTag(f.id);
        } else {
            for (int i = 0; i < selectedCoverLayout.getChildCount(); i++) {
                // This branch casts every child to ImageView and only reads tags that are not
                // null. The add branch is the only shown code that puts children into this layout.
                ImageView iv = (ImageView) selectedCoverLayout.getChildAt(i);
                if (iv.getTag() != null) {
                    int id = (int) iv.getTag();
                    if (id == f.id) {
                        selectedCoverLayout.removeView(iv);
                        break;
                    }
                }
            }
        }
    }
}
