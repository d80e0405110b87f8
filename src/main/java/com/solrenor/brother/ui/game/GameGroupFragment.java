/*
 * Shows one game's player groups and the bottom action buttons. loadGameDetail fetches the game
 * detail into gameDetail and groupList, and refreshGroupViews rebuilds the group rows and decides
 * which bottom buttons, half-court picker and tips are visible. When game_info is present, a
 * second request fills the watcher strip. A court picked in the picker reaches courtInfo through
 * onActivityResult, and confirmCourt sends it and then restarts GameGroupActivity. needRefresh is
 * set in onPause and cleared after a court pick, and it decides whether onResume reloads the
 * detail.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.GameDetail;
import com.solrenor.brother.match.WatchersResponse;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.GroupMember;
import com.solrenor.brother.request.GetGameInfoRequest;
import com.solrenor.brother.request.GetWatchUserListRequest;
import com.solrenor.brother.request.SetGameCourseRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendListActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem1Layout;

import java.util.ArrayList;

/**
 * Game Detail页中第一个页面：分组与操作信息
 * 
 */
public class GameGroupFragment extends BaseFragment  implements OnClickListener {

	//游戏数据ID
	public String gameid;
	/** 详情接口的返回 - 包含的玩家分组信息 */
	private ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
	/** 游戏详情 */
	private GameDetail gameDetail;
	/** 底部：记分按钮，查看成绩按钮，确认半场按钮 */
	TextView scoreButton,watchScoreButton,confirmCourtButton;
	/** 根视图 */
	View rootView;
	/** 抽出的：比赛详情部分 */
	RelativeLayout gameDetailLayout;
	/** 抽出的：分组信息部分 */
	LinearLayout groupListLayout;
	/** 选中的半场id，逗号分隔 */
	private String courtInfo;
	/** 菜单：选择半场控件 */
	ListItem1Layout halfPlaceItem;
	/** 消息会话缓存 */
	SessionDao messageCache;

	/** 加载赛事详情 */
	public void loadGameDetail() {
		//请求赛事详情
		GetGameInfoRequest request = new GetGameInfoRequest();
		// The request carries the current gameid, so gameid must be set before the first load;
		// onResume refuses to load while it is empty.
		request.setSaveTime(1000);
		request.gameid = gameid;
		networkManager.requestAsync(request, GameDetail.class, new ApiCallback() {

			@Override
			public void onStart() {
				// The progress dialog shown here is dismissed in onComplete below, so each load
				// pairs one show with one dismiss.
				ProgressHelper.showDialog(app);
			}

			@Override
			public void onSuccess(int status_code , Object object_result) {
				// The fragment may have been detached while the request was in flight; without
				// this check the view updates below would run with no activity behind them.
				if(getActivity() == null) {
					return;
				}
				gameDetail = (GameDetail) object_result;
				
				// A positive error_code is the success case here; anything else only toasts
				// error_descr. On success groupList is replaced wholesale by the response, so no
				// group from an earlier load survives a reload.
				if (gameDetail.error_code > 0) {
					groupList = gameDetail.group_info;
					refreshGroupViews();
					// Watchers are only requested when game_info exists, since refreshGroupViews
					// also does nothing without it.
					if(null != gameDetail.game_info) {
						//请求观战
						loadWatchers();
					}
				}else{
					ToastUtil.showMessage(app, gameDetail.error_descr);
				}

			}

			@Override
			public void onFailure(int status_code, String error_msg) {
				// On failure only a generic network toast is shown; the previous gameDetail,
				// groupList and views are kept as they were.
				ToastUtil.showResource(app, R.string.request_net_err);
			}

			@Override
			public void onComplete()
			{
				ProgressHelper.dismissDialog();
			}

		});
	}

	//请求观战列表
	private void loadWatchers()
	{
		GetWatchUserListRequest request = new GetWatchUserListRequest();
		request.gameid=gameid;
		// Asks for the first page of seven watchers, which matches the seven avatar slots plus one
		// wider "more" tile that showWatchers sizes the strip for.
		request.idx = 1;
		request.size = 7;
		request.setSaveTime(1000);
		networkManager.requestAsync(request, WatchersResponse.class, new ApiCallback() {
			@Override
			public void onSuccess(int status_code, Object object_result) {
				WatchersResponse response = (WatchersResponse) object_result;
				if (response.error_code > 0) {
					// The activity check comes only after the success test; a failed response
					// shows nothing and leaves the watch strip as it was.
					if(getActivity()==null)
					{
						return;
					}
					showWatchers(response);
				}
			}
			@Override
			public void onFailure(int status_code, String error_msg) {
			}

		});
	}

	/**
	 * 确认半场 - 组织提交接口数据，提交
	 */
	private void confirmCourt()
	{
		// An empty courtInfo blocks the submit with a toast asking the user to pick a half court.
		if (StringUtils.isEmpty(courtInfo)) {
			ToastUtil.showMessage(app,"请选择半场信息");
			return;
		}
		SetGameCourseRequest request = new SetGameCourseRequest();
		request.gameid = gameid;
		// court_info is the comma-separated id string built in refreshGroupViews or
		// onActivityResult, for example "11,12".
		request.court_info = courtInfo;

		networkManager.request(request, new ApiCallback() {
			@Override
			public void onFailure(int status_code, String error_msg) {
				ToastUtil.showResource(app, R.string.request_net_err);
			}

			@Override
			public void onSuccess(int status_code, Object object_result) {
				BaseResponse response = (BaseResponse) object_result;
				// On success the fragment relaunches GameGroupActivity with the same gameid and
				// finishes the current activity, so the whole page reloads with the confirmed
				// courts instead of patching views here.
				if(response.error_code>0) {
					//刷新
					Intent intent = new Intent(app,GameGroupActivity.class);
					intent.putExtra("gameid", gameid);
					app.startActivity(intent);
					app.finish();
				}else{
					ToastUtil.showMessage(app, response.error_descr);
				}
			}
		});
	}

	/**
	 * 前往计分页
	 */
	private void openGroupGame(GroupInfo groupInfo)
	{
		// The extras below read game_info, so this returns silently while no detail has loaded.
		if(gameDetail==null || gameDetail.game_info==null)
		{
			return;
		}
		// The picker is only visible for the creator of a gametype 2 game in gamestate 2, and in
		// that case a court must be chosen before entering a group.
		if (halfPlaceItem.getVisibility() == View.VISIBLE && StringUtils.isEmpty(courtInfo)) {
			ToastUtil.showMessage(app,"请选择半场信息");
			return;
		}
		// A status of 3 or above (in progress, ended or cancelled, by the row labels) opens
		// GameDetailActivity, and status 0 opens tee selection. Statuses 1 and 2, or a null group,
		// match neither branch and nothing happens.
		if (null != groupInfo && groupInfo.group_start_status >= 3) {
			Intent intent = new Intent(app, GameDetailActivity.class);
			intent.putExtra("gameid", gameDetail.game_info.gameid);
			intent.putExtra("groupid", groupInfo.groupid);
			startActivity(intent);
		}
		else if(null != groupInfo && groupInfo.group_start_status == 0) {
			Intent intent = new Intent(app, GameGroupSelectTlandActivity.class);
			intent.putExtra("groupusers", groupInfo); //该分组的人员信息
			intent.putExtra("courseid", gameDetail.game_info.courseid); //地图id
			intent.putExtra("gameid", gameid); //赛事id
			intent.putExtra("groupid", groupInfo.groupid); //分组id
			intent.putExtra("gameformat", gameDetail.game_info.gameformat);	//比赛赛制
			intent.putExtra("maletland", gameDetail.game_info.male_tland); 	//默认男子球座
			intent.putExtra("femaletland", gameDetail.game_info.female_tland);//默认女子球座

			// The halfplace extra is only added when the game has at least one court, so it is
			// absent rather than empty otherwise.
			if(gameDetail.game_info.court_info != null && gameDetail.game_info.court_info.size() > 0 )
			{
				intent.putExtra("halfplace", gameDetail.game_info.court_info);
			}

			startActivity(intent);
		}
	}

	private void showWatchers(WatchersResponse response)
	{
		// The layout is shown even when the user list is empty, so the count text can appear with
		// no avatars.
		watchLayout.setVisibility(View.VISIBLE);
		watchNumText.setText("当前围观人数("+response.watchs_num+")");
		if(null != response.watchs_user_info_list && response.watchs_user_info_list.size() > 0) {

			int gapSize = 5;
			// Cleared before each fill so repeated loads do not stack avatars.
			watchUserLayout.removeAllViews();

			//“更多”按钮宽度：（屏幕宽度-间距对应的宽度）/8*1.3
			int loghoSize = (int) ((app.screenWidth-DensityUtil.dip2px(app,gapSize)*9)/8*1.3f);
			int pointSize = 0;

			LinearLayout.LayoutParams tmpParams;

			for (int i = 0; i < response.watchs_user_info_list.size(); i++) {
				final Friend friend = response.watchs_user_info_list.get(i);
				ImageView userImg = new ImageView(app);
				userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(pointSize==0) {
					// Continuing the example, (1080 - 135 - 153) / 7 gives 113 px per avatar, so
					// nine gaps, seven avatars and one tile fill the row. It is computed on the
					// first pass only because it does not depend on i.
					pointSize =  (app.screenWidth - DensityUtil.dip2px(app,gapSize)*9  - loghoSize)/7;
				}
				tmpParams  =  new LinearLayout.LayoutParams(pointSize, pointSize);
				// The first avatar gets no left margin, so gaps fall only between items.
				if (i != 0) {
					tmpParams.leftMargin = DensityUtil.dip2px(app, gapSize);
				}
				watchUserLayout.addView(userImg, tmpParams);
				ImageLoader.load(userImg, friend.cover, R.drawable.defuserlogo);
				userImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(app, FriendDetailActivity.class);
						intent.putExtra("uid", friend.userid);
						startActivity(intent);
					}
				});
			}
			// The tile only appears when the total count exceeds the avatars returned, for example
			// 12 watchers with 7 listed.
			if(response.watchs_num > response.watchs_user_info_list.size()) {
				TextView moreText = new TextView(app);
				moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				moreText.setTextColor(getResources().getColor(R.color.color_666666));
				moreText.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
				moreText.setGravity(Gravity.CENTER);
				moreText.setText("点击更多");
				tmpParams = new LinearLayout.LayoutParams(loghoSize, pointSize);
				tmpParams.leftMargin = DensityUtil.dip2px(app, gapSize);
				watchUserLayout.addView(moreText, tmpParams);
				moreText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        Intent intent = new Intent(app, FriendListActivity.class);
                        intent.putExtra("type", 3);
                        // game_info is read here, which is reached only through loadWatchers, and
                        // loadWatchers is only started when game_info was non-null.
                        intent.putExtra("gameid",gameDetail.game_info.gameid);
                        startActivity(intent);
					}
				});
			}
		}
	}
	
	/** 详情数据更新回调 */
	public interface OnDetailUpdateListener
	{
		/**
		 * Called at the start of every refreshGroupViews that has game_info, before any view
		 * changes.
		 */
		void onDetailUpdated(GameDetail detail);
	}
	
	/** 监听器 */
	private OnDetailUpdateListener detailListener;
	public void setDetailListener(OnDetailUpdateListener listener)
	{
		// Holds a single listener; a second call replaces the first.
		this.detailListener = listener;
	}
	
	/**
	 * Watcher strip views, bound in onCreateView and filled by showWatchers.
	 */
	LinearLayout watchLayout,watchUserLayout;
	TextView watchNumText;
	/**
	 * Tips block whose visibility refreshGroupViews sets on every refresh.
	 */
	View netbarTipsLayout;

	@SuppressLint("InflateParams")
	public void refreshGroupViews()
	{
		// Without game_info the whole refresh is skipped and every view keeps its previous state.
		if (gameDetail != null && gameDetail.game_info != null) {
			if(detailListener != null)
			{
				detailListener.onDetailUpdated(gameDetail);
			}

			//没有网吧信息
			if(StringUtils.isEmpty(gameDetail.game_info.netholes)) {
				//裁判进入游戏后显示提示
				if(gameDetail.game_info.gamestate >= 3 && (gameDetail.game_info.gametype==1 || gameDetail.game_info.gametype==4 ) && gameDetail.game_info.isadmin == 1) {
					// The tips are shown only when netholes is empty, gamestate is at least 3,
					// gametype is 1 or 4 and the user is admin; every other combination hides
					// them.
					netbarTipsLayout.setVisibility(View.VISIBLE);
				}else{
					netbarTipsLayout.setVisibility(View.GONE);
				}
			}else{
				netbarTipsLayout.setVisibility(View.GONE);
			}
			// gametype 3 hides the detail header, and nothing in this class makes it visible again
			// on a later refresh.
			if(gameDetail.game_info.gametype==3)
			{
				gameDetailLayout.setVisibility(View.GONE);
			}
			//设置半场信息
			if(gameDetail.game_info.court_info != null && gameDetail.game_info.court_info.size()>0)
			{
				// Example: courts (11, "A") and (12, "B") give courtInfo "11,12" and the label
				// "(A,B)". A reload therefore overwrites any unconfirmed pick with the server's
				// courts.
				StringBuffer sb_text = new StringBuffer();
				StringBuffer sb_id = new StringBuffer();
				sb_text.append("(");
				for(int i=0;i< gameDetail.game_info.court_info.size(); i++)
				{
					sb_id.append(gameDetail.game_info.court_info.get(i).courtid);
					sb_text.append(gameDetail.game_info.court_info.get(i).courtname);
					if(i!=gameDetail.game_info.court_info.size()-1)
					{
						sb_text.append(",");
						sb_id.append(",");
					}
				}
				String text = sb_text.append(")").toString();
				courtInfo =sb_id.toString();
				halfPlaceItem.setContent(text);
			}

			// Group rows are rebuilt from scratch on every refresh.
			groupListLayout.removeAllViews();

			// 比赛状态为2且当前用户是创建者时，显示半场选择与确认操作
			if(gameDetail.game_info.gamestate == 2 && UserPrefs.getUid(app) == gameDetail.creator_info.userid) {
				// This branch compares the user id with creator_info.userid, whereas the row click
				// handler compares it with game_info.creatorid. Within it, the picker is shown
				// only for gametype 2.
				if(gameDetail.game_info.gametype == 2) {
					halfPlaceItem.setVisibility(View.VISIBLE);
				}else{
					halfPlaceItem.setVisibility(View.GONE);
				}
				// Once courts are saved, the score and watch-score buttons replace the confirm
				// button; without saved courts only the confirm button shows.
				if(gameDetail.game_info.court_info != null && gameDetail.game_info.court_info.size() > 0) {
					confirmCourtButton.setVisibility(View.GONE);
					watchScoreButton.setVisibility(View.VISIBLE);
					scoreButton.setVisibility(View.VISIBLE);
				}else{
					confirmCourtButton.setVisibility(View.VISIBLE);
					watchScoreButton.setVisibility(View.GONE);
					scoreButton.setVisibility(View.GONE);
				}
			}else{
				// For everyone else, or in any other game state, the picker and confirm button are
				// hidden and score viewing is always offered.
				halfPlaceItem.setVisibility(View.GONE);
				confirmCourtButton.setVisibility(View.GONE);
				watchScoreButton.setVisibility(View.VISIBLE);
				boolean isMyGame = false;
				GroupInfo tmpGroup = null;
				// Finds the first group containing the current user; the inner break plus the
				// outer check stop at the first match.
				for (int i = 0; i < groupList.size(); i++) {
					GroupInfo groupInfo = groupList.get(i);
					for(int j = 0; j < groupInfo.group_user.size(); j++) {
						if(groupInfo.group_user.get(j).userid == UserPrefs.getUid(app)) {
							isMyGame = true;
							tmpGroup = groupInfo;
							break;
						}
					}
					if(isMyGame) {
						break;
					}
				}
				// The score button is hidden only when the user's own group has a status above 3.
				// It stays visible for non-members, for whom the click handler shows a "not in
				// game" toast.
				if(isMyGame && tmpGroup != null &&  tmpGroup.group_start_status > 3) {
					scoreButton.setVisibility(View.GONE);
				}else{
					scoreButton.setVisibility(View.VISIBLE);
				}
			}
			int groupSize = groupList.size();
				for (int i = 0; i < groupSize; i++) {
					View groupItem = app.getLayoutInflater().inflate(
							R.layout.team_game_group_item_layout, null);
					TextView numTextView = (TextView) groupItem.findViewById(R.id.team_game_group_item_num);
					TextView descTextView = (TextView) groupItem.findViewById(R.id.team_game_group_item_status);
					ImageView redPoint = (ImageView)groupItem.findViewById(R.id.team_game_group_item_redpoint);
					LinearLayout memberLayout = (LinearLayout) groupItem.findViewById(R.id.team_game_group_item_member_layout);

					// Unread messages come from the session cached under the numeric groupid with
					// type 1, and a count above zero shows the red dot. INVISIBLE rather than GONE
					// keeps the dot's space in the row.
					ChatSession session = messageCache.getSession(NumberParser.parseInt(groupList.get(i).groupid), 1);
					Logger.info("groupList.get(i).groupid = "+groupList.get(i).groupid);
					if(null != session && session.num > 0) {
						redPoint.setVisibility(View.VISIBLE);
						redPoint.setImageResource(R.drawable.red_point);
					}else{
						redPoint.setVisibility(View.INVISIBLE);
						redPoint.setImageBitmap(null);
					}

					// The label uses the 1-based index turned into a Chinese numeral, for example
					// the third row reads as group three.
					numTextView.setText("第"+ StringUtils.toChineseNumber(i+1) +"组");
					// The labels read: below 3 not started, 3 in progress, 4 ended, above 4
					// cancelled.
					if(groupList.get(i).group_start_status < 3)
					{
						descTextView.setText("没开始");
					}else if(groupList.get(i).group_start_status == 3)
					{
						descTextView.setText("进行中");
					}else if(groupList.get(i).group_start_status == 4)
					{
						descTextView.setText("已结束");
					}else if(groupList.get(i).group_start_status > 4)
					{
						descTextView.setText("已取消");
					}
					//显示该组的所有球员，通过子视图实现
					ArrayList<GroupMember> memberList = groupList.get(i).group_user;
					// A group with no members is still added to the list but hidden.
					if(memberList.size() == 0) groupItem.setVisibility(View.GONE);
					for (int j = 0; j < memberList.size(); j++) {
						final GroupMember member = memberList.get(j);
						LinearLayout memberItem = new LinearLayout(app);
						memberItem.setOrientation(LinearLayout.VERTICAL);
						memberItem.setGravity(Gravity.CENTER_HORIZONTAL);

						FrameLayout frameLayout = new FrameLayout(app);
						ImageView userImg = new ImageView(app);
						userImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageLoader.load(userImg, member.user_picurl, R.drawable.defuserlogo);
						userImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(app, FriendDetailActivity.class);
								intent.putExtra("uid",member.userid);
								intent.putExtra("gameid",gameid);
								startActivity(intent);
							}
						});

						//头像大小：（屏幕宽度-间距对应的宽度）/4
						int pointSize = (app.screenWidth - DensityUtil.dip2px(app, 120) - DensityUtil.dip2px(app, 10) * 4)/4;

						// Worked example with screenWidth 1080 at three pixels per dp: 120dp is
						// 360 and four 10dp gaps are 120, so (1080 - 360 - 120) / 4 gives a 150 px
						// avatar.
						frameLayout.addView(userImg, pointSize, pointSize);


						//如果签到，则显示 自己头像上标出来！
						if(member.checkin_status == 1 && gameDetail.game_info.isadmin == 1)
						{
							// The check-in icon is layered over the avatar in the same
							// FrameLayout, and only admins see it, only for members with
							// checkin_status 1.
							ImageView signInLogoView = new ImageView(app);
							signInLogoView.setImageResource(R.drawable.check_in_icon);
							int iconSize = DensityUtil.dip2px(app, 20);
							frameLayout.addView(signInLogoView,iconSize,iconSize);
						}
						memberItem.addView(frameLayout, pointSize, pointSize);
						//名字
						TextView nameText = new TextView(app);
						nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						nameText.setTextColor(getResources().getColor(R.color.color_666666));
						nameText.setGravity(Gravity.CENTER_HORIZONTAL);
						nameText.setSingleLine();
						// A middle ellipsis keeps both the start and the end of a long name
						// visible within the avatar width.
						nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
						nameText.setText(member.username);
						memberItem.addView(nameText, pointSize,LinearLayout.LayoutParams.WRAP_CONTENT);

						//战队名
						TextView warText = new TextView(app);
						warText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						warText.setTextColor(getResources().getColor(R.color.color_666666));
						warText.setGravity(Gravity.CENTER_HORIZONTAL);
						warText.setSingleLine();
						warText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
						warText.setText("("+member.squad_name+")");
						memberItem.addView(warText, pointSize,LinearLayout.LayoutParams.WRAP_CONTENT);
						//只有竞技赛才显示战队名，其余不显示
						if(!StringUtils.isEmpty(member.squad_name)) {
							// The squad line shows only when the squad name is non-empty and
							// gametype is 1 or 4; otherwise it is removed from layout.
							if (1 == gameDetail.game_info.gametype || 4 == gameDetail.game_info.gametype) {
								warText.setVisibility(View.VISIBLE);
							} else {
								warText.setVisibility(View.GONE);
							}
						}else{
							warText.setVisibility(View.GONE);
						}
						LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(pointSize,LinearLayout.LayoutParams.WRAP_CONTENT);

						// Each member gets a 10dp right margin, the same 10dp gap counted four
						// times in the avatar width formula.
						tmpParams.rightMargin = DensityUtil.dip2px(app, 10);

						memberLayout.addView(memberItem,tmpParams);
					}

					LinearLayout.LayoutParams itemWidth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					groupListLayout.addView(groupItem, itemWidth);
					// The listener looks up groupList at this index when clicked, rather than
					// holding the GroupInfo object.
					final int tmpIndex = i;
					groupItem.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// isOver ends up true when the current user is a member of the clicked
							// group.
							boolean isOver = false;
							//判断当前用户是否在该分组中
							GroupInfo groupInfo = groupList.get(tmpIndex);
							for(int j = 0; j < groupInfo.group_user.size(); j++) {
								if(groupInfo.group_user.get(j).userid == UserPrefs.getUid(app)) {
									isOver = true;
									break;
								}
							}
							//裁判，目前为发起人,或者参与者都可以进入
							//已开始的分组，所有人都可以进入
							if(gameDetail.game_info.isadmin == 1 || gameDetail.game_info.creatorid == UserPrefs.getUid(app) || isOver || groupInfo.group_start_status >= 3) {
								// Entry is allowed for the admin, the creator, members and any
								// group with a status of 3 or above; openGroupGame then applies
								// its own status rules.
								openGroupGame(groupList.get(tmpIndex));
							}
						}
					});
				}
            // A single layout pass is requested after all rows are added.
            groupListLayout.requestLayout();
		}
	}

	//页面回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the half-place picker started from halfPlaceItem.
		if(resultCode == Activity.RESULT_OK && requestCode==100)
		{
			//获取传回的半场信息，并且显示在UI选择框上
			if(data == null) {return;}
			// The extra is cast unchecked to a list of CourtInfo; a missing or empty list leaves
			// courtInfo and the label unchanged.
			ArrayList<CourtInfo>  courtInfos = (ArrayList<CourtInfo>)data.getSerializableExtra("selecthalfplace");
			//拼接信息
			if(null != courtInfos && courtInfos.size() > 0) {
				StringBuffer sb_text = new StringBuffer();
				StringBuffer sb_id = new StringBuffer();
				sb_text.append("(");
				for(int i=0;i<courtInfos.size();i++)
				{
					sb_id.append(courtInfos.get(i).courtid);
					sb_text.append(courtInfos.get(i).courtname);
					if(i!=courtInfos.size()-1)
					{
						sb_text.append(",");
						sb_id.append(",");
					}
				}
				String text = sb_text.append(")").toString();
				String newCourtInfo =sb_id.toString();
				// When the label and the id string differ, the confirm button is shown in red and
				// both score buttons are hidden. Clearing needRefresh makes the onResume that
				// follows this result skip one reload, which would otherwise replace the pick with
				// the server's courts.
				if(text == null || text.equals(newCourtInfo)) {
				}else{
					confirmCourtButton.setVisibility(View.VISIBLE);
					confirmCourtButton.setBackgroundResource(R.drawable.redbuttonbackground);
					watchScoreButton.setVisibility(View.GONE);
					scoreButton.setVisibility(View.GONE);
					needRefresh = false;
				}
				// The new id string becomes the value confirmCourt will submit, and the label
				// shows the names.
				courtInfo = newCourtInfo;
				halfPlaceItem.setContent(text);
			}
		}else
		if (101 == requestCode && resultCode == Activity.RESULT_OK)
		{
			//从详情页返回，则重新加载详情刷新数据
			loadGameDetail();
		}
	}
	
	//实现监听事件处理
	@Override
	public void onClick(View v) {
		// Handles the four views registered with this listener in onCreateView.
		switch (v.getId()) {
		case R.id.game_group_bottom_operate_to_score:
				//找到自己所在分组
				GroupInfo myGroup = null;
				// The same first-match search as refreshGroupViews, locating the user's own group.
				for (int i = 0; i < groupList.size(); i++) {
					GroupInfo groupInfo = groupList.get(i);
					for(int j = 0; j < groupInfo.group_user.size(); j++) {
						if(groupInfo.group_user.get(j).userid == UserPrefs.getUid(app)) {
							myGroup = groupInfo;
							break;
						}
					}
					if(myGroup != null) {
						break;
					}
				}
				if(myGroup != null) {
					openGroupGame(myGroup);
				}else{
					// Users with no group get a toast saying they did not join the game.
					ToastUtil.showMessage(app,"您没有参加比赛");
				}
			break;
		case R.id.game_group_bottom_operate_watch_score:
			//跳转至，比赛历史详情页，可以查看排名、成绩
			Analytics.trackEvent(app,"比赛详情_查看成绩");
			Intent intent = new Intent(app,ScoreDetailActivity.class);
			intent.putExtra("gameid",gameid);
			startActivity(intent);
			break;
		case R.id.game_group_game_detail_layout:
			// The detail screen only opens once a successful detail exists, and it is passed the
			// whole GameDetail as an extra.
			if(gameDetail!=null && gameDetail.error_code>0)
			{
				Intent intent_info = new Intent(app, ApplyGameActivity.class);
				intent_info.putExtra("game_detail_info", gameDetail);
				startActivity(intent_info);
			}
			break;
		case R.id.game_group_bottom_confirm_game_court:
			//确认当前半场信息
			confirmCourt();
			break;
		default: break;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A cached root is detached from its old parent and returned as it is, so every bound
		// field and listener stays valid without being looked up again.
		if(rootView != null) {
			ViewGroup p = (ViewGroup)rootView.getParent();
			if(null != p) {
				p.removeView(rootView);
			}
			return rootView;
		}

		// The session cache is created only with a new root view, which is the only path that
		// reaches this line.
		messageCache = new SessionDao(app.getApplicationContext());

        // Inflated with no parent, so the container decides the attachment.
        rootView = app.getLayoutInflater().inflate(R.layout.game_group_layout,null);
        //找到界面控件
		//上部游戏信息
		gameDetailLayout = (RelativeLayout) rootView.findViewById(R.id.game_group_game_detail_layout);
		//中下部分组List
		groupListLayout = (LinearLayout) rootView.findViewById(R.id.game_group_group_list_layout);
		//底部操作栏
		LinearLayout operateLayout = (LinearLayout) rootView.findViewById(R.id.game_group_bottom_operate_layout);

		scoreButton = (TextView) rootView.findViewById(R.id.game_group_bottom_operate_to_score);
		watchScoreButton = (TextView) rootView.findViewById(R.id.game_group_bottom_operate_watch_score);
		confirmCourtButton = (TextView) rootView.findViewById(R.id.game_group_bottom_confirm_game_court);
		//加监听事件
		scoreButton.setOnClickListener(this);
		watchScoreButton.setOnClickListener(this);
		confirmCourtButton.setOnClickListener(this);
		gameDetailLayout.setOnClickListener(this);
		//选择半场
		halfPlaceItem = (ListItem1Layout) rootView.findViewById(R.id.game_group_select_half_place);
		halfPlaceItem.setTitleAndContent(false, "打球半场", "请选择打球的半场");
		halfPlaceItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//跳转选择半场界面
				Intent intent = new Intent(app, SelectGameHalfPlaceActivity.class);
				// The picker click reads game_info directly; the picker only becomes visible once
				// a refresh with game_info has shown it.
				intent.putExtra("courseid", gameDetail.game_info.courseid);
				intent.putExtra("coursename",gameDetail.game_info.course_name);
				startActivityForResult(intent, 100);
			}
		});
		// Hidden until refreshGroupViews decides whether the creator needs it.
		halfPlaceItem.setVisibility(View.GONE);

		watchLayout = (LinearLayout) rootView.findViewById(R.id.game_group_game_watch_layout);
		watchUserLayout = (LinearLayout) rootView.findViewById(R.id.game_group_game_watch_user_layout);
		watchNumText = (TextView) rootView.findViewById(R.id.game_group_game_watch_num);

		//网吧提示部分
		netbarTipsLayout = rootView.findViewById(R.id.game_group_game_detail_netbar_tips_layout);

		return rootView;
	}

	/**
	 * Starts true so that the first onResume loads the detail.
	 */
	boolean needRefresh = true;
	@Override
	public void onPause() {
		// Set on every pause so that returning to the page normally reloads it.
		super.onPause();
		//暂停后返回时需要刷新
		needRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info("GameGroupFragment onResume gameid = "+gameid);
		// Nothing loads without an activity or a gameid, the public field the host sets.
		if(getActivity() == null || StringUtils.isEmpty(gameid)) {
			return;
		}

		// When a court pick has cleared the flag, this resume skips loading once and re-arms the
		// flag for later resumes.
		if(needRefresh) {
			//刷新数据
			loadGameDetail();
		}else{
			needRefresh = true;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only logs; view binding happens in onCreateView.
		Logger.info("GameGroupFragment onViewCreated");

	}
}
