/*
 * Shows a game's sign-up page and the actions around it. A GetGameInfoRequest fills detailInfo,
 * and the success handler derives isAdmin, a flat players list and the squads list from it. The
 * page is then rebuilt from those fields: info rows, team logos, one member block per squad, the
 * top action bar and the bottom buttons. Apply, cancel, pay, help-a-friend, grouping and admin
 * menu actions either send a request or start another screen with a request code from 1009 to
 * 1015. onActivityResult maps each of those codes to a full reload, a squad-only reload or a
 * follow-up request. editable, isAdmin and detailInfo must be set by a reload before the click
 * handlers read them.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.match.ApplyGameResponse;
import com.solrenor.brother.match.CancelGameResponse;
import com.solrenor.brother.match.GameDetail;
import com.solrenor.brother.match.IndustryData;
import com.solrenor.brother.match.VoidResponse;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.GroupMember;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.PaymentItem;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.request.ApplyGameRequest;
import com.solrenor.brother.request.CancelApplyGameRequest;
import com.solrenor.brother.request.CancelGameRequest;
import com.solrenor.brother.request.ChangeGameStateRequest;
import com.solrenor.brother.request.GetGameInfoRequest;
import com.solrenor.brother.request.SetGameApplyStatusRequest;
import com.solrenor.brother.request.SetGameCourseRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.ad.InterstitialAdManager;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.util2.AlertHelper;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.BezelImageView;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 报名参加活动的界面
 */
public class ApplyGameActivity extends BaseTitleActivity {
	/**
	 * Scrolled back to the top after each full update, and scrolled to the description when
	 * toggleDescr collapses it.
	 */
	private ScrollView scrollView;
	// 顶部操作按钮
	private ListItem2Layout topOperateItem;
	
	// 参赛球队的布局
	private LinearLayout teamLogosLayout;
	/**
	 * Header over the logos, showing the team count that updateTeamLogos computes.
	 */
	private TextView teamNumsText;
	/**
	 * Emptied and refilled on every updateTeamLogos call, so logos never pile up across reloads.
	 */
	private LinearLayout teamLogos;
	
	// 活动的描述信息
	private LinearLayout descrLayout;
	/**
	 * Its label is swapped by toggleDescr to match whether the description is collapsed or
	 * expanded.
	 */
	private TextView descrMoreBtn;
	/**
	 * Opens GameSubGroupActivity under request code 1012; who may edit there is decided in
	 * onClick.
	 */
	private TextView watchGroupBtn;
	
	// 活动的发起人
	private LinearLayout creatorLayout;
	/**
	 * Tapping it opens the creator's profile through onClick.
	 */
	private View creatorView;
	/**
	 * Filled from detailInfo.creator_info in updateViews, and hidden with creatorLayout for team
	 * games (gametype 1 or 4).
	 */
	private ImageView creatorCover;
	private TextView creatorName;
	// 查看报名成员的界面
	private TextView playerMemberText;
	// 参与的人员列表
	private LinearLayout playerLayout;
	// 补款
	private Button payBtn;
	// 报名按钮
	private TextView applyBtn;
	// 帮好友报名的按钮
	private TextView helpApplyBtn;
	// 底部的分享按钮
	private TextView shareBtn;
	// 分享布局
	private LinearLayout shareLayout;
	// 朋友圈
	private TextView sharePengyouBtn;
	// 微信好友
	private TextView shareFriendBtn;

	/**
	 * Created in createContentView before any share can happen; shareGame uses it for both the
	 * direct WeChat share and the general share dialog.
	 */
	private ShareDialog shareHelper;
	
	/**
	 * The most recent successful GameInfo response, or the object passed in the intent when no
	 * gameid was given. It stays null until one of those sets it, which is why most click handlers
	 * return early on null.
	 */
	private GameDetail detailInfo;
	/**
	 * Read from the "gameid" extra; when that is empty, onCreate takes it from the passed-in
	 * detailInfo instead.
	 */
	private String gameId;
	/**
	 * Every member of every squad, flattened and rebuilt on each successful detail request. It
	 * drives the member count, the editable check and the grouping screens.
	 */
	private ArrayList<GroupMember2> players = new ArrayList<GroupMember2>();
	/**
	 * Holds the same list object as detailInfo.squad_info after each reload. addSquadView builds
	 * one member block per entry.
	 */
	private ArrayList<Squad> squads=new ArrayList<Squad>();
	// 当前用户是否可以编辑
	private boolean editable = false;
	// 是否是分享模式
	private boolean showShare = false;
	
	// 是否是分享模式
	private boolean shareMode = false;
	// 当前用户是否是管理员
	private boolean isAdmin = false;
	// 为true时下次切换将折叠描述信息
	private boolean descrCollapsed = true;
	
	/**
	 * Loads an interstitial for the "apply" slot in onCreate and shows it shortly after it
	 * arrives.
	 */
	InterstitialAdManager adHelper;

	/**
	 * 添加一个球队的报名成员列表
	 */
	@SuppressLint("InflateParams")
	private void addSquadView(final int position) {
		
		// position is also captured by the listeners below. The admin menu looks up
		// squads.get(position) again when tapped, so it acts on whatever squad sits at that index
		// at click time.
		final Squad squad = squads.get(position);
		final ArrayList<GroupMember2> list = squad.squad_user_list;
		
		// Number of member rows drawn inline, capped at 3 below.
		int size;
		// A title appears only when there is more than one squad. For example, with two squads
		// where the first is named "A" and has 4 members, the first title reads "A(报名4人)"; a
		// single squad gets an empty title.
		String squadName = squads.size() > 1 ? squads.get(position).squad_name + "(报名" + squads.get(position).squad_user_list.size() + "人)" : "";

		final LinearLayout itemLayout = new LinearLayout(this);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
		
		RelativeLayout titlelayout = new RelativeLayout(this);
		itemLayout.addView(titlelayout);
		titlelayout.setBackgroundResource(R.drawable.white_cecece);
		titlelayout.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 10));
		
		TextView cTextView = new TextView(this);
		cTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cTextView.setTextColor(this.getResources().getColor(R.color.color_666666));
		cTextView.setText(squadName);
		titlelayout.addView(cTextView);
		
		// Only admins get the "调整" label and a clickable header. The popup offers item 1 (add
		// members), 2 (remove members) and 3, which has no handler and only closes the menu.
		if (isAdmin) {
			
			TextView adjustBtn = new TextView(this);
			adjustBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			adjustBtn.setTextColor(this.getResources().getColor(R.color.color_666666));
			adjustBtn.setText("调整");
			
			RelativeLayout.LayoutParams rightBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rightBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			titlelayout.addView(adjustBtn, rightBtnParams);

			titlelayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
					
					ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
					items.add(new ListPopupWindow.Item(1, "增加队员"));
					items.add(new ListPopupWindow.Item(2, "删除队员"));
					items.add(new ListPopupWindow.Item(3, "取消"));
					
					ListPopupWindow menu = new ListPopupWindow(ApplyGameActivity.this, items, Gravity.BOTTOM);
					menu.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
						@Override
						public void onItemSelected(View v, int index, int item) {
							// item is the id given to the ListPopupWindow.Item constructor, not
							// the row position, so the menu order can change without breaking
							// these checks.
							if (item == 1) {
								 //增加队员操作
								addMember(squads.get(position));
							} else if (item == 2) {
								// 队员删除界面
								removeSquad(squads.get(position));
							}
						}
					});
					menu.show();
				}
			});
		}
		
		// A 1px full-width divider under the header; every member row below gets the same divider.
		View splitLine1 = new View(this);
		splitLine1.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
		itemLayout.addView(splitLine1, new LayoutParams(screenWidth, 1));
		
		// At most three members are drawn here. For example, 5 members give 3 rows plus the "more"
		// link added further down, while 2 members give 2 rows and no link.
		if (list.size() >= 3) {
			size = 3;
		} else {
			size = list.size();
		}
		
		for (int ii = 0; ii < size; ii++) {
			final GroupMember2 player = list.get(ii);

			// Inflated with a null parent, which is what the InflateParams suppression on this
			// method covers; the row gets its size when added to itemLayout.
			RelativeLayout listItem = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.friend_list_item, null);
			
			listItem.findViewById(R.id.friend_list_item_left_layout).setVisibility(View.VISIBLE);
			TextView orderNumText = (TextView) listItem.findViewById(R.id.friend_list_item_order_num);
			TextView detailText = (TextView)listItem.findViewById(R.id.nickname);
			detailText.setEllipsize(TruncateAt.MIDDLE);
			ImageView cover = (ImageView)listItem.findViewById(R.id.cover);				
			ImageView isCheckin = (ImageView)listItem.findViewById(R.id.is_checkin_icon);
			TextView isPayed = (TextView)listItem.findViewById(R.id.right_btn_left_text);
			TextView chadianView = (TextView)listItem.findViewById(R.id.chadian);
			TextView mobileView = (TextView)listItem.findViewById(R.id.mobile);
			TextView signView = (TextView)listItem.findViewById(R.id.sign);
			
			orderNumText.setVisibility(View.VISIBLE);
			// Order numbers are 1-based: the first member shows "1".
			orderNumText.setText("" + (ii + 1));
			
			ImageLoader.load(cover, player.user_picurl, R.drawable.defuserlogo);
									
			detailText.setText(player.nickname);
			// gender 0 shows the boy icon and 1 the girl icon; any other value leaves the name
			// without an icon. Bounds are set to 15dp because setCompoundDrawables draws with the
			// drawable's own bounds.
			if (0 == player.gender) {
				Drawable img = getResources().getDrawable(R.drawable.boy);
				img.setBounds(0, 0, DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
				detailText.setCompoundDrawables(null, null, img, null);
			} else if (1 == player.gender) {
				Drawable img = getResources().getDrawable(R.drawable.girl);
				img.setBounds(0, 0, DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
				detailText.setCompoundDrawables(null, null, img, null);
			}
			
			// The handicap line is hidden when the member has no handicap, so rows without one
			// stay compact.
			if (StringUtils.isEmpty(player.handicap)) {
				chadianView.setVisibility(View.GONE);
			} else {
				chadianView.setVisibility(View.VISIBLE);
				chadianView.setText("江湖差点: " + player.handicap);
			}

			// Mobile number and remark are filled only for admins; for other users these views
			// keep whatever visibility the layout gives them.
			if (isAdmin) {
				if (StringUtils.isEmpty(player.mobile)) {
					mobileView.setVisibility(View.GONE);
				} else {
					mobileView.setVisibility(View.VISIBLE);
					mobileView.setText("手机号: " + player.mobile);
				}
				
				if (StringUtils.isEmpty(player.remark)) {
					signView.setVisibility(View.GONE);
				} else {
					signView.setVisibility(View.VISIBLE);
					signView.setText("备注: " + player.remark);
				}
			}
			
			// INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether or
			// not the member has checked in.
			if(player.checkin_status == 1) {
				isCheckin.setVisibility(View.VISIBLE);
				isCheckin.setImageResource(R.drawable.check_in_icon);
			} else {
				isCheckin.setVisibility(View.INVISIBLE);
				isCheckin.setImageDrawable(null);
			}
			
			// A paid member gets a 25x13dp badge. It is red when is_admin_set is 1 and green
			// otherwise; unpaid rows clear the badge and hide it but keep its space.
			if (player.pay_status == 1) {
				isPayed.setVisibility(View.VISIBLE);
				
				// The layout params are changed in place; this is fine because each row is freshly
				// inflated and owns its params.
				isPayed.getLayoutParams().width = DensityUtil.dip2px(this, 25);
				isPayed.getLayoutParams().height = DensityUtil.dip2px(this, 13);
				int payedImgId = player.is_admin_set == 1 ? R.drawable.payed_red_icon : R.drawable.payed_green_icon;
				Drawable payedImg = getResources().getDrawable(payedImgId);
				payedImg.setBounds(0, 0, DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 13));
				isPayed.setBackgroundDrawable(payedImg);
			} else {
				isPayed.setBackgroundDrawable(null);
				isPayed.setVisibility(View.INVISIBLE);
			}
			
			// Opens the member's profile. The gameid is added only when the loaded detail has a
			// non-empty one.
			listItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(ApplyGameActivity.this, FriendDetailActivity.class);
					i.putExtra("uid", player.id);
					if (detailInfo != null && detailInfo.game_info != null && !StringUtils.isEmpty(detailInfo.game_info.gameid)) {
						i.putExtra("gameid", detailInfo.game_info.gameid);
					}
					startActivity(i);
				}
			});

			itemLayout.addView(listItem, new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
			
			View splitLine = new View(this);
			splitLine.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
			itemLayout.addView(splitLine, new LayoutParams(screenWidth, 1));
		}
		
		// The link appears only when there are more than three members. With exactly 3, all of
		// them are already shown and no link is added.
		if (list.size() > 3) {
			
			TextView moreText = new TextView(this);
			moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			moreText.setTextColor(getResources().getColor(R.color.color_0099ff));
			moreText.setText("点击查看更多报名人员");
			moreText.setGravity(Gravity.CENTER);
			itemLayout.addView(moreText, new LayoutParams(screenWidth, DensityUtil.dip2px(this, 60)));
			
			moreText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the whole squads list with this squad's index and type 1, so the next
					// screen can show every member of the chosen squad.
					Intent i = new Intent(ApplyGameActivity.this, SelectMulTeamPlayerActivity.class);
					i.putExtra("data", squads);
					i.putExtra("isAdmin", isAdmin);
					i.putExtra("type",1);
					i.putExtra("gameid", gameId);
					i.putExtra("index",position);
					startActivity(i);
				}
			});
		}
		// The 15dp bottom margin separates consecutive squad blocks.
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.bottomMargin = DensityUtil.dip2px(this, 15);
		playerLayout.addView(itemLayout, itemParams);
	}
	
	/*
	 * 更新参赛球队的相关照片等
	 */
	private void updateTeamLogos() {
		
		// The logo strip is shown only for gametype 4 with more than one squad entry. The last
		// entry of squad_info is left out of both the count and the logos: 4 entries give "共3队"
		// and three logos.
		if (detailInfo != null && detailInfo.game_info.gametype==4&&detailInfo.squad_info.size() > 1) {
			teamLogosLayout.setVisibility(View.VISIBLE);
			
			ArrayList<Squad> list = detailInfo.squad_info;
			String text = "参与比赛的球队(共" + (list.size() - 1) + "队)";
			teamNumsText.setText(text);
			teamLogos.removeAllViews();
			for (int ii = 0; ii < list.size() - 1; ii++) {
				final Squad squad = list.get(ii);
				LinearLayout layout = new LinearLayout(this);
				layout.setPadding(DensityUtil.dip2px(this, 4), 0, DensityUtil.dip2px(this, 4), 0);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
								
				ImageView logo = new BezelImageView(this);
				logo.setScaleType(ScaleType.CENTER_CROP);
				// Sizes logos so five fit across the screen after 4dp of padding on each side of
				// each. For example, at a density where 4dp is 12px, a 1080px-wide screen gives
				// (1080 - 12*2*5) / 5 = 192px.
				int size = (screenWidth - DensityUtil.dip2px(this, 4) * 2 * 5) / 5;
				layout.addView(logo, size, size);
				
				ImageLoader.load(logo, squad.squad_picurl, R.drawable.defteamlogo);
				
				TextView nameText = new TextView(this);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				nameText.setTextColor(getResources().getColor(R.color.color_666666));
				nameText.setText(squad.squad_name);
				nameText.setGravity(Gravity.CENTER_HORIZONTAL);
				nameText.setSingleLine();
				nameText.setEllipsize(TruncateAt.MIDDLE);
				layout.addView(nameText);
				logo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping a logo opens the team page only when the squad carries team info
						// with a positive teamid; otherwise the tap does nothing.
						if (squad != null && squad.team_info != null && squad.team_info.teamid>0) {
							Intent i = new Intent(ApplyGameActivity.this,TeamDetailActivity.class);
							i.putExtra("teamid", squad.team_info.teamid);
							startActivity(i);
						}
					}
				});
				teamLogos.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			teamLogosLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * 更新View
	 */
	private void updateViews() {
		// Picks the top action bar. For admins it is hidden in share mode; otherwise it offers
		// grouping while gamestate is below 2, a red "start game" bar at 2, and "view game" from 3
		// on. Non-admins see grouping only when group_mode is 1 and the game has not started
		// (gamestate below 3), and "view game" from 3 on.
		if (isAdmin) {
			if (showShare) {
				topOperateItem.setVisibility(View.GONE);
			} else {
				if (detailInfo.game_info.gamestate < 2) {
					topOperateItem.setVisibility(View.VISIBLE);
					topOperateItem.setArrowItem("为比赛分组", null, null, false);
					RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) topOperateItem.getLayoutParams();
					titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					topOperateItem.getTitleView().setTextColor(getResources().getColor(R.color.color_0099ff));
					topOperateItem.setBackgroundResource(R.drawable.white_cecece);
				} else if (detailInfo.game_info.gamestate == 2) {
					topOperateItem.setVisibility(View.VISIBLE);
					topOperateItem.setArrowItem("点击开始比赛", null, null, false);
					RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) topOperateItem.getLayoutParams();
					titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					topOperateItem.getTitleView().setTextColor(getResources().getColor(R.color.white));
					topOperateItem.setBackgroundColor(getResources().getColor(R.color.color_ff3300));
				} else if (detailInfo.game_info.gamestate >= 3) {
					topOperateItem.setVisibility(View.VISIBLE);
					topOperateItem.setArrowItem("查看比赛", null, null, false);
					RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) topOperateItem.getLayoutParams();
					titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					topOperateItem.getTitleView().setTextColor(getResources().getColor(R.color.color_ff3300));
					topOperateItem.setBackgroundResource(R.drawable.white_cecece);
				} else {
					topOperateItem.setVisibility(View.GONE);
				}
			}
		} else {
			if (detailInfo.game_info.group_mode == 1 && detailInfo.game_info.gamestate < 3) {
				topOperateItem.setVisibility(View.VISIBLE);
				topOperateItem.setArrowItem("为比赛分组", null, null, false);
				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) topOperateItem.getLayoutParams();
				titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				topOperateItem.getTitleView().setTextColor(getResources().getColor(R.color.color_0099ff));
				topOperateItem.setBackgroundResource(R.drawable.white_cecece);
			} else if (detailInfo.game_info.gamestate >= 3) {
				topOperateItem.setVisibility(View.VISIBLE);
				topOperateItem.setArrowItem("查看比赛", null, null, false);
				RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) topOperateItem.getLayoutParams();
				titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				topOperateItem.getTitleView().setTextColor(getResources().getColor(R.color.color_ff3300));
				topOperateItem.setBackgroundResource(R.drawable.white_cecece);
			} else {
				topOperateItem.setVisibility(View.GONE);
			}
		}
		
		// Team logos and bottom buttons only depend on detailInfo and players, so they are
		// refreshed before the description rows are rebuilt.
		updateTeamLogos();
		updateBottomButtons();
		
		String gametypeText = getGameRuleText(detailInfo.game_info.gamerule);

		String isopen = "";
		try {
			// privacy is used as an index into the gamematchisopen string array. An out-of-range
			// index is caught and leaves the row text empty.
			isopen = this.getResources().getStringArray(R.array.gamematchisopen)[detailInfo.game_info.privacy];
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String starttimeText;
		
		String squadName = "";
		try {
			// The try block covers a null team_info, leaving squadName empty, so the team row
			// below is skipped.
			squadName = detailInfo.team_info.team_name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String name = "";
		try {
			name = detailInfo.game_info.name;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The description rows are rebuilt from scratch on each update. Their order matters,
		// because toggleDescr keeps only the first five visible when collapsed.
		descrLayout.removeAllViews();
		if (!StringUtils.isEmpty(name)) {
			addInfoRow("活动名称:", name, 5);
		}
		
		// The team row is labelled "球队名称" for gametype 1 and "比赛发起方" for gametype 4; other types
		// get no team row.
		if (1 == detailInfo.game_info.gametype) {
			if(!StringUtils.isEmpty(squadName)){
				addInfoRow("球队名称:", squadName, 5);
			}
		} else if(4 == detailInfo.game_info.gametype){ 
			if(!StringUtils.isEmpty(squadName)){				
				addInfoRow("比赛发起方:", squadName, 5);
			} 
		}
		
		addInfoRow("球场名称:", detailInfo.game_info.course_name, 10);			

		// All-day games show only the date followed by "全天"; others show the date and time to the
		// minute. pre_starttime goes straight into Date, so it is taken as milliseconds.
		if(1==detailInfo.game_info.is_open_ball_all_day){
			Date date = new Date(detailInfo.game_info.pre_starttime);
			starttimeText = DateTimeUtils.formatDate(date)+" 全天";
		}else{
			Date tmpdate = new Date(detailInfo.game_info.pre_starttime);
			starttimeText = DateTimeUtils.formatDateTimeMinute(tmpdate);	
		}
		addInfoRow("开球时间:", starttimeText, 5);

		String endName = "";
		
		Date dateapply = new Date(detailInfo.game_info.apply_stoptime);
		endName = DateTimeUtils.formatDateTimeMinute(dateapply);
		addInfoRow("报名截止时间:", endName, 5);
		
		addInfoRow("人均价格:", getPriceText(), 5);
		
		// refund_end_time is in seconds and is shown only when positive. The 1000L keeps the
		// multiplication in long, since a value around 1.7 billion times 1000 would overflow an
		// int.
		if (detailInfo.game_info.refund_end_time > 0) {
			endName = DateTimeUtils.formatDateTimeMinute(new Date(detailInfo.game_info.refund_end_time*1000L));
			addInfoRow("退款截止时间:", endName, 5);
		}
		
		addInfoRow("比赛是否公开:", isopen, 10);
		addInfoRow("打球规则:", gametypeText, 5);
		
		if (detailInfo.game_info.gametype == 1
				|| detailInfo.game_info.gametype == 4) {
			addInfoRow("赛制:", getGameFormatText(detailInfo.game_info.gameformat), 5);
			addInfoRow("分组方式:", getGroupModeText(detailInfo.game_info.group_mode), 5);
			// For example, top_rank_player_num "8" gives "前8名/队(成绩排名前8名)". A value that parses to
			// 0 or less shows "全部" instead.
			String groupRequirement = "前" + detailInfo.game_info.top_rank_player_num + "名/队(成绩排名前"+ detailInfo.game_info.top_rank_player_num+"名)";
			if (NumberParser.parseInt(detailInfo.game_info.top_rank_player_num) <= 0) {
				groupRequirement = "全部";
			}
			addInfoRow("排名人数:", groupRequirement, 5);
			addInfoRow("联系电话:", detailInfo.game_info.mobile, 5);
			addInfoRow("奖项礼品:", detailInfo.game_info.reward, 5);
		} else if (detailInfo.game_info.gametype == 2) {
			addInfoRow("分组方式:", getGroupModeText(detailInfo.game_info.group_mode), 5);
			String industryText = getIndustryText(detailInfo.game_info.industry_requirement);
			if (StringUtils.isEmpty(industryText)) {
				industryText = "无限制";
			}
			 addInfoRow("行业要求:", industryText, 5);

			// The game's gender requirement uses 1 for women only and 2 for men only; any other
			// value means no restriction.
			int gender = detailInfo.game_info.gender;
			String genderText = "男女不限";
			if (gender == 1) {
				genderText="只约女";
			} else if (gender == 2) {
				genderText="只约男";
			}
			addInfoRow("性别要求:", genderText, 5);
			
			String[] age = null;
			// age_requirement is split only when it contains "-": for example, "20-40" becomes
			// "20岁-40岁". Otherwise the row shows "无限制".
			if (!StringUtils.isEmpty(detailInfo.game_info.age_requirement) && detailInfo.game_info.age_requirement.indexOf("-")!=-1) {
				age= detailInfo.game_info.age_requirement.split("-");
			}
            String ageStr = "无限制";
			if (age != null) {
				ageStr = age[0]+"岁-"+age[1]+"岁";
			}
			 addInfoRow("年龄要求:", ageStr, 5);
			// 差点要求
			String requireHandicapLevel = "无限制";
			if (!StringUtils.isEmpty(detailInfo.game_info.handicap_requirement)) {
				requireHandicapLevel = detailInfo.game_info.handicap_requirement;
			}
			addInfoRow("差点要求:", requireHandicapLevel, 5);
		}
		addInfoRow("比赛备注:", detailInfo.game_info.remark, 5);
		
		// 更新描述信息
		toggleDescr();
		
		ImageLoader.load(creatorCover, detailInfo.creator_info.user_picurl, R.drawable.defuserlogo);
		creatorName.setText(detailInfo.creator_info.nickname);
		
		// The count is players.size(), which covers the members of all squads together.
		playerMemberText.setText(String.format(getResources().getString(R.string.player_member_text), "" + players.size()));

		// Team games (gametype 1 or 4) hide the creator section; nothing here makes it visible
		// again.
		if (detailInfo.game_info.gametype == 1 || detailInfo.game_info.gametype == 4) {
			creatorLayout.setVisibility(View.GONE);
		}
		
		updateNotPayTip();
		
		// Posted to the view's queue so the scroll reset runs after the rebuilt content has been
		// laid out.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.setScrollY(0);
				scrollView.invalidate();
			}
		});
		
		// Member blocks are cleared first, so a reload replaces them instead of adding a second
		// set.
		playerLayout.removeAllViews();
		for (int i = 0; i < squads.size(); i++) {
			addSquadView(i);
		}
	}
	
	/**
	 * Adds one label/value row to descrLayout. The label is fixed at 100dp wide so all values line
	 * up, and bottomSize is the gap under the row in dp (10 marks group breaks, 5 is normal
	 * spacing).
	 */
	private void addInfoRow(String leftText, String rightText, int bottomSize) {
		LinearLayout ly = new LinearLayout(this);
		ly.setOrientation(LinearLayout.HORIZONTAL);
		ly.setPadding(0, 0, 0, DensityUtil.dip2px(getApplicationContext(), bottomSize));
		TextView text = new TextView(this);
		text.setTextColor(getResources().getColor(R.color.color_666666));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setText(leftText);
		ly.addView(text, new ViewGroup.LayoutParams(DensityUtil.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		text = new TextView(this);
		text.setTextColor(getResources().getColor(R.color.color_666666));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		text.setText(rightText);
		ly.addView(text);
		
		descrLayout.addView(ly);
	}
	
	/*
	 * 取消报名
	 */
	private void cancelApply() {
		// Withdraws the current user from this game. As in the other handlers here, an error_code
		// above 0 counts as success.
		CancelApplyGameRequest request = new CancelApplyGameRequest();
		request.gameid = this.gameId;
		request.userid = UserPrefs.getUid(this);
		apiClient.requestAsync(request, ApplyGameResponse.class, new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int errorNo, Object obj) {
				ApplyGameResponse response = (ApplyGameResponse)obj;
				if (response.error_code > 0) {
					// Reloads quietly to refresh the member list and the button state.
					loadDetail(false);
					
					// For prepaid games (is_pre_payment 1), an alert also tells the user the
					// diamonds went back to the paying account when
					// GameSync.isNotFriend(not_pay_users, uid) is true.
					if (detailInfo != null && detailInfo.game_info != null && detailInfo.game_info.is_pre_payment==1 && GameSync.isNotFriend(detailInfo.game_info.not_pay_users, UserPrefs.getUid(ApplyGameActivity.this))) {
						AlertHelper.create(ApplyGameActivity.this, "钻石已退还到支付账户的钱包。请查收！");
					}
					
				} else {
					AlertHelper.create(ApplyGameActivity.this, response.error_descr);
				}
			}
		});
	}
	
	/**
	 * Cancels the whole game after showing a progress dialog, and closes this page on success.
	 */
	private void cancelGame() {
		CancelGameRequest request = new CancelGameRequest();
		request.gameid = this.detailInfo.game_info.gameid;
		this.apiClient.requestAsync(request, CancelGameResponse.class, new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int errorNo, Object obj) {
				CancelGameResponse response = (CancelGameResponse)obj;
				if (response.error_code > 0) {
					ToastUtil.showMessage(ApplyGameActivity.this, "取消成功");
					finish();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				ProgressHelper.showDialog(ApplyGameActivity.this);
			}
		});
	}
	
	/**
	 * Moves the game to gamestate 3. On success it replaces this page with the game's group
	 * screen; on failure the page stays.
	 */
	private void startGame() {
		ChangeGameStateRequest request = new ChangeGameStateRequest();
		request.gameid = gameId;
		request.gamestate = 3;
		this.apiClient.request(request, new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int errorNo, Object obj) {
				BaseResponse response = (BaseResponse) obj;
				if (response.error_code > 0) {
					Intent intent = new Intent(ApplyGameActivity.this, GameGroupActivity.class);
					intent.putExtra("gameid", gameId);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(ApplyGameActivity.this);
			}
		});
	}
	

	
	/**
	 * Opens the add-member picker for one squad. It is given every other squad, matched by id, as
	 * the source list: with squads whose ids are 1, 2 and 3, adding to 2 passes [1, 3]. The result
	 * returns under code 1009, which refreshes only the squad lists.
	 */
	private void addMember(final Squad squad) {
		new AsyncTask<Void, Integer, ArrayList<Squad>>() {
			@Override
			protected ArrayList<Squad> doInBackground(Void... params) {
				
				ArrayList<Squad> list = new ArrayList<Squad>();
				for (int ii = 0; ii < squads.size(); ii++) {
					if(squad.id!=squads.get(ii).id){
						list.add(squads.get(ii));
					}
				}
				return list;
			}
			
			@Override
			protected void onPostExecute(ArrayList<Squad> result) {
				ProgressHelper.dismissDialog();
				Intent intent = new Intent(ApplyGameActivity.this, SelectMulTeamPlayerActivity.class);
				intent.putExtra("gameid", gameId);
				intent.putExtra("isAdmin", isAdmin);
				intent.putExtra("data", result);
				intent.putExtra("squadid",""+squad.id);
				intent.putExtra("type", 3);
				intent.putExtra("squad_operate", "add");
				ApplyGameActivity.this.startActivityForResult(intent, 1009);
			};
			
			@Override
			protected void onPreExecute() {
				ProgressHelper.showDialog(ApplyGameActivity.this);
			}
		}.execute();
		
	}
	
	/**
	 * Opens the delete-member picker for one squad. Members already placed in a group are removed
	 * first, so the list offers only ungrouped members.
	 */
	private void removeSquad(final Squad squad) {
		new AsyncTask<Void, Integer, ArrayList<Squad>>() {
			@Override
			protected ArrayList<Squad> doInBackground(Void... params) {

				ArrayList<Squad> list = new ArrayList<Squad>();
				list.add(squad);
				// filterGroupedUsers removes entries from this Squad's own squad_user_list. That
				// object is also held in squads, so the shortened list is seen there too until the
				// next reload.
				return filterGroupedUsers(list);
			}
			
			@Override
			protected void onPostExecute(ArrayList<Squad> result) {
				ProgressHelper.dismissDialog();
				Intent intent = new Intent(ApplyGameActivity.this, SelectMulTeamPlayerActivity.class);
				intent.putExtra("gameid", gameId);
				intent.putExtra("isAdmin", isAdmin);
				intent.putExtra("data", result);
				intent.putExtra("squadid",""+squad.id);
				intent.putExtra("type", 3);
				intent.putExtra("squad_operate", "delete");
				intent.putExtra("is_pre_payment", detailInfo.game_info.is_pre_payment);
				ApplyGameActivity.this.startActivityForResult(intent, 1009);
			};
			
			@Override
			protected void onPreExecute() {
				ProgressHelper.showDialog(ApplyGameActivity.this);
			}
		}.execute();
		
	}
	
	/**
	 * Removes from each squad every member whose id appears in any group's group_user list, and
	 * returns the same list it was given. When there is no group info, nothing is removed.
	 */
	private ArrayList<Squad> filterGroupedUsers(ArrayList<Squad> result) {
		if (detailInfo.group_info == null || detailInfo.group_info.size() == 0) {
			return result;
		}
		// Both loops run backwards, so removing by index does not shift entries that are still to
		// be checked.
		for (int i = result.size() - 1; i >= 0; i--) {
			for (int ii = result.get(i).squad_user_list.size() - 1; ii >= 0; ii--) {
				GroupMember2 player = result.get(i).squad_user_list.get(ii);
				boolean grouped = false;
				for (int gi = 0; gi < detailInfo.group_info.size(); gi++) {
					for (int ui = 0; ui < detailInfo.group_info.get(gi).group_user.size(); ui++) {
						GroupMember groupPlayer = detailInfo.group_info.get(gi).group_user.get(ui);
						if (player.getId() == groupPlayer.userid) {
							grouped = true;
							break;
						}
					}
					if (grouped) {
						break;
					}
				}
				if (grouped) {
					result.get(i).squad_user_list.remove(ii);
				}
			}
		}
		return result;
	}
	
	/**
	 * Maps gameformat 1 to 6 to their format strings. 0 and any unknown value fall back to the
	 * gross text.
	 */
	private String getGameFormatText(int gameformat) {
		String msg = this.getResources().getString(R.string.gameformat_gross_text);
		if (gameformat == 1) {
			msg = this.getResources().getString(R.string.gameformat_fourball_hole_text);
		} else if (gameformat == 3) {
			msg = this.getResources().getString(R.string.gameformat_fourball_gross_text);
		} else if (gameformat == 2) {
			msg = this.getResources().getString(R.string.gameformat_secondball_hole_text);
		} else if (gameformat == 4) {
			msg = this.getResources().getString(R.string.gameformat_secondball_gross_text);
		} else if (gameformat == 5) {
			msg = this.getResources().getString(R.string.gameformat_fourball_best_hole_text);
		} else if (gameformat == 6) {
			msg = this.getResources().getString(R.string.gameformat_fourball_best_gross_text);
		}
		return msg;
	}
	
	/**
	 * Only group_mode 1 means users pick their own groups; 0 and any other value show the
	 * admin-grouping text.
	 */
	private String getGroupModeText(int groupMode) {
		String msg = this.getResources().getString(R.string.gamegroupmode_byadmin);
		if (groupMode == 0) {
			msg = this.getResources().getString(R.string.gamegroupmode_byadmin);
		} else if (groupMode == 1) {
			msg = this.getResources().getString(R.string.gamegroupmode_byuser);
		}
		return msg;
	}

	/**
	 * Maps gamerule 0 to 3 to their rule strings; any other value shows the default rule text.
	 */
	private String getGameRuleText(int gamerule) {
		String gameruleText = this.getResources().getString(R.string.gamematchrule_default);

		if (gamerule == 0) {
			gameruleText = this.getResources().getString(R.string.gamematchrule_default);
		} else if (gamerule == 1) {
			gameruleText = this.getResources().getString(R.string.gamematchrule_notouch);
		} else if (gamerule == 2) {
			gameruleText = this.getResources().getString(R.string.gamematchrule_liumang);
		} else if (gamerule == 3) {
			gameruleText = this.getResources().getString(R.string.gamematchrule_other);
		}
		return gameruleText;
	}
	
	/**
	 * Joins the industry names with commas, then trims the trailing comma: [A, B] becomes "A,B,"
	 * and then "A,B". A null or empty list gives "".
	 */
	private String getIndustryText(ArrayList<IndustryData.IndustryItem> list) {
		String str = "";
		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				str+=list.get(i).name + ",";
			}
			if (StringUtils.isEmpty(str)) {
				return str;
			}
			str = str.substring(0, str.length()-1);
		}
		return str;
	}
	
	/**
	 * For prepaid games with pay_info, lists each payment option on its own line as "name: cost钻石
	 * (explain)"; other games show the plain cost string.
	 */
	private String getPriceText() {
		String str;
		if (detailInfo.game_info.is_pre_payment == 1 && detailInfo.game_info.pay_info != null) {
			ArrayList<PaymentItem> list = detailInfo.game_info.pay_info;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// Moves the first type 1 option to the end of the list, unless it is already
					// last. The list belongs to detailInfo, so the new order is kept for later
					// uses of pay_info. For example, [type 1 X, type 0 Y] becomes [Y, X].
					if (list.get(i).type == 1 && i < list.size() - 1) {
						PaymentItem item = list.remove(i);
						list.add(item);
						break;
					}
				}
				
				str = "";
				for (int i=0; i<list.size(); i++) {
					PaymentItem item = list.get(i);
					str += item.name + ": " + item.cost + "钻石 " + (StringUtils.isEmpty(item.explain) ? "" : ("(" + item.explain + ")")) + ((i == list.size()-1) ? "" : "\n");
				}
			} else {
				str = detailInfo.game_info.cost;
			}
		} else { // 普通报名
			str = detailInfo.game_info.cost;
		}
		return str;
	}
	
	/**
	 * A full refresh: every section of the page is rebuilt on success.
	 */
	private void loadDetail(boolean showLoading) {
		this.requestDetail(showLoading, false);
	}
	
	/**
	 * Fetches the game detail and replaces detailInfo, isAdmin, players and squads. With
	 * refreshSquadsOnly set, only the member blocks are redrawn, leaving the info rows and buttons
	 * as they were.
	 */
	private void requestDetail(final boolean showLoading, final boolean refreshSquadsOnly) {
		GetGameInfoRequest request = new GetGameInfoRequest();
		request.gameid = gameId;
		apiClient.requestAsync(request, GameDetail.class, new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int errorNo, Object obj) {
				GameDetail response = (GameDetail) obj;
				if (response.error_code > 0) {
					detailInfo = response;
					// A user counts as admin when the server marks them as one (isadmin 1) or when
					// they are the game's creator.
					isAdmin = detailInfo != null && (detailInfo.game_info.isadmin == 1 || detailInfo.creator_info.userid == UserPrefs.getUid(ApplyGameActivity.this));
					Logger.info("isAdmin = " + isAdmin);
					
					// players is cleared before refilling, so repeated reloads do not duplicate
					// members.
					players.clear();
					for (int i = 0; i < detailInfo.squad_info.size(); i++) {
						players.addAll(detailInfo.squad_info.get(i).squad_user_list);
					}
					
					squads=detailInfo.squad_info;
					
					if (refreshSquadsOnly) {
						playerLayout.removeAllViews();
						for (int i = 0; i < squads.size(); i++) {
							addSquadView(i);
						}
					} else {
						updateViews();
					}
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				// The progress dialog is dismissed whether or not onStart showed it.
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if (showLoading) {
					ProgressHelper.showDialog(ApplyGameActivity.this);
				}
			}
		});
	}
	
	/**
	 * 开启或关闭活动的报名
	 */
	private void updateApplyStatus(int applyStatus) {
		// applyStatus 1 opens sign-up and 0 closes it; the admin menu passes the opposite of the
		// current apply_status. The page reloads on success.
		SetGameApplyStatusRequest request = new SetGameApplyStatusRequest();
		request.gameid = this.gameId;
		request.apply_status = applyStatus;
		apiClient.requestAsync(request, VoidResponse.class, new ApiCallback() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int errorNo, Object obj) {
				VoidResponse response = (VoidResponse)obj;
				if (response.error_code > 0) {
					loadDetail(false);
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
		});
	}
	
	/**
	 * Asks before leaving share mode. "是" closes the page, while "否" only closes the dialog and
	 * keeps the user here.
	 */
	private void showLeaveShareConfirm() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage("您取消了分享，您的好友将无法看到该比赛，您确定要取消分享么？");
		dialog.setPositiveButton("是", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setNegativeButton("否", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	

	/*
	 * 分享比赛邀请函
	 */
	private void shareGame(Boolean showmine, boolean weixinShare) {
		
		// A game linked to a team (teamid above 0) is shared under the team's name and picture
		// with the game's name. Otherwise it uses the creator's nickname, the game picture and the
		// fixed name "约球".
		TeamInfo squadInfo = detailInfo.team_info;
		String teamname = "";
		String picurl = "";
		String gamename = "";
		
		if (squadInfo != null && squadInfo.teamid>0) {
			gamename = detailInfo.game_info.name;
			teamname = squadInfo.team_name;
			picurl = squadInfo.team_picurl;
		} else {
			teamname = detailInfo.creator_info.nickname;
			picurl = detailInfo.game_info.picurl;
			gamename = "约球";
		}

		String endName = DateTimeUtils.formatDateTimeMinute(new Date(detailInfo.game_info.pre_starttime));
		final String title = gamename + "-报名卡";
		final String content = "[" + teamname + "]将于" + endName + "在" + detailInfo.game_info.course_name + "举行比赛，快来报名吧！";
		// The link opens the game's web page for this gameid with needauth=0.
		String shareURL = this.apiClient.getWebApiUrl("game/game_info/") + "?gameid=" + gameId + "&needauth=0";
		final String imagePath = ImageLoader2.getCacheFilePath(this, picurl);
		
		// With weixinShare set, it shares straight to WeChat, with showmine choosing timeline
		// (true) or chat (false). Otherwise it opens the general share dialog for this game.
		if (weixinShare) {
			shareHelper.shareToWeixin(title, content, shareURL, picurl, imagePath, null, showmine);
		} else {
			shareHelper.showWithGameId(gameId, title, content, shareURL, picurl, imagePath);
		}
	}
	
	/**
	 * Ended games hide help-apply and turn the apply button into a grey label that cannot be
	 * clicked.
	 */
	private void showGameEnded() {
		helpApplyBtn.setVisibility(View.GONE);
		
		applyBtn.setVisibility(View.VISIBLE);
		applyBtn.setText("比赛已结束");
		applyBtn.setBackgroundColor(this.getResources().getColor(R.color.color_cecece));
		applyBtn.setClickable(false);
	}
	
	/*
	 * 更新底部按钮
	 */
	private void updateBottomButtons() {

		// From gamestate 4 on, the game counts as ended. Before that, apply_status 1 means sign-up
		// is open and any other value means closed.
		if (detailInfo.game_info.gamestate >= 4) {
			showGameEnded();
		} else {
			if (1 == detailInfo.game_info.apply_status) {
				this.setTitle(R.string.game_signup_text);
				updateApplyButton();
			} else {
				this.setTitle(R.string.game_signup_over_text);
				showSignupClosed();
			}
		}

		// Only admins get the "more" icon, which opens the menu in onRightImageClick.
		if (isAdmin) {
			this.setRightImageResource(R.drawable.common_nav_more);
		}

		// These titles replace the sign-up title set above for grouped (2), running (3) and ended
		// (4 and up) games.
		if (detailInfo.game_info.gamestate == 2) {
			this.setTitle("分组完成");
		} else if (detailInfo.game_info.gamestate == 3) {
			this.setTitle("进行中");
		} else if (detailInfo.game_info.gamestate >= 4) {
			this.setTitle("已结束");
		}
		// The title bar's text button is unused here and stays hidden; the admin menu is the
		// right image set above.
		setRightVisible(false);
	}
	
	/*
	 * 更新报名状态对应的Button状态
	 */
	private void updateApplyButton() {
		
		// editable becomes true only when the current user's id matches a member of some squad.
		// The apply button and the grouping screens read it later.
		editable = false;
		for (int i = 0; i < players.size(); i++) {
			if (UserPrefs.getUid(getApplicationContext()) == players.get(i).getId()) {
				editable = true;
				break;
			}
		}

		// 报名按钮和取消报名按钮状态
		if (editable) {
			// A member sees a red cancel button, and anyone else a blue apply button. onClick uses
			// editable to decide which action a tap means.
			applyBtn.setVisibility(View.VISIBLE);
			applyBtn.setText(R.string.game_cancle_signup_text);
			applyBtn.setBackgroundResource(R.drawable.redbuttonbackground);
		} else {
			applyBtn.setVisibility(View.VISIBLE);
			applyBtn.setText(R.string.game_request_signup_text);
			applyBtn.setBackgroundResource(R.drawable.bluebuttonbackground);
		}

		helpApplyBtn.setVisibility(View.VISIBLE);
		applyBtn.setClickable(true);
	}
	
	/*
	 * 显示报名已关闭的按钮状态，按钮不可点击
	 */
	private void showSignupClosed() {
		// Sign-up is closed, so help-apply is hidden and the apply button becomes a grey,
		// unclickable label.
		helpApplyBtn.setVisibility(View.GONE);
		// 显示报名截止按钮
		applyBtn.setVisibility(View.VISIBLE);
		applyBtn.setText(R.string.game_close_signup_text);
		applyBtn.setBackgroundColor(this.getResources().getColor(R.color.color_cecece));
		applyBtn.setClickable(false);
	}
	


	/**
	 * descrCollapsed true means this call collapses the section. Collapsing keeps only the first
	 * five info rows and scrolls to 50dp above the section; expanding shows every row. Each branch
	 * sets the button text to the action the next tap will perform.
	 */
	private void toggleDescr() {
		if (descrCollapsed) {
			descrCollapsed = false;
			
			for (int i = 0; i < descrLayout.getChildCount(); i++) {
				View v = descrLayout.getChildAt(i);
				if (i < 5) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE); 
				}
			}
			descrMoreBtn.setText("点击查看更多比赛信息");
			scrollView.smoothScrollTo(0, descrLayout.getTop() - DensityUtil.dip2px(this, 50));
		} else {
			descrCollapsed = true;
			
			for (int i = 0; i < descrLayout.getChildCount(); i++) {
				descrLayout.getChildAt(i).setVisibility(View.VISIBLE);
			}
			descrMoreBtn.setText("点击收回比赛信息");
		}
	}
	
	/**
	 * The top-up button is shown only while the game lists at least one user who has not paid.
	 */
	private void updateNotPayTip() {
		if (detailInfo != null && detailInfo.game_info != null && detailInfo.game_info.not_pay_users != null && detailInfo.game_info.not_pay_users.size() > 0) {
			payBtn.setVisibility(View.VISIBLE);
		} else {
			payBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request codes: 1010 reloads quietly, 1009 reloads only the squad lists, 1011 reports a
		// forward, 1012 reloads with a progress dialog, 1013 saves the chosen courts, 1014 handles
		// the apply form, and 1015 the payment password. The later branches write -1, which is the
		// value of Activity.RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == 1010) {
			this.loadDetail(false);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 1009) {
			this.requestDetail(false, true); 
		} else if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
			boolean result = data.getBooleanExtra("result", false);
			if (result) {
				ToastUtil.showMessage(getApplicationContext(), "转发成功");
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 1012) {
			this.loadDetail(true);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 1013 && null != data) {
			final ArrayList<CourtInfo> courtInfos = (ArrayList<CourtInfo>) data.getSerializableExtra("selecthalfplace");
			if (courtInfos != null && courtInfos.size() > 0) {
				StringBuffer courtIdBuffer = new StringBuffer();
				
				// Joins the chosen court ids with commas: ids 3 and 7 become "3,7". No comma is
				// added after the last id.
				for (int i=0; i<courtInfos.size(); i++) {
					courtIdBuffer.append(courtInfos.get(i).courtid);
					if (i != courtInfos.size()-1) {
						courtIdBuffer.append(",");
					}
				}
				
				String courtIdList = courtIdBuffer.toString();
				SetGameCourseRequest request = new SetGameCourseRequest();
				request.gameid = gameId;
				request.court_info = courtIdList;
				this.apiClient.request(request, new ApiCallback() {
					@Override
					public void onFailure(int errorNo, String strMsg) {
						ToastUtil.showResource(ApplyGameActivity.this, R.string.request_net_err);
					}

					@Override
					public void onSuccess(int errorNo, Object obj) {
						BaseResponse response = (BaseResponse) obj;
						if (response.error_code > 0) {
							// The page reloads so the saved courts are part of detailInfo; the
							// start-game check in onClick reads court_info from it.
							loadDetail(false);
							ToastUtil.showMessage(getApplicationContext(), "比赛半场选择成功");
						} else {
							ToastUtil.showMessage(ApplyGameActivity.this, response.error_descr);
						}
					}
					
					@Override
					public void onComplete() {
						super.onComplete();
						ProgressHelper.dismissDialog();
					}
					
					@Override
					public void onStart() {
						super.onStart();
						ProgressHelper.showDialog(ApplyGameActivity.this);
					}
				});
			}
		} else if (-1 == resultCode && 1014 == requestCode) {
			HashMap<String, String> resultMap = (HashMap<String, String>) data.getSerializableExtra("result");
			if (resultMap == null) {
				return;
			}
			
			// Builds the sign-up from the form's fields: realname, squadid, phone, gender and
			// payid.
			final ApplyGameRequest request = new ApplyGameRequest();
			request.gameid = this.gameId;
			request.userid = UserPrefs.getUid(this);
			request.nickname = resultMap.get("realname");
			request.squadid = resultMap.get("squadid");
			request.mobile = resultMap.get("phone");
			request.gender = resultMap.get("gender");
			request.pay_info_id = resultMap.get("payid");
			
			int money = NumberParser.parseInt(resultMap.get("money"));
			
			// A positive amount first asks for confirmation, then opens the pay keyboard, which
			// returns the request with the password under code 1015. Free sign-ups are sent right
			// away.
			if (money > 0) {
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setMessage("报名需要支付 " + money + " 钻石");
				dialog.setPositiveButton("支付", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
						Intent intent = new Intent(ApplyGameActivity.this, GolfBPayKeyboardAcitity.class);
						intent.putExtra("request", request);
						startActivityForResult(intent, 1015);
						overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				GameSync.sendRequest(this, request, new GameSync.ResultCallback() {
					@Override
					public void onResult(boolean successful) {
						loadDetail(true);
					}
				});
			}
		} else if (-1 == resultCode && 1015 == requestCode) {
			// The keyboard returns the request it was given together with the password. An empty
			// password stops here with a toast and sends nothing.
			String paypwd = data.getStringExtra("password");
			final ApplyGameRequest request = (ApplyGameRequest) data.getSerializableExtra("request");
			
			if (StringUtils.isEmpty(paypwd)) {
				ToastUtil.showMessage(this, "支付密码不能为空");
				return;
			}
			
			request.password = paypwd;
			
			GameSync.sendRequest(this, request, new GameSync.ResultCallback() {
				@Override
				public void onResult(boolean successful) {
					// A failed paid sign-up is reported as a diamond shortage; a success reloads
					// the page.
					if (successful) {
						loadDetail(true);
					} else {
						PayDialogs.diamondShortageDialog(ApplyGameActivity.this);
					}
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// In share mode, leaving goes through the confirmation dialog instead of closing at once.
		if (shareMode) {
			showLeaveShareConfirm();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		// In share mode the back button in the title bar is handled here and returns before
		// super.onClick, so the base class never closes the page.
		if (v.getId() == R.id.leftbutton && shareMode) {
			showLeaveShareConfirm();
			return;
		}
		
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.apply_game_detail_creator: // 发起人点击后可跳转到相应发起人个人主页
			if (detailInfo == null) return;
			Intent intent = new Intent(this, FriendDetailActivity.class);
			intent.putExtra("uid", detailInfo.creator_info.userid);
			startActivity(intent);
			break;
		case R.id.apply_game_detail_descr_more_btn: // 展开收起比赛信息
			this.toggleDescr();
			break;
		case R.id.apply_game_detail_top_operate_btn: // 顶部主要操作按钮，设置比赛分组，开始比赛，查看比赛
			if (detailInfo == null) return;
			
			// When users pick their own groups (group_mode 1), anyone can open grouping before
			// gamestate 2, and editable decides if they may change it. The admin branches below
			// apply only when that first condition does not hold.
			if (detailInfo.game_info.group_mode == 1 && detailInfo.game_info.gamestate < 2) {
				Intent intent2 = new Intent(ApplyGameActivity.this, GameSubGroupActivity.class);
				intent2.putExtra("player", players);
				intent2.putExtra("squadInfo", squads);
				intent2.putExtra("gameinfo", detailInfo.game_info);
				intent2.putExtra("groupinfo", detailInfo.group_info);
				intent2.putExtra("editenable", editable);
				intent2.putExtra("isAdmin", isAdmin);	
				startActivityForResult(intent2, 1012);
			} else if (isAdmin) {
				if (detailInfo.game_info.gamestate < 2) { // 管理员点击设置分组
					Intent intent2 = new Intent(ApplyGameActivity.this, GameSubGroupActivity.class);
					intent2.putExtra("player", players);
					intent2.putExtra("squadInfo", squads);
					intent2.putExtra("gameinfo", detailInfo.game_info);
					intent2.putExtra("isAdmin", isAdmin);	
					startActivityForResult(intent2, 1012);
				} else if (detailInfo.game_info.gamestate == 2) { // 分组结束，可以开始比赛了
					// Only gametype 2 needs a half-course choice before starting. The chosen
					// courts come back under 1013, and the user must tap start again afterwards.
					if (detailInfo.game_info.gametype == 2
							&& (detailInfo.game_info.court_info == null || detailInfo.game_info.court_info.size() <= 0)) { // 还没有选择半场
						final ConfirmDialog dialog = new ConfirmDialog(this);
						dialog.setTitle("提示");
						dialog.setMessage("您还没有选择半场，请先选择半场!");
						dialog.setPositiveButton("选择", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent intent = new Intent(ApplyGameActivity.this, SelectGameHalfPlaceActivity.class);
								intent.putExtra("courseid", detailInfo.game_info.courseid);
								intent.putExtra("coursename", detailInfo.game_info.course_name);
								startActivityForResult(intent, 1013);
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						final ConfirmDialog dialog = new ConfirmDialog(this);
						dialog.setTitle("提示");
						dialog.setMessage("您确定要开始比赛吗？");
						dialog.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								startGame();
							}
						});
						dialog.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} else if (detailInfo.game_info.gamestate >= 3) { // 进入本场比赛
					Intent intent2 = new Intent(ApplyGameActivity.this, GameGroupActivity.class);
					intent2.putExtra("gameid", gameId);
					startActivity(intent2);
				}
			} else {
				if (detailInfo.game_info.gamestate >= 3) { // 查看比赛
					Intent intent2 = new Intent(ApplyGameActivity.this, GameGroupActivity.class);
					intent2.putExtra("gameid", gameId);
					startActivity(intent2);
				}
			}
			break;
		case R.id.apply_game_detail_share_pengyou: // 分享到朋友圈
			if (detailInfo == null) return;
			shareGame(true, true);
			// Sharing ends share mode, so pressing back afterwards no longer asks for
			// confirmation.
			shareMode = false;
			break;
		case R.id.apply_game_detail_share_friend: // 分享给微信好友
			if (detailInfo == null) return;
			shareGame(false, true);
			shareMode = false;
			break;
		case R.id.apply_game_detail_bottom_apply_btn: // 报名/取消报名
			if (detailInfo == null) return;
			// Taps do nothing unless sign-up is open (apply_status 1). When it is open, a member
			// is asked to confirm cancelling, and a non-member starts applying.
			if (detailInfo.game_info.apply_status == 1) {
				if (editable) {
					final ConfirmDialog dialog = new ConfirmDialog(this);
					dialog.setTitle("取消报名");
					dialog.setMessage("你确定要取消报名吗？");
					dialog.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.trackEvent(ApplyGameActivity.this, "比赛报名_取消报名");
							cancelApply();
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					// Team games (gametype 1 or 4) need a form to choose a squad and enter contact
					// details, prefilled from the user's saved profile. The form returns under
					// 1014. Other types are sent directly without a form.
					if (detailInfo.game_info.gametype == 1 || detailInfo.game_info.gametype == 4) {// 队报名
						if (detailInfo == null || detailInfo.squad_info.size() == 0) {
							ToastUtil.showMessage(getApplicationContext(), "数据加载中，请稍候");
							return;
						}
						
						HashMap<String, String> usermap = new HashMap<String, String>();
						usermap.put("realname", UserPrefs.getRealname(getApplicationContext()));
						usermap.put("phone", UserPrefs.getMobile(getApplicationContext()));
						usermap.put("gender", ""+UserPrefs.getGender(getApplicationContext()));
						Intent i = new Intent(this, ApplyGameDialogActivity.class);
						i.putExtra("squadinfo", detailInfo.squad_info);
						i.putExtra("info", usermap);
						i.putExtra("needphone", true);
						i.putExtra("playernum", 1);
						i.putExtra("is_pre_payment", detailInfo.game_info.is_pre_payment);
						i.putExtra("payinfo", detailInfo.game_info.pay_info);
						i.putExtra("refund_end_time", detailInfo.game_info.refund_end_time);
						startActivityForResult(i, 1014);
					} else {
						final ApplyGameRequest request = new ApplyGameRequest();
						request.gameid = gameId;
						request.userid = UserPrefs.getUid(this);
						GameSync.sendRequest(this, request, new GameSync.ResultCallback() {
							@Override
							public void onResult(boolean successful) {
								loadDetail(true);
							}
						});
					}
					Analytics.trackEvent(this, "比赛报名_报名");
				}
			}
			break;
		case R.id.apply_game_detail_bottom_help_apply_btn: // 帮好友报名
			if (detailInfo == null || detailInfo.game_info == null) {
				return;
			}
			Analytics.trackEvent(ApplyGameActivity.this, "比赛报名_帮好友报名");
			Intent intent1 = new Intent(ApplyGameActivity.this, HelpFriendApplyActivity.class);
			intent1.putExtra("gameinfo", detailInfo.game_info);
			intent1.putExtra("squad_info", detailInfo.squad_info);
			intent1.putExtra("inteams", detailInfo.in_teams_str);
			intent1.putExtra("teaminfo", detailInfo.team_info);
			// Prepaid games come back under 1010 for a full reload, others under 1009 for a
			// squad-only reload.
			startActivityForResult(intent1, detailInfo.game_info.is_pre_payment == 1 ? 1010 : 1009);
			break;
		case R.id.apply_game_detail_bottom_share_btn:// 底部分享按钮点击事件
			if(detailInfo==null) return;
			Analytics.trackEvent(this, "比赛报名_分享");
			shareGame(false, false);
			shareMode = false;
			break;
		case R.id.apply_game_detail_bottom_pay_btn: // 补款按钮事件
			// Opens the top-up screen with the unpaid users and payment options; a full reload
			// follows under 1010.
			Intent intent3 = new Intent(this, ApplyGamePayDialogActivity.class);
			intent3.putExtra("gameid", gameId);
			intent3.putExtra("payUsers", detailInfo.game_info.not_pay_users);
			intent3.putExtra("payinfo", detailInfo.game_info.pay_info);
			intent3.putExtra("refund_end_time", detailInfo.game_info.refund_end_time);
			startActivityForResult(intent3, 1010);
			break;
		case R.id.apply_game_detail_watch_group_btn: { // 查看分组
			
			if (detailInfo==null) {
				return;
			}
			
			// For non-admins in a game where the admin makes the groups, viewing stops with a
			// toast while no groups exist.
			if (!isAdmin && detailInfo.game_info.group_mode != 1) { // 普通人员，且不是报名分组，则检查一下比赛的分组信息，若更没有分组则提示比赛还没有分组
				if (detailInfo.group_info == null || detailInfo.group_info.size() == 0) {
					ToastUtil.showMessage(getApplicationContext(), "比赛还没有分组");
					return;
				}
			}
			
			// Admins may always edit the groups. Others may edit only under user grouping
			// (group_mode 1), and only if they are signed up.
			boolean editEnable = false;
			if (isAdmin) {
				editEnable = true; // 管理员可以编辑
			} else { // 普通人员，在报名分组的情况下才允许编辑分组
				if (detailInfo.game_info.group_mode == 1) {
					editEnable = editable;
				} else {
					editEnable = false;
				}
			}
			
			Intent i = new Intent(ApplyGameActivity.this, GameSubGroupActivity.class);
			i.putExtra("player", players);
			i.putExtra("squadInfo", squads);
			i.putExtra("gameinfo", detailInfo.game_info);
			i.putExtra("groupinfo", detailInfo.group_info);
			i.putExtra("editenable", editEnable);
			i.putExtra("isAdmin", isAdmin);	
			startActivityForResult(i, 1012);
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// detailInfo can be non-null here only if createContentView has already run and read it
		// from the intent; otherwise the detail is loaded with a progress dialog.
		if(detailInfo != null) {
			for(int i=0; i<detailInfo.squad_info.size(); i++) {
				players.addAll(detailInfo.squad_info.get(i).squad_user_list);
			}
			squads = detailInfo.squad_info;
			gameId = detailInfo.game_info.gameid;
			isAdmin = detailInfo != null && (detailInfo.game_info.isadmin == 1 || detailInfo.creator_info.userid == UserPrefs.getUid(this));
			this.updateViews();
		} else {
			this.loadDetail(true);
		}
		
		adHelper = new InterstitialAdManager(ApplyGameActivity.this);
		adHelper.loadAd("apply");
		adHelper.setListener(new InterstitialAdManager.OnAdLoadedListener() {
			@Override
			public void onAdLoaded(AdInfo info) {
				// A null result means no ad; a loaded ad is shown after a 100ms delay.
				if (info == null) {
					return;
				}
				TaskRunner.getInstance().runDelayed(() -> showAd(), 100);
			}
			
			private void showAd() {
				ApplyGameActivity.this.adHelper.showAd();
			}
		});
	}
	
	@Override
    protected void onResume() {
		super.onResume();
    }

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// Must exist before any share click, since shareGame uses it without a null check.
		shareHelper = new ShareDialog(this);
		
		View root = this.getLayoutInflater().inflate(R.layout.apply_game_detail_layout, null);
		scrollView = (ScrollView) root.findViewById(R.id.apply_game_detail_scrollview);
		
		// 顶部主要操作按钮，设置比赛分组，开始比赛，查看比赛
		topOperateItem = (ListItem2Layout) root.findViewById(R.id.apply_game_detail_top_operate_btn);
		
		// 参与比赛的球队所在的布局
		teamLogosLayout = (LinearLayout) root.findViewById(R.id.apply_game_detail_team_logos_layout);
		teamNumsText = (TextView) root.findViewById(R.id.apply_game_detail_team_nums);
		teamLogos = (LinearLayout) root.findViewById(R.id.apply_game_detail_team_logos);
		
		// 活动的描述信息
		descrLayout = (LinearLayout) root.findViewById(R.id.apply_game_detail_descr_layout);
		// 点击可以打开关闭描述界面
		descrMoreBtn = (TextView) root.findViewById(R.id.apply_game_detail_descr_more_btn);
		// 查看分组界面
		watchGroupBtn = (TextView) root.findViewById(R.id.apply_game_detail_watch_group_btn);
		// 发起人所在的布局
		creatorLayout = (LinearLayout) root.findViewById(R.id.apply_game_detail_creator_layout);
		creatorView = (View) root.findViewById(R.id.apply_game_detail_creator);
		// 发起人头像
		creatorCover = (ImageView) root.findViewById(R.id.apply_game_detail_creator_cover);
		// 发起人名字
		creatorName = (TextView) root.findViewById(R.id.apply_game_detail_creator_name);
		playerMemberText = (TextView) root.findViewById(R.id.apply_game_detail_player_member_text_view);
		// 参与人员列表显示的布局
		playerLayout = (LinearLayout) root.findViewById(R.id.apply_game_detail_player_layout);
		// 补款的Button
		payBtn = (Button) root.findViewById(R.id.apply_game_detail_bottom_pay_btn);
		
		// 底部按钮显示的布局
		LinearLayout bottomLayout = (LinearLayout) root.findViewById(R.id.apply_game_detail_bottom_btn_layout);
		// 报名Button按钮
		applyBtn = (TextView) root.findViewById(R.id.apply_game_detail_bottom_apply_btn);
		// 帮好友报名的按钮
		helpApplyBtn = (TextView) root.findViewById(R.id.apply_game_detail_bottom_help_apply_btn);
		
		// 分享Button按钮
		shareBtn = (TextView) root.findViewById(R.id.apply_game_detail_bottom_share_btn);
		
		payBtn.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
		helpApplyBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		creatorLayout.setOnClickListener(this);
		
		shareLayout = (LinearLayout) root.findViewById(R.id.apply_game_detail_share_layout);
		// 分享到朋友圈
		sharePengyouBtn = (TextView) root.findViewById(R.id.apply_game_detail_share_pengyou);
		// 分享到微信好友
		shareFriendBtn = (TextView) root.findViewById(R.id.apply_game_detail_share_friend);
		
		// Both share icons are given 60dp bounds because setCompoundDrawables draws with the
		// drawable's own bounds.
		Rect bound = new Rect(0, 0, DensityUtil.dip2px(this, 60), DensityUtil.dip2px(this, 60));
		Drawable img = getResources().getDrawable(R.drawable.weixin_timeline);
		img.setBounds(bound);
		sharePengyouBtn.setCompoundDrawables(null, img, null, null);
		
		img = getResources().getDrawable(R.drawable.weixin_session);
		img.setBounds(bound);
		shareFriendBtn.setCompoundDrawables(null, img, null, null);
		
		sharePengyouBtn.setOnClickListener(this);
		shareFriendBtn.setOnClickListener(this);
		
		// A non-empty gameid means the detail is fetched from the server; otherwise a full detail
		// object passed in the intent is used.
		gameId = getIntent().getStringExtra("gameid");
		showShare = getIntent().getBooleanExtra("is_show_share", false);
		
		if (StringUtils.isEmpty(gameId)) {
			detailInfo = (GameDetail)getIntent().getSerializableExtra("game_detail_info");
		}
		
		// Share mode shows the WeChat share row and makes leaving ask for confirmation.
		if (showShare) {
			shareLayout.setVisibility(View.VISIBLE);
			shareMode = true;
		} else {
			shareLayout.setVisibility(View.GONE);
		}
		creatorView.setOnClickListener(this);
		watchGroupBtn.setOnClickListener(this);
		topOperateItem.setOnClickListener(this);
		descrMoreBtn.setOnClickListener(this);
		
		return root;
	}

	@Override
	protected void onRightImageClick() {
		super.onRightImageClick();
		
		ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
		// Up to gamestate 3 the menu offers: edit game, toggle sign-up, team management or cancel
		// game, regrouping once grouped (state 2 or more), check-in, and close. Later states offer
		// only management/cancel and close. The item ids, not the display order, select the
		// action.
		if (detailInfo.game_info.gamestate <= 3) {
			items.add(new ListPopupWindow.Item(1, "修改比赛"));
			items.add(new ListPopupWindow.Item(2, detailInfo.game_info.apply_status == 1 ? "关闭报名" : "开启报名"));
			if (detailInfo.game_info.gametype == 1 || detailInfo.game_info.gametype == 4) {
				items.add(new ListPopupWindow.Item(3, "其他管理功能"));
			} else {
				items.add(new ListPopupWindow.Item(3, "取消比赛"));
			}
			
			if (detailInfo.game_info.gamestate >= 2) {
				items.add(new ListPopupWindow.Item(4, "修改分组"));
			}
			items.add(new ListPopupWindow.Item(6, "管理签到"));
			items.add(new ListPopupWindow.Item(5, "取消"));
		} else {
			if (detailInfo.game_info.gametype == 1 || detailInfo.game_info.gametype == 4) {
				items.add(new ListPopupWindow.Item(3, "其他管理功能"));
			} else {
				items.add(new ListPopupWindow.Item(3, "取消比赛"));
			}
			items.add(new ListPopupWindow.Item(5, "取消"));
		}

		ListPopupWindow menu = new ListPopupWindow(this, items, Gravity.BOTTOM);
		menu.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final View v, final int index, final int item) {
				if (item == 1) { // 修改比赛
					Analytics.trackEvent(ApplyGameActivity.this, "比赛报名_修改比赛");
					Intent i = new Intent(ApplyGameActivity.this, CreateGameActivity.class);
					// The editor takes the model-package GameDetail, so the fields are copied over
					// one by one, with players given as player_list. The result returns under 1010
					// for a full reload.
					final com.solrenor.brother.model.GameDetail gameDetail = new com.solrenor.brother.model.GameDetail();
					gameDetail.game_info = detailInfo.game_info;
					gameDetail.group_info = detailInfo.group_info;
					gameDetail.creator_info = detailInfo.creator_info;
					gameDetail.team_info = detailInfo.team_info;
					gameDetail.player_list = players;
					gameDetail.player_num = detailInfo.player_num;
					gameDetail.squad_info = detailInfo.squad_info;
					i.putExtra("gamedata", gameDetail);
					i.putExtra("type", gameDetail.game_info.gametype);
					startActivityForResult(i, 1010);
				} else if (item == 2) {
					final ConfirmDialog dialog = new ConfirmDialog(ApplyGameActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("您确定要" + (detailInfo.game_info.apply_status == 1 ? "关闭报名" : "开启报名") + "吗？");
					dialog.setNegativeButton("取消", null);
					dialog.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.trackEvent(ApplyGameActivity.this, "比赛报名_" + (detailInfo.game_info.apply_status == 1 ? "关闭报名" : "开启报名"));
							// Sends the opposite of the current apply_status: 1 becomes 0 (close)
							// and 0 becomes 1 (open).
							updateApplyStatus(detailInfo.game_info.apply_status == 1 ? 0 : 1);
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (item == 3) {
					// For team games (gametype 1 or 4), item 3 opens the extra management screen
					// and refreshes the squads under 1009. For other types it cancels the game at
					// once, without a confirmation dialog.
					if (detailInfo.game_info.gametype == 1 || detailInfo.game_info.gametype == 4) {
						Analytics.trackEvent(ApplyGameActivity.this, "比赛报名_其他管理功能");
						
						Intent i = new Intent(ApplyGameActivity.this,ApplyGameOtherManagerAcitivty.class);
						i.putExtra("data", squads);
						i.putExtra("gameinfo", detailInfo.game_info);
						startActivityForResult(i, 1009);
					} else {
						cancelGame();
					}
				} else if (item == 4 && isAdmin) { // 调整分组
					Analytics.trackEvent(ApplyGameActivity.this, "比赛报名_修改分组");
					Intent intent2 = new Intent(ApplyGameActivity.this, GameSubGroupActivity.class);
					intent2.putExtra("player", players);
					intent2.putExtra("squadInfo", squads);
					intent2.putExtra("gameinfo", detailInfo.game_info);
					intent2.putExtra("groupinfo", detailInfo.group_info);
					intent2.putExtra("isAdmin", isAdmin);	
					startActivityForResult(intent2, 1012);
				} else if (item == 6) { // check-in management: the players of every squad
					Intent i = new Intent(ApplyGameActivity.this, GameCheckinManagerActivity.class);
					i.putExtra("gameid", gameId);
					i.putExtra("data", squads);
					startActivityForResult(i, 1009);
				}
			}
		});
		menu.show();
	}
}
