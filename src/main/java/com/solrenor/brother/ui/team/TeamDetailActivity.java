/*
 * Shows one team's detail screen for the id passed in the "teamid" extra, and fetches it again on
 * every resume through loadTeamInfo, which stores the result in teamInfo and calls bindTeamData.
 * bindTeamData checks whether the current user's uid appears in the comma-separated team_user
 * list. It then shows either the member section (notice, counts, admin-only rows and a
 * do-not-disturb switch stored in the local chat session JSON) or the guest section (team facts
 * and an apply-to-join button). Row clicks open other screens or start requests. The notice editor
 * (1001) and the friend picker (1000) return to onActivityResult, which sends a modify-team or
 * add-member request. Server responses count as success when error_code is greater than zero.
 */
package com.solrenor.brother.ui.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.AdUsageResponse;
import com.solrenor.brother.match.ExtraEmptyResponse;
import com.solrenor.brother.match.ArticleResponse;
import com.solrenor.brother.match.TeamDetail;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.match.TeamMembersResponse;
import com.solrenor.brother.match.MessageSettings;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.AddTeamerRequest;
import com.solrenor.brother.request.ApplyJoinTeamRequest;
import com.solrenor.brother.request.DeleteTeamerRequest;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.request.ModifyTeamInfoRequest;
import com.solrenor.brother.request.ShareJoinTeamHtmlRequest;
import com.solrenor.brother.request.TeamUserListRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.session.EditTextActivity;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;

public class TeamDetailActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Team id from the intent, 0 when the extra is missing; the send-message branch of onClick
	 * replaces it with teamInfo.teamid when it is not positive.
	 */
	private int teamId;
	/**
	 * Created on the first share and reused for later shares.
	 */
	private ShareDialog shareHelper;

	LinearLayout contentLayout;
	/**
	 * Guest-only section; contentLayout is the member-only section, and bindTeamData makes exactly
	 * one of them visible.
	 */
	private LinearLayout infoLayout;

	ImageView bgImage;
	ImageView coverImage;
	TextView leaderText;
	TextView noticeText;

	RelativeLayout teamWalletLayout;
	RelativeLayout teamMemberLayout;
	TextView memberCountText;
	RelativeLayout teamGameLayout;
	TextView gameCountText;
	RelativeLayout addMemberLayout;
	RelativeLayout teamInfoLayout;
	RelativeLayout teamCardLayout;
	ToggleButton newMsgSwitch;
	Button sendMsgButton;

	private TextView foundTimeText;
	private TextView locationText;
	private RelativeLayout showMemberLayout;
	private TextView showMemberCountText;
	private TextView teamInfoText;
	private TextView sloganText;
	private TextView missionText;

	/**
	 * Null until the first successful load. The onClick branches for members, schedule, team info
	 * and guest members, and the notice result handler, read it without a null check, so they
	 * depend on that load having finished.
	 */
	TeamDetail teamInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the caller passed no "teamid".
		teamId = getIntent().getIntExtra("teamid", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate means that returning from any screen opened from
		// this one shows fresh team data.
		loadTeamInfo();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		setTitleText(R.string.session_team_detail_title);
		setRightVisible(false);
		// Builds every view once. Both sections, the send button and the add-member row start
		// hidden, and bindTeamData reveals them after the response arrives.
		View contentView = getLayoutInflater().inflate(R.layout.team_detail_layout, null);
		contentLayout = (LinearLayout) contentView.findViewById(R.id.team_detail_content_layout);

		bgImage = (ImageView) contentView.findViewById(R.id.team_detail_bg_id);
		coverImage = (ImageView) contentView.findViewById(R.id.team_detail_cover);
		leaderText = (TextView) contentView.findViewById(R.id.team_detail_leader_text);
		noticeText = (TextView) contentView.findViewById(R.id.team_detail_notice_content);

		teamWalletLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_wallet);
		teamMemberLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_member);
		memberCountText = (TextView) contentView.findViewById(R.id.team_detail_team_member_content);
		teamGameLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_game);
		gameCountText = (TextView) contentView.findViewById(R.id.team_detail_team_game_content);
		addMemberLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_addmember);
		teamInfoLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_info);
		teamCardLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_card);
		newMsgSwitch = (ToggleButton) contentView.findViewById(R.id.team_detail_team_newmsg_switch);
		sendMsgButton = (Button) contentView.findViewById(R.id.team_detail_team_send_msg);
		sendMsgButton.setVisibility(View.GONE);
		addMemberLayout.setVisibility(View.GONE);

		// The activity itself is the listener: the switch goes to onCheckedChanged and all rows go
		// to the overridden onClick below.
		newMsgSwitch.setOnCheckedChangeListener(TeamDetailActivity.this);
		noticeText.setOnClickListener(TeamDetailActivity.this);
		teamWalletLayout.setOnClickListener(TeamDetailActivity.this);
		teamMemberLayout.setOnClickListener(TeamDetailActivity.this);
		teamGameLayout.setOnClickListener(TeamDetailActivity.this);
		addMemberLayout.setOnClickListener(TeamDetailActivity.this);
		teamInfoLayout.setOnClickListener(TeamDetailActivity.this);
		teamCardLayout.setOnClickListener(TeamDetailActivity.this);
		sendMsgButton.setOnClickListener(TeamDetailActivity.this);

		// 没参加时 显示此布局
		infoLayout = (LinearLayout) contentView.findViewById(R.id.team_detail_show_layout);
		foundTimeText = (TextView) contentView.findViewById(R.id.team_detail_show_found_time);
		locationText = (TextView) contentView.findViewById(R.id.team_detail_show_location);
		showMemberLayout = (RelativeLayout) contentView.findViewById(R.id.team_detail_team_show_member);
		showMemberCountText = (TextView) contentView.findViewById(R.id.team_detail_team_show_member_content);
		teamInfoText = (TextView) contentView.findViewById(R.id.team_detail_show_teaminfo);
		sloganText = (TextView) contentView.findViewById(R.id.team_detail_show_sologan);
		missionText = (TextView) contentView.findViewById(R.id.team_detail_show_mission);
		contentLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		showMemberLayout.setOnClickListener(TeamDetailActivity.this);

		((ViewGroup) bgImage.getParent()).getLayoutParams().width = screenWidth;
		((ViewGroup) bgImage.getParent()).getLayoutParams().height = DensityUtil.dip2px(TeamDetailActivity.this, 150.0F);
		// The "more" icon opens the quit/share popup in onRightImageClick.
		setRightImageResource(R.drawable.common_nav_more);
		return contentView;
	}

	@Override
	protected void onRightImageClick() {
		super.onRightImageClick();
		ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
		// Item ids are what onItemSelected checks: 1 quits, 2 shares, and 3 (cancel) matches no
		// branch, so it does nothing.
		items.add(new ListPopupWindow.Item(1, "退出球队"));
		items.add(new ListPopupWindow.Item(2, "分享"));
		items.add(new ListPopupWindow.Item(3, "取消"));
		ListPopupWindow listPopup = new ListPopupWindow(TeamDetailActivity.this, items, Gravity.BOTTOM);
		listPopup.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {

			@Override
			public void onItemSelected(View view, int position, int id) {
				if (id == 1) {
					quitTeam();
				} else if (id == 2) {
					shareTeam();
				}
			}
		});
		listPopup.show();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.team_detail_notice_content) { // 球队公告
			Intent intent = new Intent(TeamDetailActivity.this, EditTextActivity.class);
			intent.putExtra("title", "球队公告");
			intent.putExtra("content", noticeText.getText().toString());
			// Request code 1001 tells onActivityResult that the returned "result" is the new
			// notice text.
			startActivityForResult(intent, 1001);
		} else if (id == R.id.team_detail_team_wallet) { // 球队钱包
			Intent intent = new Intent(TeamDetailActivity.this, TeamWalletActivity.class);
			intent.putExtra("teamid", teamId);// 传递球队id
			startActivity(intent);
		} else if (id == R.id.team_detail_team_member) { // 球队成员
			Intent intent = new Intent(TeamDetailActivity.this, TeamMemberActivity.class);
			intent.putExtra("teamid", teamId);
			// isadmin is an int flag; only the value 1 counts as admin here and in showMemberView.
			intent.putExtra("teamadmin", teamInfo.isadmin == 1);
			intent.putExtra("teamcreatorid", teamInfo.createrid);
			startActivity(intent);
		} else if (id == R.id.team_detail_team_game) { // 球队日程
			Intent intent = new Intent(TeamDetailActivity.this, TeamGameListActivity.class);
			intent.putExtra("teamid", teamInfo.teamid);
			intent.putExtra("teamname", teamInfo.team_name);
			startActivity(intent);
		} else if (id == R.id.team_detail_team_addmember) { // 添加成员
			addMember();
		} else if (id == R.id.team_detail_team_info) { // 球队信息
			Intent intent = new Intent(TeamDetailActivity.this, CreateTeamActivity.class);
			intent.putExtra("from", "modify");
			intent.putExtra("data", teamInfo);
			startActivity(intent);
		} else if (id == R.id.team_detail_team_card) { // 球队名片
			Intent intent = new Intent(TeamDetailActivity.this, TeamCardActivity.class);
			intent.putExtra("teamid", teamId);
			startActivity(intent);
		} else if (id == R.id.team_detail_team_show_member) { // 点击球队成员
			// The guest-side member row always opens the member list without admin rights.
			Intent intent = new Intent(TeamDetailActivity.this, TeamMemberActivity.class);
			intent.putExtra("teamid", teamInfo.teamid);
			intent.putExtra("teamadmin", false);
			startActivity(intent);
		} else if (id == R.id.team_detail_team_send_msg) { // 发送消息 申请加入
			// canApply is set to true by the membership check only when the user's uid is not in
			// team_user, so the same button either applies to join or opens the team chat.
			if (canApply) {
				requestJoin();
			} else {
				Intent intent = new Intent(TeamDetailActivity.this, ChatActivity.class);
				// If the intent carried no usable id, the id from the loaded team is used as the
				// chat id.
				if (teamId <= 0 && teamInfo != null) {
					teamId = teamInfo.teamid;
				}
				intent.putExtra("chatid", teamId);
				// Chat type 2 opens the chat as a team conversation keyed by the team id.
				intent.putExtra("chattype", 2);
				if (teamInfo != null && teamInfo.team_name != null) {
					intent.putExtra("title", teamInfo.team_name);
				} else if (teamInfo != null && teamInfo.team_name != null) {
					intent.putExtra("title", teamInfo.team_name);
				}
				startActivity(intent);
			}
		}
	}

	/**
	 * Asks for a verification message, prefilled as "我是" followed by the user's nickname, and
	 * sends ApplyJoinTeamRequest when confirmed. On success the button turns into a disabled "已申请"
	 * label and the dialog closes. On an error response a toast shows error_descr and the dialog
	 * stays open, so the user can edit the message and retry.
	 */
	private void requestJoin() {
		final ConfirmDialog dialog = new ConfirmDialog(TeamDetailActivity.this);
		dialog.setTitle("请输入验证信息");
		final EditText editText = new EditText(TeamDetailActivity.this);
		editText.setText("我是" + UserPrefs.getNickname(getApplicationContext()));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		editText.setTextColor(getResources().getColor(R.color.color_666666));
		editText.setBackgroundResource(R.drawable.edittext_search_bg);
		dialog.setView(editText);
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = editText.getText().toString().trim();
				ApplyJoinTeamRequest request = new ApplyJoinTeamRequest();
				// The request takes the id as a string, so string concatenation converts it; 12
				// becomes "12".
				request.teamid = "" + teamId;
				request.msg = msg;
				apiClient.request(request, new ApiCallback() {
					@Override
					public void onFailure(int i, String s) {
						ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
					}

					@Override
					public void onStart() {
						super.onStart();
						ProgressHelper.showDialog(TeamDetailActivity.this);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						ProgressHelper.dismissDialog();
					}

					@Override
					public void onSuccess(int i, Object o) {
						BaseResponse response = (BaseResponse) o;
						if (response.error_code > 0) { // 申请成功
							sendMsgButton.setText("已申请");
							sendMsgButton.setClickable(false);
							dialog.dismiss();
						} else {
							ToastUtil.showMessage(getApplicationContext(), response.error_descr);
						}
					}
				});
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Confirms, then removes the current user from the team with DeleteTeamerRequest. The confirm
	 * dialog is dismissed as soon as the request starts, not when it finishes; the progress dialog
	 * covers the wait.
	 */
	private void quitTeam() {
		final ConfirmDialog dialog = new ConfirmDialog(TeamDetailActivity.this);
		dialog.setTitle("提示");
		dialog.setMessage("您确定要退出球队吗？");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteTeamerRequest request = new DeleteTeamerRequest();
				request.teamid = teamId;
				// The current user's uid is sent as the member to delete, so quitting is deleting
				// oneself.
				request.teamer = "" + UserPrefs.getUid(getApplicationContext());
				apiClient.requestAsync(request, BaseResponse.class, new ApiCallback() {
					@Override
					public void onFailure(int i, String s) {
						ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
					}

					@Override
					public void onStart() {
						super.onStart();
						ProgressHelper.showDialog(TeamDetailActivity.this);
					}

					@Override
					public void onComplete() {
						super.onComplete();
						ProgressHelper.dismissDialog();
					}

					@Override
					public void onSuccess(int i, Object o) {
						BaseResponse response = (BaseResponse) o;
						if (response.error_code > 0) {
							// 退出成功
							// 删除会话
							SessionDao dao = new SessionDao(getApplicationContext());
							// Removes the local chat session stored under this team id with type
							// 0. showMemberView and onCheckedChanged read that same key.
							dao.deleteByUidAndType(teamId, 0);
							// Reports RESULT_OK to the caller, then asks ActivityStack to finish
							// open team-detail and chat screens, so no screen for the team that
							// was left stays open.
							TeamDetailActivity.this.setResult(Activity.RESULT_OK);
							TeamDetailActivity.this.finish();
							ActivityStack.getInstance().finishActivities(TeamDetailActivity.class, ChatActivity.class);
						} else {
							ToastUtil.showMessage(getApplicationContext(), response.error_descr);
						}
					}
				});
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
	}

	/**
	 * Fetches a share article for this team, then passes its title, description, link, cover URL
	 * and the cover's local cache path from ImageLoader2 to the share dialog.
	 */
	private void shareTeam() {
		if (shareHelper == null) {
			shareHelper = new ShareDialog(this);
		}
		ShareJoinTeamHtmlRequest request = new ShareJoinTeamHtmlRequest();
		request.teamid = "" + teamId;
		apiClient.requestAsync(request, ArticleResponse.class, new ApiCallback() {
			@Override
			public void onFailure(int i, String s) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(TeamDetailActivity.this);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onSuccess(int i, Object o) {
				ArticleResponse response = (ArticleResponse) o;
				if (response.error_code > 0) { // 获取成功
					shareHelper.showSimple(response.title, response.descr, response.url, response.cover, ImageLoader2.getCacheFilePath(TeamDetailActivity.this, response.cover));
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
		});
	}

	/**
	 * Network failures are ignored. A success without team_info also changes nothing, so the
	 * previous teamInfo and views stay on screen.
	 */
	private void loadTeamInfo() {
		GetTeamRequest request = new GetTeamRequest();
		request.teamid = teamId;
		apiClient.requestAsync(request, TeamDetailResponse.class, new ApiCallback() {
			@Override
			public void onSuccess(int i, Object o) {
				TeamDetailResponse response = (TeamDetailResponse) o;
				if (response.error_code > 0) {
					if (response.team_info != null) {
						teamInfo = response.team_info;
						bindTeamData();
					}
				}
			}

			@Override
			public void onFailure(int i, String s) {

			}
		});
	}

	/**
	 * Sets the title and header, then labels the leader. It prefers the skipper's name ("队长："),
	 * falls back to the creator ("创建者："), and leaves the label empty when both are empty.
	 */
	private void bindTeamData() {
		setTitleText(teamInfo.team_name);
		bgImage.setImageResource(R.drawable.me_header_blue_bg);
		ImageLoader.load(coverImage, teamInfo.team_picurl, R.drawable.defteamlogo);
		String leaderName = "";
		if (!StringUtils.isEmpty(teamInfo.skipper_name)) {
			leaderName = "队长：" + teamInfo.skipper_name;
		} else if (!StringUtils.isEmpty(teamInfo.creater_name)) {
			leaderName = "创建者：" + teamInfo.creater_name;
		}
		leaderText.setText(leaderName);

		// Membership test. For team_user "3,17,42" and uid 17, the split yields "17", which parses
		// to 17 and matches. A single id such as "17" is parsed without splitting. A parsed 0
		// never matches, so ids that cannot be read are never taken as the user. An empty
		// team_user skips the test, and the user counts as a guest.
		boolean isMember = false;
		// 成员ID列表中是否有我
		if (!StringUtils.isEmpty(teamInfo.team_user)) {
			if (teamInfo.team_user.indexOf(",") != -1) {
				String[] ss = teamInfo.team_user.split(",");
				for (String s : ss) {
					int pid = NumberParser.parseInt(s);
					if (pid != 0 && pid == UserPrefs.getUid(getApplicationContext())) {
						isMember = true;
						break;
					}
				}
			} else {
				int pid = NumberParser.parseInt(teamInfo.team_user);
				if (pid != 0 && pid == UserPrefs.getUid(getApplicationContext())) {
					isMember = true;
				}
			}
			if (isMember) { // 有 显示发送消息
				sendMsgButton.setVisibility(View.VISIBLE);
				sendMsgButton.setText(R.string.send_msg_to_friend);
			} else {
				// 显示申请加入
				sendMsgButton.setVisibility(View.VISIBLE);
				sendMsgButton.setText(R.string.apply_join_team);
				// Switches the send button's click in onClick from opening the team chat to
				// requestJoin.
				canApply = true;
			}

		}

		// Non-members, including the empty-team_user case, get the guest layout.
		if (isMember) { // 成员
			showMemberView();
		} else { // 非成员
			showGuestView();
		}
	}

	/**
	 * 球队成员显示内容
	 */
	private void showMemberView() {
		contentLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
		noticeText.setText(teamInfo.team_placard);
		memberCountText.setText(teamInfo.usernum + "人");
		gameCountText.setText(teamInfo.gamenum + "场");
		if (teamInfo.isadmin == 1) { // 我是球队管理员，可以进行管理操作
			addMemberLayout.setVisibility(View.VISIBLE);
			teamWalletLayout.setVisibility(View.VISIBLE);
		} else {
			addMemberLayout.setVisibility(View.GONE);
			teamWalletLayout.setVisibility(View.GONE);
		}

		// 新消息免打扰设置读取
		SessionDao dao = new SessionDao(TeamDetailActivity.this);
		ChatSession session = dao.getSession(teamId, 0);
		// The session's json field holds MessageSettings. When it cannot be parsed, the switch
		// keeps its current state.
		MessageSettings settings = (MessageSettings) JsonUtils.fromJson(session.json, MessageSettings.class);
		if (settings != null) {
			// setChecked calls onCheckedChanged only when the state actually changes. That handler
			// then finds the stored value equal to isChecked and does not write it again.
			newMsgSwitch.setChecked(settings.new_msg_disturb);
		}
	}

	/**
	 * 非球队成员展示内容
	 */
	private void showGuestView() {
		teamWalletLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		bgImage.setImageResource(R.drawable.me_header_blue_bg);
		ImageLoader.load(coverImage, teamInfo.team_picurl, R.drawable.defteamlogo);
		String leaderName = "";
		if (!StringUtils.isEmpty(teamInfo.skipper_name)) {
			leaderName = "队长：" + teamInfo.skipper_name;
		} else if (!StringUtils.isEmpty(teamInfo.creater_name)) {
			leaderName = "创建者：" + teamInfo.creater_name;
		}
		leaderText.setText(leaderName);
		foundTimeText.setText(Html.fromHtml("创建时间 &nbsp;&nbsp; <font color='#333333'>" + teamInfo.found_time + "</font>"));
		locationText.setText(Html.fromHtml("所在地区 &nbsp;&nbsp; <font color='#333333'>" + teamInfo.city_name + "</font>"));
		showMemberCountText.setText(teamInfo.usernum + "人");
		teamInfoText.setText(Html.fromHtml("球队简介 &nbsp;&nbsp; <font color='#333333'>" + teamInfo.team_info + "</font>"));
		sloganText.setText(Html.fromHtml("球队口号 &nbsp;&nbsp; <font color='#333333'>" + teamInfo.sologan + "</font>"));
		missionText.setText(Html.fromHtml("球队宗旨 &nbsp;&nbsp; <font color='#333333'>" + teamInfo.mission + "</font>"));

		boolean isMember = false;
		// 成员ID列表中是否有我
		if (!StringUtils.isEmpty(teamInfo.team_user)) {
			if (teamInfo.team_user.indexOf(",") != -1) {
				String[] ss = teamInfo.team_user.split(",");
				for (String s : ss) {
					int pid = NumberParser.parseInt(s);
					if (pid != 0 && pid == UserPrefs.getUid(getApplicationContext())) {
						isMember = true;
						break;
					}
				}
			} else {
				int pid = NumberParser.parseInt(teamInfo.team_user);
				if (pid != 0 && pid == UserPrefs.getUid(getApplicationContext())) {
					isMember = true;
				}
			}
			if (isMember) { // 有 显示发送消息
				sendMsgButton.setVisibility(View.VISIBLE);
				sendMsgButton.setText(R.string.send_msg_to_friend);
			} else {
				// 显示申请加入
				sendMsgButton.setVisibility(View.VISIBLE);
				sendMsgButton.setText(R.string.apply_join_team);
				canApply = true;
			}
		} else {
			sendMsgButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts false and is only ever set to true by the membership checks; onClick reads it to
	 * choose between applying and chatting.
	 */
	private boolean canApply = false;

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (compoundButton.getId() == R.id.team_detail_team_newmsg_switch) {
			SessionDao dao = new SessionDao(TeamDetailActivity.this);
			ChatSession session = dao.getSession(teamId, 0);
			MessageSettings settings = (MessageSettings) JsonUtils.fromJson(session.json, MessageSettings.class);
			if (settings == null) {
				settings = new MessageSettings();
			}
			if (settings.new_msg_disturb != isChecked) {
				settings.new_msg_disturb = isChecked;
				session.json = JsonUtils.toJson(settings);
				dao.update(session, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the friend picker opened by addMember. Its "result" string is sent unchanged
		// as the members to add, and on success the member count is replaced with the server's new
		// usernum.
		if (resultCode == RESULT_OK && data != null && requestCode == 1000) { // 有成员变化-只会增加成员
			String addMembers = data.getStringExtra("result");
			AddTeamerRequest request = new AddTeamerRequest();
			request.teamid = teamId;
			request.teamer = addMembers;
			apiClient.requestAsync(request, AdUsageResponse.class, new ApiCallback() {
				@Override
				public void onFailure(int i, String s) {

				}

				@Override
				public void onSuccess(int i, Object o) {
					AdUsageResponse response = (AdUsageResponse) o;
					if (response.error_code > 0) {
						memberCountText.setText(response.usernum + "人");
					}
				}
			});
		} else if (resultCode == RESULT_OK && data != null && requestCode == 1001) { // 修改公告
			ModifyTeamInfoRequest request = new ModifyTeamInfoRequest();
			// The new notice is shown before the server answers. An error response only shows a
			// toast, and a network failure is ignored, so the displayed text is kept either way.
			noticeText.setText(data.getStringExtra("result"));
			request.team_placard = noticeText.getText().toString();
			request.teamid = "" + teamId;
			// createrid and the fields below come from the last loaded teamInfo.
			request.createrid = teamInfo.createrid;
			// The modify request resends every field from the cached teamInfo along with the new
			// notice.
			request.city_code = teamInfo.city_code; request.prov_code = teamInfo.prov_code;
			request.found_time = teamInfo.found_time;
			request.members = teamInfo.team_user;
			request.mission = teamInfo.mission;
			request.sologan = teamInfo.sologan;
			request.team_info = teamInfo.team_info;
			request.team_name = teamInfo.team_name;
			apiClient.requestAsync(request, ExtraEmptyResponse.class, new ApiCallback() {
				@Override
				public void onSuccess(int i, Object o) {
					ExtraEmptyResponse response = (ExtraEmptyResponse) o;
					if (response.error_code <= 0) {
						ToastUtil.showMessage(TeamDetailActivity.this, response.error_descr);
					}
				}

				@Override
				public void onFailure(int i, String s) {

				}
			});
		}
	}

	/**
	 * 添加成员
	 */
	private void addMember() {
		AsyncTask<Integer, Integer, ArrayList<Integer>> getTaskOne = new AsyncTask<Integer, Integer, ArrayList<Integer>>() {
			@Override
			protected ArrayList<Integer> doInBackground(Integer... params) {
				// 获取球队人员
				TeamUserListRequest request = new TeamUserListRequest();
				request.teamid = params[0];
				TeamMembersResponse response = (TeamMembersResponse) apiClient.getDataWithType(request, TeamMembersResponse.class);
				ArrayList<Integer> unableSelected = new ArrayList<Integer>();
				if (response != null && response.error_code > 0) {
					ArrayList<Friend> members = new ArrayList<Friend>();
					members.addAll(response.team_admin_list);
					members.addAll(response.team_user_list);
					for (int i = 0; i < members.size(); i++) {
						unableSelected.add(members.get(i).syncIds());
					}
				}
				return unableSelected;
			}

			@Override
			protected void onPostExecute(ArrayList<Integer> unableSelectIds) {
				ProgressHelper.dismissDialog();
				Intent intent = new Intent(TeamDetailActivity.this, SelectFriendListActivity.class);
				intent.putExtra("from", "addtoteam");
				intent.putExtra("unableselected", unableSelectIds);
				// Request code 1000 sends the picked members to the add-member branch of
				// onActivityResult.
				startActivityForResult(intent, 1000);
			}

			@Override
			protected void onPreExecute() {
				ProgressHelper.showDialog(TeamDetailActivity.this);
			}
		};
		// The team id becomes params[0] in doInBackground.
		getTaskOne.execute(teamId);
	}
}
