/*
 * Screen that gathers the settings of a golf game and either creates it or updates an existing
 * one; the integer gameType from the launching intent (1, 2, 3 or 4) decides which rows are shown
 * and which submit path runs. onCreate reads the type and an optional GameDetail, then
 * initViewsByType hides and reorders rows, builds the shared date/time dialog and, when editing,
 * copies the stored game into fields and rows. Each row click opens a picker popup or another
 * activity, and onActivityResult or the popup listeners write the choice into both a field and
 * that row's text. The confirm button runs collectAndSubmit, which reads the free-text rows into
 * fields and then calls submitGame for an edit or one of four per-type create methods. Three of
 * those send a request whose success can lead to ApplyGameActivity; the immediate type hands its
 * data to the group and tee screen instead.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.match.IndustryData;
import com.solrenor.brother.match.TeamDetail;
import com.solrenor.brother.match.TeamDetailResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.GameDetail;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.model.PaymentItem;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.GetTeamRequest;
import com.solrenor.brother.request.UpdateGameInfoRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.ListItem1Layout;
import com.solrenor.brother.widget.SubGroupLayout;
import com.solrenor.brother.widget.WheelView;
import com.solrenor.brother.wxapi.WxResultBroadcasts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 创建游戏
 */

public class CreateGameActivity extends BaseTitleActivity{

	/**
	 * Shows the course name followed by the chosen half-courts in parentheses, for example
	 * "Name(A,B)". Its text is also read back by submitImmediateGame and shareGame as the course
	 * name.
	 */
	private ListItem1Layout courseItem;
	private ListItem1Layout squadItem;
	/**
	 * Show the default tee colours as "男：" or "女：" plus the name from getTlandName; only the tee
	 * popup and the edit prefill change them.
	 */
	private ListItem1Layout manTlandItem, womanTlandItem;
	private ListItem1Layout startTimeItem;
	private ListItem1Layout enrollEndItem;
	private ListItem1Layout applyOpenItem;
	private ListItem1Layout openItem;
	private ListItem1Layout ruleItem;
	private ListItem1Layout squadTypeItem;
	private ListItem1Layout groupModeItem;
	private ListItem1Layout caddieItem;
	private ListItem1Layout priceItem;
	private ListItem1Layout remarkItem;
	private ListItem1Layout phoneItem;
	private ListItem1Layout awardItem;
	/**
	 * Number input for "top N" ranking. Its raw text is sent as top_rank_player_num by submitGame
	 * and the team create paths, even while the row is hidden.
	 */
	private ListItem1Layout topNItem ;
	private ListItem1Layout teamNameItem,teamInitiatorItem,invitedTeamItem;
	private ListItem1Layout gameNameItem;
	private Button confirmButton;
	/**
	 * defaultTlandLayout is hidden in createContentView and shown only for types 1 and 4;
	 * otherInfoLayout holds the industry, gender, age and handicap rows used by type 2.
	 */
	private LinearLayout defaultTlandLayout, otherInfoLayout;
	private ListItem1Layout industryItem, genderItem, ageItem, handicapItem;// 行业，性别，年龄，差点

	/**
	 * Stored as "min-max" without the age suffix, such as "24-34", or empty for no limit;
	 * initAgePicker parses it back to wheel positions.
	 */
	private String ageRequirement;// 年龄要求
	private String handicapRequirement;// 差点要求
	private ListItem1Layout formatItem;
	private TextView requiredTipsView;

	/**
	 * Player and group picker. It is hidden for types 1, 2 and 4, and onActivityResult forwards
	 * results to it only while it is visible.
	 */
	private SubGroupLayout playersLayout;

	/**
	 * 1 is the team game, 2 the yueqiu game, 3 the immediate game and 4 the team-versus-team game,
	 * matching the branches in collectAndSubmit. It comes from the intent extra "type" and
	 * defaults to 1.
	 */
	public int gameType;

	private LinearLayout tlandLayout;

	/**
	 * Inflated once in initViewsByType and shown inside timeDialog; datePicker and timePicker are
	 * its children and are reused for both the start and the enrollment-end time.
	 */
	private View timeView;
	ConfirmDialog timeDialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * A new popup is created on each tee row click, and the current one is dismissed by whichever
	 * colour button is tapped.
	 */
	private PopupWindow tlandPopup;
	private String activityName;//活动名称
	private String teamId;// 球队id
	/**
	 * Passed on to GameSetPriceActivity. It is set from the team detail request for type 1, from
	 * the team picker result's extra_intvalue, or from the edited game's team.
	 */
	private int payJurisdiction;//是否开启付费权限
	private String courseId;// 球场id
	/**
	 * Comma-joined court ids such as "11,12", built from the half-court picker result or from the
	 * edited game's court_info. An empty value blocks the type 1, 3 and 4 create paths.
	 */
	private String courtInfo;//半场id，多个以逗号隔开

	private String playerIds;// 参赛人员
	private String playerNames;//参赛人员名字

	/**
	 * Both the value sent to the server and an index into the gamematchisopen array, so it must
	 * stay within that array; the picker offers keys 0 to 2 and the default is 2.
	 */
	private int privacy = 2;
	/**
	 * Indexes applyyueqiugameopen for type 2 and applyteamgameopen for the other types; the picker
	 * offers keys 0–2 and 0–1 respectively, so a value valid for one array may not be valid for
	 * the other.
	 */
	private int applyMode = 0;
	/**
	 * Index into the caddie_mode array and the value sent; the picker offers keys 0 and 1.
	 */
	private int caddieMode = 1;// 球童开关
	private int gameRule = 0;// 规则
	/**
	 * Format key as returned by the format picker; getGameFormatName maps 1..6 and treats anything
	 * else as gross. Any value other than 0 forces groupMode back to 0.
	 */
	private int gameFormat = 0;// 赛制
	/**
	 * 0 or 1. The group-mode picker offers 1 only while gameFormat is 0, and a format change away
	 * from 0 resets this to 0.
	 */
	private int groupMode = 0;
	private String mobile, reward, remark;// 联系人电话，奖项，备注
	private String femaleTland = "RED";// 女红T
	private String maleTland = "BLUE";// 男蓝T

	private String cost;// 费用
	private int gender = 0;// 性别要求
	private KeyValue industry;// 用户自己的行业
	/**
	 * Industries required of applicants; getIndustryIds and getIndustryNames join it into
	 * comma-separated ids and names, and a null list gives empty strings.
	 */
	private ArrayList<IndustryData.IndustryItem> industryRequirement;

	PopupWindow agePopup;
	FrameLayout ageLayout;

	/**
	 * Last half-court list from the course picker; apart from building courtInfo it is only
	 * forwarded to the immediate-game flow.
	 */
	private ArrayList<CourtInfo> halfPlaces;

	/**
	 * Id of the game just created. It is set before shareGame, openApplyActivity or
	 * SuccessReceiver read it, because all three build their target from this field.
	 */
	private String gameId;

	/**
	 * Non-null means edit mode: collectAndSubmit then calls submitGame, and initViewsByType fills
	 * every row from it.
	 */
	private GameDetail gameData;// 比赛详细信息

	/**
	 * 1 marks the start time as the whole day: the time picker is disabled, the start row shows
	 * the date plus " 全天", and the flag is sent as is_open_ball_all_day. The all-day switch is
	 * hidden for type 3.
	 */
	private int allDayOnly = 0;//全天版信息
	/**
	 * Epoch milliseconds; 0 means not chosen, and every submit path rejects values of 0 or less.
	 * Type 3 starts with the current time.
	 */
	private long startTime;// 开球时间
	private long enrollEndTime;// 报名停止时间
	/**
	 * 1 means applicants pay ahead. In that case refreshPayInfo lists payInfo in the price row
	 * instead of the plain cost, and price edits on a game that already has players ask first.
	 */
	private int isPrePayment;//提前报名是否需要付款
	private long refundEndTime;//付款之后可以申请退款的截止时间
	private ArrayList<PaymentItem> payInfo;//付款信息列表，包含名称、价格、说明等

	private SuccessReceiver wxReceiver;
	/**
	 * Invited teams for type 4, serialized as squad_info in place of squads for that type.
	 */
	private ArrayList<TeamInfo> teams = new ArrayList<TeamInfo>();// 比赛是球队被邀请方
	/**
	 * Squads for the other types; in edit mode it is the same list object as the edited game's
	 * squad_info after entries with id 0 or a team are removed.
	 */
	private ArrayList<Squad> squads = new ArrayList<Squad>();

	/**
	 * Chooses which field the shared time dialog writes: 0 writes startTime, 1 writes
	 * enrollEndTime. It is set just before timeDialog is shown.
	 */
	private int pickerMode = 0;// 0开球时间，1报名截至时间的TimePicker


	/**
	 * Sends an UpdateGameInfoRequest for gameData's game; it is reached only from collectAndSubmit
	 * in edit mode, so gameData is non-null here. It checks only course, start time and enrollment
	 * end, and sends the numeric settings as strings. An error_code of -10 shows the server's
	 * message in a non-cancelable dialog, and choosing to continue calls this method again with
	 * is_force true.
	 */
	private void submitGame(boolean is_force){

		if (StringUtils.isEmpty(courseId)) {
			ToastUtil.showMessage(this, "请选择球场");
			return;
		}

		if (startTime <= 0) {
			ToastUtil.showMessage(this, "请选择开球时间");
			return;
		}

		if (enrollEndTime <= 0) {
			ToastUtil.showMessage(this, "请选择报名结束时间");
			return;
		}

		// Request built afresh on each call, so a forced resubmit sends the same field values that
		// were read during the last collectAndSubmit.
		final UpdateGameInfoRequest params = new UpdateGameInfoRequest();
		params.gameid = gameData.game_info.gameid;

		params.name = activityName;
		params.teamid = teamId;
		params.cost = cost;
		params.courseid = courseId;
		params.court_info = courtInfo;
		params.gamerule = gameRule + "";
		params.gameformat = gameFormat + "";

		params.privacy = privacy + "";
		params.apply_mode = applyMode + "";
		params.caddie_mode = caddieMode + "";

		params.gametype = gameType + "";
		// Only the immediate game sends the selected players as attenders.
		if (gameType == 3) {
			params.attenders = playerIds;
		}

		params.pre_starttime = startTime + "";
		params.apply_stoptime = enrollEndTime + "";

		params.remark = remark;
		params.mobile = mobile;
		params.reward = reward;
		
		params.male_tland = maleTland;//男生T，枚举值：GOLD/BLACK/BLUE/WHITE/RED
		params.female_tland = femaleTland;// 女生T	
		// Raw row text is sent as-is, empty or not, whatever the format.
		params.top_rank_player_num = topNItem.getContent();
		
		params.is_force = is_force ? 1 : 0;

		// Joined as "id:name" pairs separated by "|" with no trailing separator; for example two
		// squads (5, Red) and (6, Blue) give "5:Red|6:Blue". Type 4 joins invited teams the same
		// way, using teamid and team_name.
		String stridsquad = "";
		if(gameType == 4){
			if (teams != null && teams.size() > 0) {
				for (int i = 0, j = teams.size(); i < j; i++) {
					stridsquad += teams.get(i).teamid + ":"
							+ teams.get(i).team_name
							+ (i == teams.size() - 1 ? "" : "|");
				}
			}

			// A type 4 game must keep at least one invited team, so an empty string stops the
			// update here.
			if(StringUtils.isEmpty(stridsquad)){
				ToastUtil.showMessage(getApplicationContext(),"请选择其他参加比赛的球队");
				return;
			}
		}else{
			if (squads != null && squads.size() > 0) {
				for (int i = 0, j = squads.size(); i < j; i++) {
					stridsquad += squads.get(i).id + ":"
							+ squads.get(i).squad_name
							+ (i == squads.size() - 1 ? "" : "|");
				}
			}
		}

		params.squad_info = stridsquad;
		// The user's own industry key, or null when none is known; getIndustryIds supplies the
		// required industries separately.
		params.industry = industry == null ? null : industry.key;// 用户自己的行业
		params.industryid = getIndustryIds();
		params.gender = gender + "";
		params.age_requirement = ageRequirement;
		params.handicap_requirement = handicapRequirement;
		params.is_pre_payment = isPrePayment;
		params.refund_end_time = refundEndTime;
		// Payment entries are sent as one JSON string built from the list.
		params.pay_info = JsonUtils.toJson(payInfo);

		params.is_open_ball_all_day = allDayOnly;
		params.group_mode = groupMode;

		// onStart shows the progress dialog and onComplete dismisses it; a network failure shows a
		// generic error toast and leaves the form as it was.
		apiClient.request(params, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String errorMsg) {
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
				ProgressHelper.showDialog(CreateGameActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				BaseResponse rep = (BaseResponse) response;
				// Any positive error_code is treated as success: the edit is confirmed with a
				// toast, RESULT_OK is returned to the caller and the screen closes.
				if (rep.error_code > 0) {
					ToastUtil.showMessage(getApplicationContext(), "修改成功");
					CreateGameActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}  else if (rep.error_code == -10) {
					// 需要用户确认后强制提交
					final ConfirmDialog dialog = new ConfirmDialog(CreateGameActivity.this);
					dialog.setCancelable(false);
					dialog.setTitle("提示");
					dialog.setMessage(rep.error_descr);

					dialog.setNegativeButton("取消",new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("继续", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Resubmits with the force flag through the same method, so the same
							// validation and callbacks run again.
							submitGame(true);
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					// Any other code shows the server's description and leaves the screen open.
					ToastUtil.showMessage(getApplicationContext(), rep.error_descr);
				}
			}
		});
	}

	/*
	 * 收集输入并提交
	 */
	private void collectAndSubmit(){
		// Copies the free-text rows and the players into fields, because every submit method reads
		// only fields. Selections made through pickers, such as times, course, rule or age, are
		// already in fields by now.
		activityName = gameNameItem.getContent();
		playerIds = playersLayout.getPlayerIds();
		playerNames = playersLayout.getPlayerNames();
		cost = priceItem.getContent();// 费用
		remark = remarkItem.getContent();
		mobile = phoneItem.getContent();
		reward = awardItem.getContent();
		handicapRequirement = handicapItem.getContent();

		// Edit mode always uses submitGame whatever the type; otherwise the type selects the
		// create path, and an unknown type does nothing.
		if(gameData != null){
			submitGame(false);
		}else{
			if (gameType == 3) {
				submitImmediateGame(); // 即时比赛
			} else if (gameType == 2) {
				submitYueqiuGame(); // 创建约球
			}else if (gameType == 1) {
				submitTeamGame(); // 创建球队比赛
			}  else if(gameType == 4){
				submitTeamToTeamGame(); // 创建队际比赛 
			}
		}
	}


	/**
	 * index 0 edits the male tee and 1 the female tee. The popup is focusable and has a background
	 * drawable with outside touches enabled, so tapping outside closes it without a change.
	 */
	private void showTlandPicker(final int index){
		tlandPopup = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tlandPopup.setBackgroundDrawable(new BitmapDrawable());
		tlandPopup.setOutsideTouchable(true);

		View content = getLayoutInflater().inflate(R.layout.tlandlayout, null);
		tlandLayout = (LinearLayout) content.findViewById(R.id.tlandlayout);
		// tlandLayout must be assigned from the freshly inflated content before buildTlandButtons
		// runs, because the buttons are added to it.
		buildTlandButtons(index);

		tlandPopup.setContentView(content);
		tlandPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * An empty value falls back to BLUE for men and RED for women, so the tee fields never become
	 * empty.
	 */
	private void setTlandColors(String maleTland2, String femaleTland2) {
		if (StringUtils.isEmpty(maleTland2)) {
			maleTland = "BLUE";
		} else {
			maleTland = maleTland2;
		}

		if (StringUtils.isEmpty(femaleTland2)) {
			femaleTland = "RED";
		} else {
			femaleTland = femaleTland2;
		}
	}


	/**
	 * Builds share text for a new game: the title is the activity name, or "约球" when empty, with
	 * "-报名卡" appended. The text names the current user, the start date and the course row's text.
	 */
	private void shareGame(){

		String activityName2 = "约球";
		if(!StringUtils.isEmpty(activityName)){
			activityName2 = activityName;
		}

		String shareTitle = activityName2 +"-报名卡";

		String curBrotherName = UserPrefs.getNickname(CreateGameActivity.this);
		String curUserCoverPath = UserPrefs.getCover(CreateGameActivity.this);

		String shareContent = "[" + curBrotherName + "]将于" + DateTimeUtils.formatDate(new Date(startTime)) + "在" + courseItem.getContent() + "举行比赛，快来报名吧！";

		// The web link points to the game page for gameId with needauth=0, so gameId must already
		// be set by showCreateResult.
		String shareUrl = apiClient.getWebApiUrl("game/game_info/") + "?gameid=" + gameId + "&needauth=0";

		// The icon is the local cache file for the user's cover image, passed together with the
		// cover path itself.
		String shareIconPath = ImageLoader2.getCacheFilePath(CreateGameActivity.this, curUserCoverPath);
		new ShareDialog(CreateGameActivity.this).showWithGameId(gameId, shareTitle, shareContent, shareUrl, curUserCoverPath, shareIconPath);
	}

	/**
	 * Called after a successful create. Type 2 asks whether to share: "等一会儿" opens the apply
	 * screen, while "分享" only shares and leaves the dialog open; the screen then moves on when
	 * SuccessReceiver sees a successful share result. Type 1 goes straight to the apply screen,
	 * and other types do nothing here.
	 */
	private void showCreateResult(final String gameId2) {

		final ConfirmDialog dialog = new ConfirmDialog(CreateGameActivity.this);
		dialog.setCancelable(false);

		if (gameType == 2) {
			dialog.setTitle("约球创建成功");
			dialog.setMessage("是否邀请微信好友一起打球！");

			dialog.setNegativeButton("等一会儿", new OnClickListener() {

				@Override
				public void onClick(View v) {
					gameId = gameId2;
					openApplyActivity();
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("分享", new OnClickListener() {

				@Override
				public void onClick(View v) {
					gameId = gameId2;
					shareGame();
				}
			});
			dialog.show();
		}  else if(gameType == 1){
			gameId = gameId2;
			openApplyActivity();
		}
	}

	/**
	 * Opens the apply screen for gameId, with the share flag only when a team is set, then returns
	 * RESULT_OK and finishes this screen.
	 */
	private void openApplyActivity(){
		Intent intent = new Intent(CreateGameActivity.this,
				ApplyGameActivity.class);
		intent.putExtra("gameid", gameId);
		if(!StringUtils.isEmpty(teamId)){// 是球队比赛
			intent.putExtra("is_show_share", true);
		}
		startActivity(intent);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/*
	 * 年龄选择弹窗
	 */
	private void showAgePicker() {
		// The popup and its layout are reused, but initAgePicker reloads the wheels on each
		// opening so they match the current ageRequirement.
		if (agePopup == null) {
			agePopup = new PopupWindow(this);
		}
		initAgePicker();
		agePopup.setContentView(ageLayout);
		agePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		agePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		agePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
		agePopup.setFocusable(true);
		agePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/*
	 * 刷新全天开球状态
	 */
	private void refreshAllDayState(){
		// Redraws the two radio-style choices in the time dialog from allDayOnly and rebinds their
		// listeners. Each click changes the flag and calls this method again; clicking the choice
		// already active does nothing.
		View v = timeView.findViewById(R.id.is_all_day_long);
		
		if(gameType == 3){
			v.setVisibility(View.GONE);
			return;
		}
		v.setVisibility(View.VISIBLE);
		
		TextView selTime = (TextView) timeView.findViewById(R.id.select_detail_time);
		TextView allDay = (TextView) timeView.findViewById(R.id.all_day_long);
		// The detail-time choice shows the checked icon when allDayOnly is not 1 and the all-day
		// choice when it is 1, each scaled to a 25dp square.
		Drawable d2 = getResources().getDrawable(allDayOnly == 1 ? R.drawable.gamble_item_check_normal : R.drawable.gamble_item_check_checked);
		d2.setBounds(0, 0, DensityUtil.dip2px(CreateGameActivity.this, 25), DensityUtil.dip2px(CreateGameActivity.this, 25));
		selTime.setCompoundDrawables(d2, null, null, null);
		
		Drawable d = getResources().getDrawable(allDayOnly == 1 ? R.drawable.gamble_item_check_checked : R.drawable.gamble_item_check_normal);
		d.setBounds(0, 0, DensityUtil.dip2px(CreateGameActivity.this, 25), DensityUtil.dip2px(CreateGameActivity.this, 25));
		allDay.setCompoundDrawables(d, null, null, null);
		
		// In all-day mode the time picker is disabled but keeps its value, so startTime still
		// includes the hour and minute shown.
		timePicker.setEnabled(allDayOnly != 1);
		
		selTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(allDayOnly == 0)
					return;
				
				allDayOnly = 0;
				refreshAllDayState();
			}
		});
		
		allDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(allDayOnly == 1)
					return;
				
				allDayOnly = 1;
				refreshAllDayState();
			}
		});
	}
	
	
	/*
	 * 刷新付款信息
	 */
	private void refreshPayInfo(){

		// Fills the price row. With prepayment, payInfo must be set; each entry becomes one line
		// of the form "name: cost钻石 (explain)", with the parentheses left out when explain is
		// empty.
		if(isPrePayment == 1){

			// Moves the first entry of type 1 to the end of the list, unless it is already last,
			// so it is listed last; only one entry is moved. For example [A(type 1), B, C] becomes
			// [B, C, A].
			for(int i = 0; i < payInfo.size(); i++) {
				if (payInfo.get(i).type == 1 && i < payInfo.size() - 1) {
					PaymentItem item = payInfo.remove(i);
					payInfo.add(item);
					break;
				}
			}

			String cost = "";
			// Lines are joined with "\n" and no trailing newline; an entry ("Green fee", 300, "")
			// gives "Green fee: 300钻石 ".
			for(int i = 0; i < payInfo.size(); i++) {
				PaymentItem item = payInfo.get(i);
				cost += (String.format("%s: %s钻石 %s", item.name, item.cost, StringUtils.isEmpty(item.explain) ? "" : "(" + item.explain + ")") + (i == payInfo.size() - 1 ? "" : "\n"));
			}
			priceItem.setContent(cost);
		}else{
			// this.cost is the field; the local variable above shadows it only inside the
			// prepayment branch.
			priceItem.setContent(this.cost);
		}
	}

	/**
	 * Adds five tee colour buttons to tlandLayout in the fixed order GOLD, BLACK, BLUE, WHITE,
	 * RED. Tapping a button updates only the side chosen by index, refreshes that row and
	 * dismisses the popup.
	 */
	private void buildTlandButtons(final int index) {

		final String []s = new String[] {"GOLD", "BLACK", "BLUE", "WHITE", "RED"};

		int p = DensityUtil.dip2px(getApplicationContext(), 5);
		// Splits the screen width into five squares after taking off 5dp on each side of each
		// button. At 1080px width and 15px per 5dp: (1080 − 15·5·2) / 5 = 186px per button, with
		// 15px padding inside.
		int tlandtemwidth = (screenWidth - DensityUtil.dip2px(getApplicationContext(), 5) * 5 * 2) / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tlandtemwidth, tlandtemwidth);
		for (int i = 0; i < 5; i++) {
			ImageView img = new ImageView(this);
			img.setPadding(p, p, p, p);
			img.setLayoutParams(params);
			if ("GOLD".equals(s[i])){
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.goldtland));
			}else if ("BLACK".equals(s[i])) {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.blacktland));
			}else if ("BLUE".equals(s[i])) {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.bluetland));
			}else if ("WHITE".equals(s[i])) {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.whitetland));
			}else if ("RED".equals(s[i])) {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.redtland));
			}

			final int index2 = i;
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setTlandColors receives both colours, so the side not being edited is passed
					// back unchanged.
					if (index == 0) {
						setTlandColors(s[index2], femaleTland);
						manTlandItem.setContent("男："+getTlandName(s[index2]));
					} else if (index == 1) {
						setTlandColors(maleTland, s[index2]);
						womanTlandItem.setContent("女："+getTlandName(s[index2]));
					}
					tlandPopup.dismiss();
				}
			});

			tlandLayout.addView(img);
		}
	}

	/**
	 * Validates and packs an immediate game into a GameDetail and hands it to
	 * GameGroupSelectTlandActivity. Nothing is sent to the server here, and this screen stays
	 * open.
	 */
	private void submitImmediateGame() {

		if (StringUtils.isEmpty(courseId) || StringUtils.isEmpty(courtInfo)) {
			ToastUtil.showMessage(this, "请选择球场和半场");
			return;
		}

		if (StringUtils.isEmpty(playerIds)) {
			ToastUtil.showMessage(this, "请选择参赛人员");
			return;
		}

		if (startTime <= 0) {
			ToastUtil.showMessage(this, "请选择开球时间");
			return;
		}

		// An empty name falls back to the selected player names.
		if(StringUtils.isEmpty(activityName)){
			activityName = playerNames;
		}

		final GameDetail gameDetail = new GameDetail();
		gameDetail.game_info.name = activityName;
		gameDetail.game_info.cost = cost; // 费用
		gameDetail.game_info.remark = remark; // 备注
		gameDetail.game_info.courseid = courseId;// 球场
		gameDetail.game_info.pre_starttime = startTime; // 开球时间
		gameDetail.game_info.privacy = privacy; // 是否对外开放
		gameDetail.game_info.gamerule = gameRule; // 打球规则
		gameDetail.game_info.caddie_mode = caddieMode; // 是否对外公开球童模式
		gameDetail.game_info.gametype = 3;// 比赛类型
		gameDetail.game_info.players = playerNames; // 球手,直接写名
		gameDetail.game_info.playerIds = playerIds;
		// 半场ID
		gameDetail.game_info.court_info_str = courtInfo;
		// 球场名称
		gameDetail.game_info.course_name = courseItem.getContent();

		// 根据分组，直接到选TEAM界面
		Intent intent = new Intent(CreateGameActivity.this,
				GameGroupSelectTlandActivity.class);

		// Only the first group is passed in full, with the total group count; playersLayout starts
		// with one group from createContentView, so index 0 exists.
		ArrayList<GroupInfo> groups = playersLayout.getGroups();						
		GroupInfo selectniuclu = groups.get(0);
		intent.putExtra("courseid", courseId);
		intent.putExtra("groupusers", selectniuclu);
		intent.putExtra("groupcount", groups.size());

		intent.putExtra("immediatly_info", gameDetail);
		// Half-courts are forwarded only when the course picker returned some.
		if (halfPlaces != null && halfPlaces.size() > 0) {
			intent.putExtra("halfplace", halfPlaces);
		}
		startActivity(intent);
	}

	/**
	 * 创建球队比赛
	 */
	private void submitTeamGame() {

		// Creates a team game (type 1). It needs a name, team, course with half-courts, start time
		// and enrollment end, in that order, and each failed check shows a toast and stops. The
		// current user's uid is sent as the only attender.
		if (StringUtils.isEmpty(activityName)) {
			ToastUtil.showMessage(this, "请填写活动名称");
			return;
		}

		if (StringUtils.isEmpty(teamId)) {
			ToastUtil.showMessage(this, "请选择球队");
			return;
		}

		if (StringUtils.isEmpty(courseId) || StringUtils.isEmpty(courtInfo)) {
			ToastUtil.showMessage(this, "请选择球场和半场");
			return;
		}

		if (startTime <= 0) {
			ToastUtil.showMessage(this, "请选择开球时间");
			return;
		}

		if (enrollEndTime <= 0) {
			ToastUtil.showMessage(this, "请选择报名结束时间");
			return;
		}

		final CreateGameRequest params = new CreateGameRequest();
		params.name = activityName;
		params.teamid = teamId;
		params.cost = cost;
		params.courseid = courseId;
		params.court_info = courtInfo;
		params.gamerule = gameRule;
		params.gameformat = gameFormat;

		params.privacy = privacy;
		params.apply_mode = applyMode;
		params.caddie_mode = caddieMode;

		params.gametype = 1;
		// The creator is the initial attender, taken from the stored uid.
		int uid = UserPrefs.getUid(getApplicationContext());
		params.attenders = uid+"" ;

		params.pre_starttime = startTime + "";
		params.apply_stoptime = enrollEndTime + "";
		params.mobile = mobile;
		params.reward = reward;
		params.remark = remark;// 比赛备注

		params.male_tland = maleTland;//男生T，枚举值：GOLD/BLACK/BLUE/WHITE/RED
		params.female_tland = femaleTland;// 女生T
		params.top_rank_player_num = topNItem.getContent();

		// Same "id:name|id:name" format as in submitGame; with no squads an empty string is sent.
		String stridsquad = "";
		if (squads != null && squads.size() > 0) {
			for (int i = 0, j = squads.size(); i < j; i++) {
				stridsquad += squads.get(i).id + ":"
						+ squads.get(i).squad_name
						+ (i == squads.size() - 1 ? "" : "|");
			}
		}
		params.squad_info = stridsquad;

		params.is_pre_payment = isPrePayment;
		params.refund_end_time = refundEndTime;
		params.pay_info = JsonUtils.toJson(payInfo);

		params.is_open_ball_all_day = allDayOnly;
		params.group_mode = groupMode;

		// The reply is parsed as GroupChatInfo, whose gameid is used on success.
		apiClient.requestAsync(params, GroupChatInfo.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String errorMsg) {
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
				ProgressHelper.showDialog(CreateGameActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				GroupChatInfo rep = (GroupChatInfo) response;
				if (rep.error_code > 0) {
					// showCreateResult stores the new id in gameId and opens the apply screen for
					// type 1.
					showCreateResult(rep.gameid);
				} else {
					ToastUtil.showMessage(getApplicationContext(),
							rep.error_descr);
				}
			}
		});
	}

	/**
	 * 创建球队到球队比赛
	 */
	private void submitTeamToTeamGame() {

		// Creates a team-versus-team game (type 4). Beyond the team game checks it requires at
		// least one invited team, and it serializes the invited teams, not squads, as squad_info.
		if (StringUtils.isEmpty(activityName)) {
			ToastUtil.showMessage(this, "请填写活动名称");
			return;
		}

		if (StringUtils.isEmpty(teamId)) {
			ToastUtil.showMessage(this, "请选择球队");
			return;
		}

		if (teams.size() == 0) {
			ToastUtil.showMessage(this, "请邀请球队");
			return;
		}

		if (StringUtils.isEmpty(courseId) || StringUtils.isEmpty(courtInfo)) {
			ToastUtil.showMessage(this, "请选择球场和半场");
			return;
		}

		if (startTime <= 0) {
			ToastUtil.showMessage(this, "请选择开球时间");
			return;
		}

		if (enrollEndTime <= 0) {
			ToastUtil.showMessage(this, "请选择报名结束时间");
			return;
		}

		CreateGameRequest  params = new CreateGameRequest ();
		params.name = activityName;
		params.teamid = teamId;
		params.cost = cost;
		params.courseid = courseId;
		params.court_info = courtInfo;
		params.gamerule = gameRule;
		params.gameformat = gameFormat;

		params.privacy = privacy;
		params.apply_mode = applyMode;
		params.caddie_mode = caddieMode;

		params.gametype = 4;
		int uid = UserPrefs.getUid(getApplicationContext());
		params.attenders = uid+"" ;
		params.pre_starttime = startTime + "";
		params.apply_stoptime = enrollEndTime + "";
		params.mobile = mobile;
		params.reward = reward;
		params.remark = remark;// 比赛备注
		
		params.male_tland = maleTland;//男生T，枚举值：GOLD/BLACK/BLUE/WHITE/RED
		params.female_tland = femaleTland;// 女生T	
		params.top_rank_player_num = topNItem.getContent();

		String stridsquad = "";
		// Uses teamid and team_name of each invited team; for example teams (12, Lions) and (15,
		// Hawks) give "12:Lions|15:Hawks".
		for (int i = 0; i < teams.size(); i++) {
			stridsquad += teams.get(i).teamid
					+ ":"
					+ teams.get(i).team_name
					+ (i == teams.size() - 1 ? "" : "|");
		}
		params.squad_info = stridsquad;
		
		params.is_pre_payment = isPrePayment;
		params.refund_end_time = refundEndTime;
		params.pay_info = JsonUtils.toJson(payInfo);

		params.is_open_ball_all_day = allDayOnly;
		params.group_mode = groupMode;
		
		apiClient.requestAsync(params, GroupChatInfo.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String errorMsg) {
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
				ProgressHelper.showDialog(CreateGameActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				GroupChatInfo rep = (GroupChatInfo) response;
				// Unlike type 1, success stores the id and opens the apply screen directly,
				// without showCreateResult.
				if (rep.error_code > 0) {
					gameId = rep.gameid;
					openApplyActivity();
				} else {
					ToastUtil.showMessage(getApplicationContext(),
							rep.error_descr);
				}
			}
		});
	}

	/**
	 * 创建约球
	 */
	private void submitYueqiuGame() {

		// Creates a yueqiu game (type 2). Only course, start time and enrollment end are required;
		// name, half-courts and the applicant requirements may be empty. No squads, tees, top N or
		// payment settings are sent.
		if (StringUtils.isEmpty(courseId)) {
			ToastUtil.showMessage(this, "请选择球场");
			return;
		}

		if (startTime <= 0) {
			ToastUtil.showMessage(this, "请选择开球时间");
			return;
		}

		if (enrollEndTime <= 0) {
			ToastUtil.showMessage(this, "请选择报名结束时间");
			return;
		}

		final CreateGameRequest params = new CreateGameRequest();
		params.name = activityName;
		params.cost = cost;// 费用

		params.courseid = courseId;// 球场
		params.court_info = courtInfo;// 半场

		params.gamerule = gameRule;// 打球规则
		params.privacy = privacy; // 是否对外开放
		params.caddie_mode = caddieMode; // 是否对外开放球童模式

		params.gametype = 2;// 比赛类型

		int uid = UserPrefs.getUid(getApplicationContext());
		params.attenders = uid+"" ;
		params.pre_starttime = startTime + "";// 开球时间
		params.apply_stoptime = enrollEndTime + "";// 报名停止时间

		params.remark = remark;// 比赛备注

		// Sends the creator's own industry key plus the required industries, gender index, age
		// range and handicap text.
		params.industry = industry == null ? null : industry.key;
		params.industryid = getIndustryIds();
		params.gender = gender + "";
		params.age_requirement = ageRequirement;
		params.handicap_requirement = handicapRequirement;

		params.is_open_ball_all_day = allDayOnly;
		params.group_mode = groupMode;

		apiClient.requestAsync(params, GroupChatInfo.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String errorMsg) {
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
				ProgressHelper.showDialog(CreateGameActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				GroupChatInfo rep = (GroupChatInfo) response;
				if (rep.error_code > 0) {
					// On success the chosen own industry is also written into the stored user
					// info, so later screens read it back from UserPrefs.
					if(industry != null){
						UserInfoResponse userInfo = UserPrefs.getUserInfo(CreateGameActivity.this);
						userInfo.industry = industry.key;
						userInfo.industry_name = industry.value;
						UserPrefs.saveUserInfo(CreateGameActivity.this, userInfo);
					}
					showCreateResult(rep.gameid);
				} else {
					ToastUtil.showMessage(getApplicationContext(),
							rep.error_descr);
				}
			}
		});
	}

	/**
	 * Maps the five tee codes to their display names; any other code, including null, gives an
	 * empty string.
	 */
	private String getTlandName(String colorName) {
		if ("GOLD".equals(colorName)){
			return "金T";
		}else if ("BLACK".equals(colorName)) {
			return "黑T";
		}else if ("BLUE".equals(colorName)) {
			return "蓝T";
		}else if ("WHITE".equals(colorName)) {
			return "白T";
		}else if ("RED".equals(colorName)) {
			return "红T";
		}else{
			return "";
		}
	}

	/**
	 * Format keys are not in display order: 1 and 3 are the fourball hole and gross formats, 2 and
	 * 4 the second-ball ones, 5 and 6 the fourball best ones. Key 0 and any unknown key give the
	 * gross name.
	 */
	private String getGameFormatName(int gameFormat) {
		String gameFormatName = getResources().getString(
				R.string.gameformat_gross_text);
		if (gameFormat == 1) {
			gameFormatName = getResources().getString(
					R.string.gameformat_fourball_hole_text);
		} else if (gameFormat == 3) {
			gameFormatName = getResources().getString(
					R.string.gameformat_fourball_gross_text);
		} else if (gameFormat == 2) {
			gameFormatName = getResources().getString(
					R.string.gameformat_secondball_hole_text);
		}
		else if (gameFormat == 4) {
			gameFormatName = getResources().getString(
					R.string.gameformat_secondball_gross_text);
		}
		else if (gameFormat == 5) {
			gameFormatName = getResources().getString(
					R.string.gameformat_fourball_best_hole_text);
		}
		else if (gameFormat == 6) {
			gameFormatName = getResources().getString(
					R.string.gameformat_fourball_best_gross_text);
		}
		return gameFormatName;
	}

	/**
	 * Only 1 gives the by-user name; 0 and any other value give the by-admin name.
	 */
	private String getGroupModeName(int groupMode) {
		String groupModeName = getResources().getString(
				R.string.gamegroupmode_byadmin);
		if (groupMode == 0) {
			groupModeName = getResources().getString(
					R.string.gamegroupmode_byadmin);
		} else if (groupMode == 1) {
			groupModeName = getResources().getString(
					R.string.gamegroupmode_byuser);
		}
		return groupModeName;
	}

	/**
	 * Keys 0 to 3 map to the four rule names; any other value falls back to the default rule name.
	 */
	private String getMatchRuleName(int gameRule) {
		String gameRuleName = getResources().getString(
				R.string.gamematchrule_default);
		if (gameRule == 0) {
			gameRuleName = getResources().getString(
					R.string.gamematchrule_default);
		} else if (gameRule == 1) {
			gameRuleName = getResources().getString(
					R.string.gamematchrule_notouch);
		} else if (gameRule == 2) {
			gameRuleName = getResources().getString(
					R.string.gamematchrule_liumang);
		} else if (gameRule == 3) {
			gameRuleName = getResources().getString(
					R.string.gamematchrule_other);
		}
		return gameRuleName;
	}

	/**
	 * 行业id，以逗号隔开
	 */
	private String getIndustryIds() {
		// Appends each id with a trailing comma and then drops the last character; ids 3 and 7
		// give "3,7," and then "3,7". A null or empty list returns "".
		String ids = "";
		if (industryRequirement != null) {
			for (int i = 0; i < industryRequirement.size(); i++) {
				ids += industryRequirement.get(i).id + ",";
			}
			if (!StringUtils.isEmpty(ids)) {
				ids = ids.substring(0, ids.length() - 1);
			}
		}

		return ids;
	}

	/**
	 * 行业名称，以逗号隔开
	 */
	private String getIndustryNames() {
		// Same joining as getIndustryIds, using the names shown in the industry row.
		String names = "";
		if (industryRequirement != null) {
			for (int i = 0; i < industryRequirement.size(); i++) {
				names += industryRequirement.get(i).name + ",";
			}
			if (!StringUtils.isEmpty(names)) {
				names = names.substring(0, names.length() - 1);
			}
		}

		return names;
	}

	/**
	 * Hands the current payment settings and the price row text to GameSetPriceActivity; request
	 * code 113 is read back in onActivityResult, which stores the results and calls
	 * refreshPayInfo.
	 */
	private void openPayInfoActivity(){
		Intent intent = new Intent(this, GameSetPriceActivity.class);
		intent.putExtra("is_pre_payment", isPrePayment);
		intent.putExtra("refund_end_time", refundEndTime);
		intent.putExtra("payinfo", payInfo);
		intent.putExtra("is_pay_jurisdiction", payJurisdiction);
		intent.putExtra("type", gameType);
		intent.putExtra("cost", priceItem.getContent());
		startActivityForResult(intent, 113);
	}

	@SuppressLint("InflateParams")
	private void initAgePicker() {
		// The bottom sheet is inflated only on the first call and later taken back from
		// ageLayout's first child, while the wheels, listeners and sizes are set again on every
		// call.
		View ageView = null;
		if (ageLayout == null) {
			ageLayout = new FrameLayout(this);
			// The sheet spans the width and is pinned to the bottom.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM;
			ageView = LayoutInflater.from(this).inflate(
					R.layout.select_age_require_layout, null);
			ageView.setBackgroundColor(getResources()
					.getColor(R.color.white));

			ageLayout.addView(ageView, lp);
		} else {
			ageView = ageLayout.getChildAt(0);
		}

		final TextView tip = (TextView) ageView
				.findViewById(R.id.title);
		final WheelView wv1 = (WheelView) ageView
				.findViewById(R.id.select_age_require_value1);
		final WheelView wv2 = (WheelView) ageView
				.findViewById(R.id.select_age_require_value2);
		final WheelView wv3 = (WheelView) ageView
				.findViewById(R.id.select_age_require_value3);

		final ViewGroup.LayoutParams params1 = wv1
				.getLayoutParams();
		final ViewGroup.LayoutParams params2 = wv2
				.getLayoutParams();
		final ViewGroup.LayoutParams params3 = wv3
				.getLayoutParams();

		// Each of the three wheels gets a third of the screen; at 1080px that is 360px.
		final int itemwidth = screenWidth / 3;

		params3.width = itemwidth;
		params2.width = itemwidth;
		params1.width = itemwidth;

		tip.setText("年龄要求");

		wv1.setOffset(1);
		wv1.setTextSize(18);

		wv2.setOffset(1);
		wv2.setTextSize(18);

		wv3.setOffset(1);
		wv3.setTextSize(18);
		// 第一个轮换选择
		ArrayList<String> items1 = new ArrayList<String>();
		ArrayList<String> items2 = new ArrayList<String>();
		ArrayList<String> items3 = new ArrayList<String>();

		items1.add("无限制");
		items1.add("区间");

		// Both range wheels hold ages 0 to 100, so a wheel position equals the age; "24岁" sits at
		// position 24.
		for (int i = 0; i <= 100; i++) {
			items2.add(i + "岁");
			items3.add(i + "岁");
		}

		wv1.setItems(items1);
		wv2.setItems(items2);
		wv3.setItems(items3);

		// Choosing no limit moves both range wheels to 0 and disables them. Choosing a range
		// restores positions from a stored "min-max" value, or uses 24 and 34 when none is stored,
		// and enables the wheels.
		wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int position, String item) {


				if ("无限制".equals(item)) {
					wv2.setSeletion(0);
					wv3.setSeletion(0);

					wv2.setWheelEnabled(false);
					wv3.setWheelEnabled(false);
				} else {
					String[] vals = null;
					if (!StringUtils.isEmpty(ageRequirement)
							&& ageRequirement.indexOf("-") != -1) {
						vals = ageRequirement.split("-");
					}

					if (vals != null) {
						// The stored range is split on "-", so "20-30" selects positions 20 and
						// 30.
						wv2.setSeletion(NumberParser.parseInt(vals[0]));
						wv3.setSeletion(NumberParser.parseInt(vals[1]));
					} else {
						wv2.setSeletion(24);
						wv3.setSeletion(34);
					}

					wv2.setWheelEnabled(true);
					wv3.setWheelEnabled(true);
				}
			}
		});
		
		// An empty requirement starts on no limit (position 0); any stored value starts on the
		// range choice (position 1).
		boolean b = StringUtils.isEmpty(ageRequirement);
    	
		wv1.setSeletion(b ? 0 : 1);

		final ImageView cancel = (ImageView) ageView.findViewById(R.id.cancle);
		final ImageView confirm = (ImageView) ageView.findViewById(R.id.confirm);

		confirm.getLayoutParams().width = screenWidth / 2;
		cancel.getLayoutParams().width = screenWidth / 2;

		// Both buttons keep a 98:320 height-to-width ratio of half the screen; at 1080px: 540 /
		// 320 × 98 = 165.375, cast down to 165px.
		confirm.getLayoutParams().height = (int) ((float) screenWidth / 2.0f / 320.0f * 98.0f);
		cancel.getLayoutParams().height = (int) ((float) screenWidth / 2.0f / 320.0f * 98.0f);

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The row shows the range with suffixes, such as "24岁-34岁", while the field stores
				// "24-34" after the suffix is removed. No limit stores an empty string. The chosen
				// minimum is not checked against the maximum.
				if ("无限制".equals(wv1.getSeletedItem())) {
					ageRequirement = "";
					ageItem.setContent("无限制");
				} else {
					String bfb = wv2.getSeletedItem() + "-"
							+ wv3.getSeletedItem();
					ageItem.setContent(bfb);
					ageRequirement = bfb.replaceAll("岁", "");
				}
				agePopup.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				agePopup.dismiss();

			}
		});
	}

	/**
	 * Changes the top margin on the view's existing LinearLayout params to 15dp, so the view must
	 * sit directly in a LinearLayout.
	 */
	private void applyTopMargin(View view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.topMargin = DensityUtil.dip2px(this, 15);
	}

	@SuppressLint("InflateParams")
	private void initViewsByType(){
		// Applies the per-type layout, then the shared labels and time dialog, then the edit
		// prefill. It needs the views bound in createContentView, and the edit section runs last
		// so stored values overwrite the defaults set above it.
		if (gameType == 3) { // 即时比赛布置页面

			phoneItem.setVisibility(View.GONE);
			awardItem.setVisibility(View.GONE);
			gameNameItem.setVisibility(View.VISIBLE);

			// 把比赛名移动到赛场后面
			ViewGroup parent = (ViewGroup) gameNameItem.getParent();
			// The game name row is removed and inserted directly after the course row, which works
			// because both share the same parent.
			parent.removeView(gameNameItem);
			gameNameItem.setItemData(false, "比赛名", null, "请输入比赛名称(默认为空)", true, true, false);
			parent.addView(gameNameItem, parent.indexOfChild(courseItem) + 1);
			
			teamNameItem.setVisibility(View.GONE);
			teamInitiatorItem.setVisibility(View.GONE);
			invitedTeamItem.setVisibility(View.GONE);
			
			otherInfoLayout.setVisibility(View.GONE);
			applyOpenItem.setVisibility(View.GONE);

			enrollEndItem.setVisibility(View.GONE);
			priceItem.setVisibility(View.GONE);
			squadItem.setVisibility(View.GONE);
			topNItem.setVisibility(View.GONE);
			formatItem.setVisibility(View.GONE);
			groupModeItem.setVisibility(View.GONE);

			applyTopMargin(startTimeItem);
			applyTopMargin(remarkItem);

			if (gameData != null) {
				setTitleText("修改比赛");
				confirmButton.setText("完成");
			} else {
				setTitleText(R.string.immediately_play_score_text);
				confirmButton.setBackgroundResource(R.drawable.redbuttonbackground);
				confirmButton.setText("下一步");
			}

			// The immediate game starts with the current time already chosen, so its start-time
			// check passes without using the dialog.
			String time = DateTimeUtils.formatDateTime(new Date());
			startTimeItem.setContent(time);
			startTime = System.currentTimeMillis();

		} else if (gameType == 2) {
			setTitleText(R.string.create_yueqiugame_text);

			// 不需要参赛人员
			phoneItem.setVisibility(View.GONE);
			awardItem.setVisibility(View.GONE);
			playersLayout.setVisibility(View.GONE);
			teamNameItem.setVisibility(View.GONE);

			// 比赛名-约球名称
			gameNameItem.setVisibility(View.VISIBLE);
			gameNameItem.setItemData(false, "约球名", null, "请输入约球名称(默认为空)", true, true, false);
			
			teamInitiatorItem.setVisibility(View.GONE);
			invitedTeamItem.setVisibility(View.GONE);
			
			squadItem.setVisibility(View.GONE);
			topNItem.setVisibility(View.GONE);
			formatItem.setVisibility(View.GONE);

			applyTopMargin(openItem);
			applyTopMargin(priceItem);

			// 把备注移动
			ViewGroup parent = (ViewGroup) remarkItem.getParent();
			// The remark row moves to just after the other-info block, with full-width layout
			// params and a taller edit box.
			parent.removeView(remarkItem);
			parent.addView(remarkItem, parent.indexOfChild(otherInfoLayout) + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			remarkItem.setEditTextMinHeight(DensityUtil.dip2px(this, 120));// 设置高

			if (gameData != null) {
				setTitleText("修改约球比赛");
				confirmButton.setText("完成");
			}

		} else if (gameType == 1) {
			setTitleText(R.string.create_team_game_text);

			defaultTlandLayout.setVisibility(View.VISIBLE);
			
			teamInitiatorItem.setVisibility(View.GONE);
			invitedTeamItem.setVisibility(View.GONE);
			
			otherInfoLayout.setVisibility(View.GONE);
			
			playersLayout.setVisibility(View.GONE);
			
			applyTopMargin(courseItem);
			applyTopMargin(openItem);
			applyTopMargin(squadItem);
			applyTopMargin(priceItem);
			if (gameData != null) {
				setTitleText("修改球队比赛");
				confirmButton.setText("完成");
			}

			// The team can come from the launching intent; when present, its pay permission is
			// fetched in the background.
			teamId = getIntent().getStringExtra("teamid");
			teamNameItem.setContent(getIntent().getStringExtra("teamname"));

			if(!StringUtils.isEmpty(teamId)){
				GetTeamRequest  params = new GetTeamRequest ();
				params.teamid = NumberParser.parseInt(teamId);
				// Failure is ignored, leaving payJurisdiction at 0; a positive error_code with
				// team details updates it.
				apiClient.requestAsync(params, TeamDetailResponse.class, new ApiCallback() {
					@Override
					public void onFailure(int statusCode, String errorMsg) {}
					@Override
					public void onSuccess(int statusCode, Object response) {
						TeamDetailResponse rep = (TeamDetailResponse) response;
						if (rep.error_code > 0) {
							TeamDetail team = rep.team_info;
							if (team != null) {
								payJurisdiction = team.is_pay_jurisdiction;
							}
						}
					}
				});
			}

		} else if(gameType == 4){
			setTitleText(R.string.create_team_to_team_game_text);

			teamNameItem.setVisibility(View.GONE);
			defaultTlandLayout.setVisibility(View.VISIBLE);
			otherInfoLayout.setVisibility(View.GONE);
			squadItem.setVisibility(View.GONE);

			playersLayout.setVisibility(View.GONE);
			applyTopMargin(courseItem);
			applyTopMargin(openItem);
			applyTopMargin(topNItem);
			applyTopMargin(priceItem);
			if (gameData != null) {
				setTitleText("修改队际比赛");
				confirmButton.setText("完成");
			}
		}

		// Row texts are filled from the current defaults; gender, privacy, applyMode and
		// caddieMode are used directly as array indexes.
		genderItem.setContent(getResources().getStringArray(R.array.yueqiu_select_gender)[gender]);
		String open = getResources().getStringArray(R.array.gamematchisopen)[privacy];
		openItem.setContent(open);

		String strapplyopen ;
		if (gameType == 2){

			strapplyopen = getResources().getStringArray(R.array.applyyueqiugameopen)[applyMode];
		}else{

			strapplyopen = getResources().getStringArray(R.array.applyteamgameopen)[applyMode];
		}

		applyOpenItem.setContent(strapplyopen);

		ruleItem.setContent(getMatchRuleName(gameRule));
		formatItem.setContent(getGameFormatName(gameFormat));
		groupModeItem.setContent(getGroupModeName(groupMode));
		caddieItem.setContent(getResources().getStringArray(R.array.caddie_mode)[caddieMode]);
		manTlandItem.setContent("男："+getTlandName(maleTland));
		womanTlandItem.setContent("女："+getTlandName(femaleTland));
		/*
		 * 时间
		 */
		timeView = getLayoutInflater().inflate(R.layout.selecttime, null);
		// The pickers must be found before refreshAllDayState, which enables or disables the time
		// picker.
		datePicker = (DatePicker) timeView.findViewById(R.id.datePicker);
		timePicker = (TimePicker) timeView.findViewById(R.id.timePicker);
		refreshAllDayState();
		timePicker.setIs24HourView(true);

		// A single dialog serves both time rows. Confirming builds a local time from the pickers
		// with seconds set to zero, and pickerMode decides whether it becomes startTime or
		// enrollEndTime.
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle("请选择时间");
		dialog.setView(timeView);
		dialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
				int year = datePicker.getYear();
				// DatePicker months are zero-based, matching GregorianCalendar, so the value is
				// passed through as is.
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();

				int hour = timePicker.getCurrentHour();
				int minu = timePicker.getCurrentMinute();

				if(pickerMode == 0){
					startTime = new GregorianCalendar(year, month, day, hour,
							minu).getTimeInMillis();

					// In all-day mode only the date is shown, followed by " 全天"; the stored value
					// still includes the picker's hour and minute.
					if (allDayOnly == 1) {

						startTimeItem.setContent(DateTimeUtils.formatDate(new Date(startTime)) + " 全天");
					} else {
						startTimeItem.setContent(DateTimeUtils
								.formatDateTimeMinute(new Date(startTime)));
					}
				}else{
					enrollEndTime = new GregorianCalendar(year, month, day,
							hour, minu).getTimeInMillis();
					enrollEndItem.setContent(DateTimeUtils
							.formatDateTimeMinute(new Date(enrollEndTime)));
				}

			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.build();
		// Kept in a field because the start and enrollment row clicks show this dialog later.
		timeDialog = dialog;

		/*
		 * 以下为自动填充值
		 */
		if(gameData != null && gameData.game_info != null){

			// Copies the edited game into fields before any row text is set, so the row updates
			// below reflect the stored values.
			final GameInfo myGameData = gameData.game_info;

			activityName = gameData.game_info.name;
			teamId = gameData.team_info == null ? "" : (gameData.team_info.teamid + "");
			payJurisdiction = gameData.team_info == null ? 0 : gameData.team_info.is_pay_jurisdiction;
			courseId = gameData.game_info.courseid;

			// Builds court ids "11,12" for courtInfo and names "(A,B)" for the course row; with no
			// courts both stay empty.
			StringBuffer courseName = new StringBuffer();
			StringBuffer sbCourtInfo = new StringBuffer();
			if (gameData.game_info.court_info != null && gameData.game_info.court_info.size() > 0) {
				courseName.append("(");
				for (int i = 0; i < gameData.game_info.court_info.size(); i++) {
					sbCourtInfo.append(gameData.game_info.court_info.get(i).courtid);
					courseName.append(gameData.game_info.court_info.get(i).courtname);
					if (i != gameData.game_info.court_info.size() - 1) {
						courseName.append(",");
						sbCourtInfo.append(",");
					}
				}
				courseName.append(")");
			}

			courtInfo = sbCourtInfo.toString();

			playerNames = gameData.game_info.players;
			startTime = gameData.game_info.pre_starttime;
			allDayOnly = gameData.game_info.is_open_ball_all_day;
			enrollEndTime = gameData.game_info.apply_stoptime;
			
			cost = gameData.game_info.cost;

			
			isPrePayment = myGameData.is_pre_payment;
			refundEndTime = myGameData.refund_end_time;
			payInfo = myGameData.pay_info;
			
			privacy = gameData.game_info.privacy;
			applyMode = myGameData.apply_mode;
			gameRule = gameData.game_info.gamerule;
			gameFormat = gameData.game_info.gameformat;
			groupMode = myGameData.group_mode;
			caddieMode = gameData.game_info.caddie_mode;

			remark = gameData.game_info.remark;
			reward = gameData.game_info.reward;
			mobile = gameData.game_info.mobile;

			gender = gameData.game_info.gender;
			industryRequirement = gameData.game_info.industry_requirement;
			ageRequirement = gameData.game_info.age_requirement;
			handicapRequirement = gameData.game_info.handicap_requirement;

			if (!StringUtils.isEmpty(gameData.game_info.male_tland)) {
				maleTland = gameData.game_info.male_tland;
			}
			if (!StringUtils.isEmpty(gameData.game_info.female_tland)) {
				femaleTland = gameData.game_info.female_tland;
			}

			// For type 4, invited teams are the squads' teams other than the initiating team. The
			// loop runs from the end, so teams are added in reverse of squad_info order.
			if(gameData.game_info.gametype == 4){
				teams.clear();
				if (gameData.squad_info != null && gameData.squad_info.size() > 0) {
					for (int i = gameData.squad_info.size() - 1; i >= 0; i--) {
						if (gameData.squad_info.get(i).team_info != null
								&& gameData.squad_info.get(i).team_info.teamid != gameData.team_info.teamid) {
							teams.add(gameData.squad_info.get(i).team_info);
						}
					}
				}
			}else{
				// Squads with id 0 or a linked team are removed. The loop runs from the end so
				// each removal leaves the indexes still to be visited unchanged.
				squads = gameData.squad_info;
				if (squads != null && squads.size() > 0) {
					for (int i = squads.size() - 1; i >= 0; i--) {
						// 去掉默认的球队名
						if (squads.get(i).id == 0 || squads.get(i).team_info != null) {
							squads.remove(i);
						}
					}
				}
			}


			genderItem.setContent(getResources().getStringArray(R.array.yueqiu_select_gender)[gender]);
			industryItem.setContent(getIndustryNames());
			// "20-30" is shown as "20岁-30岁"; an empty value or one without "-" is shown as no
			// limit.
			if (StringUtils.isEmpty(ageRequirement)
					|| ageRequirement.indexOf("-") == -1) {
				ageItem.setContent("无限制");
			} else {
				String[] vals = ageRequirement.split("-");
				ageItem.setContent(vals[0] + "岁" + "-" + vals[1] + "岁");
			}

			handicapItem.setContent(handicapRequirement);
			teamInitiatorItem.setContent(gameData.team_info == null ? "" : gameData.team_info.team_name);
			gameNameItem.setContent(myGameData.name);
			teamNameItem.setContent(gameData.team_info == null ? "" : gameData.team_info.team_name);

			courseItem.setContent(myGameData.course_name + courseName.toString());

			playersLayout.setGroups(gameData.group_info);
			manTlandItem.setContent("男："+getTlandName(maleTland));
			womanTlandItem.setContent("女："+getTlandName(femaleTland));

			// The top N label depends on the format: ranked players for format 0, ranked groups
			// for formats 3, 4 and 6. A stored value is shown only when it parses to more than 0.
			if(gameFormat == 0){
				topNItem.setItemData(false, "取前N名成绩排行", null,"请输入分队成绩排名前N名人数", true, true, false);
				topNItem.setInputType(InputType.TYPE_CLASS_NUMBER);
				if(!StringUtils.isEmpty(gameData.game_info.top_rank_player_num)){
					if(NumberParser.parseInt(gameData.game_info.top_rank_player_num) > 0){
						topNItem.setContent(gameData.game_info.top_rank_player_num);
					}
					
				}
			}else if(gameFormat == 6||gameFormat == 3||gameFormat == 4){
				topNItem.setItemData(false, "取前N组成绩排行", null,"请输入分队成绩排名前N组数", true, true, false);
				topNItem.setInputType(InputType.TYPE_CLASS_NUMBER);
				if(!StringUtils.isEmpty(gameData.game_info.top_rank_player_num)){
					if(NumberParser.parseInt(gameData.game_info.top_rank_player_num) > 0){
						topNItem.setContent(gameData.game_info.top_rank_player_num);
					}
				}
			}
			
			// Squad names are shown for non-team-versus-team games, otherwise invited team names,
			// each joined with commas and written only into a visible row.
			if(squads != null && squads.size() > 0){
				String name = "";
				for (int i = 0; i < squads.size(); i++) {
					name += squads.get(i).squad_name
							+ (i == squads.size() - 1 ? "" : ",");
				}

				if (squadItem.getVisibility() == View.VISIBLE) {
					squadItem.setContent(name);
				}
			}else if(teams != null && teams.size() > 0){
				String name = "";
				for (int i = 0; i < teams.size(); i++) {
					name += teams.get(i).team_name
							+ (i == teams.size() - 1 ? "" : ",");
				}
				if (invitedTeamItem.getVisibility() == View.VISIBLE) {
					invitedTeamItem.setContent(name);
				}

			}
			
			if(allDayOnly == 1){
				startTimeItem.setContent(DateTimeUtils.formatDate(new Date(myGameData.pre_starttime)) + " 全天");
			}else{
				startTimeItem.setContent(DateTimeUtils.formatDateTimeMinute(new Date(myGameData.pre_starttime)));
			}
			
			// Called again because allDayOnly has just been loaded from the stored game.
			refreshAllDayState();
			enrollEndItem.setContent(DateTimeUtils.formatDateTimeMinute(new Date(myGameData.apply_stoptime)));

			// Runs after isPrePayment, payInfo and cost are loaded, so the price row shows the
			// stored payment lines.
			refreshPayInfo();
			openItem.setContent(getResources().getStringArray(R.array.gamematchisopen)[privacy]);

			String strapplyopen1;
			if (gameType == 2){
				strapplyopen1 = getResources().getStringArray(R.array.applyyueqiugameopen)[applyMode];
			}else{
				strapplyopen1 = getResources().getStringArray(R.array.applyteamgameopen)[applyMode];
			}
			applyOpenItem.setContent(strapplyopen1);

			ruleItem.setContent(getMatchRuleName(gameRule));
			formatItem.setContent(getGameFormatName(gameFormat));
			groupModeItem.setContent(getGroupModeName(groupMode));

			caddieItem.setContent(getResources().getStringArray(R.array.caddie_mode)[caddieMode]);
			remarkItem.setContent(myGameData.remark);
			phoneItem.setContent(mobile);
			awardItem.setContent(reward);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The players layout sees every result while visible, before and independently of the
		// request-code branches below.
		if (playersLayout != null && playersLayout.getVisibility() == View.VISIBLE) {
			playersLayout.handleSelectResult(requestCode, resultCode, data);
		}

		if (resultCode == Activity.RESULT_OK) {
			if (null != data) {
				// The generic picker result is read for every code; only the branches that use it
				// need it to be present.
				KeyValue resltitem = (KeyValue) data
						.getSerializableExtra("getselectitem");
				if (requestCode == 101) {// 选择半场

					// Builds the same "(A,B)" name suffix and "11,12" id list as the edit prefill.
					// An empty result keeps the previous courtInfo, though the course id and name
					// are replaced.
					halfPlaces = (ArrayList<CourtInfo>) data
							.getSerializableExtra("selecthalfplace");

					StringBuffer courseName = new StringBuffer();
					StringBuffer sbCourtInfo = new StringBuffer();
					if (halfPlaces != null && halfPlaces.size() > 0) {
						courseName.append("(");
						for (int i = 0; i < halfPlaces.size(); i++) {
							sbCourtInfo.append(halfPlaces.get(i).courtid);
							courseName.append(halfPlaces.get(i).courtname);
							if (i != halfPlaces.size() - 1) {
								courseName.append(",");
								sbCourtInfo.append(",");
							}
						}
						courseName.append(")");
						courtInfo = sbCourtInfo.toString();
					}
					courseItem.setContent(resltitem.value + courseName.toString());

					courseId = resltitem.key;

				}  else if (requestCode == 111) {
					industry = (KeyValue) data
							.getSerializableExtra("meindustry");
					industryRequirement = (ArrayList<IndustryData.IndustryItem>) data
							.getSerializableExtra("otherindustry");
					industryItem.setContent(getIndustryNames());

				} else if (requestCode == 112) {
					// Selection keys come back as strings; each is parsed to an int and used
					// directly as an array index for the gender row.
					gender = Integer.valueOf(resltitem.key);
					genderItem.setContent(getResources().getStringArray(
							R.array.yueqiu_select_gender)[gender]);

				} else if (requestCode == 100) {
					
					// The same team result fills whichever team row is visible for this type.
					if(teamNameItem.getVisibility() == View.VISIBLE){
						teamNameItem.setContent(resltitem.value);
					}
					
					if(teamInitiatorItem.getVisibility() == View.VISIBLE){
						teamInitiatorItem.setContent(resltitem.value);
					}
					teamId = resltitem.key;
					payJurisdiction = resltitem.extra_intvalue;
				}  else if (requestCode == 102) {// 选取规则
					ruleItem.setContent(resltitem.value);
					gameRule = Integer.valueOf(resltitem.key);
				} else if (requestCode == 108) {// 选取赛制

					formatItem.setContent(resltitem.value);
					gameFormat = Integer.valueOf(resltitem.key);

					// Format 0 shows top N as ranked players, formats 3, 4 and 6 as ranked groups,
					// and every other format hides the row.
					if(gameFormat == 0){
						topNItem.setVisibility(View.VISIBLE);
						topNItem.setItemData(false, "取前N名成绩排行", null,"请输入分队成绩排名前N名人数", true, true, false);
						topNItem.setInputType(InputType.TYPE_CLASS_NUMBER);
					}else if(gameFormat == 6||gameFormat == 3||gameFormat == 4){
						topNItem.setVisibility(View.VISIBLE);
						topNItem.setItemData(false, "取前N组成绩排行", null,"请输入分队成绩排名前N组数", true, true, false);
						topNItem.setInputType(InputType.TYPE_CLASS_NUMBER);
					}else{
						topNItem.setVisibility(View.GONE);
					}
					
					// Only format 0 allows group mode 1, so any other format resets the mode to 0
					// and refreshes its row.
					if(gameFormat != 0){
						groupMode = 0;
						groupModeItem.setContent(getGroupModeName(groupMode));
					}

				} else if (requestCode == 109) {// 选取分组方式
					groupModeItem.setContent(resltitem.value);
					groupMode = Integer.valueOf(resltitem.key);

				} else if (requestCode == 105) {// 球童模式
					caddieItem.setContent(resltitem.value);
					caddieMode = Integer.valueOf(resltitem.key);
				} else if (requestCode == 103) { // 是否公开

					openItem.setContent(resltitem.value);
					privacy = Integer.valueOf(resltitem.key);

				} else if (requestCode == 110) {// 报名方式
					applyOpenItem.setContent(resltitem.value);
					applyMode = Integer.valueOf(resltitem.key);
				} else if (requestCode == 104) {

					openApplyActivity();

				} else if (requestCode == 106) {// 分队比赛
					// The squad row is updated only when the new list has entries; an empty list
					// still replaces squads.
					squads = (ArrayList<Squad>) data
							.getSerializableExtra("fendui");

					if (squads != null && squads.size() > 0) {
						String name = "";

						for (int i = 0; i < squads.size(); i++) {
							name += squads.get(i).squad_name
									+ (i == squads.size() - 1 ? "" : ",");
						}

						squadItem.setContent(name);
					}

				}  else if (requestCode == 107) {
					// 获取被邀请方球队
					teams = (ArrayList<TeamInfo>) data
							.getSerializableExtra("teamlist");

					String name = "";
					for (int i = 0; i < teams.size(); i++) {
						name += teams.get(i).team_name
								+ (i == teams.size() - 1 ? "" : ",");
					}

					invitedTeamItem.setContent(name);
				} else if (requestCode == 113) {

					// Takes cost, payment entries, prepayment flag and refund deadline from the
					// price screen, defaulting the flag and deadline to 0, then rebuilds the price
					// row.
					cost = data.getStringExtra("cost");
					payInfo = (ArrayList<PaymentItem>) data.getSerializableExtra("payinfo");

					isPrePayment = data.getIntExtra("is_pre_payment", 0);
					refundEndTime = data.getLongExtra("refund_end_time", 0);

					refreshPayInfo();
				}
			}
		}
	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(View view) {
		// Each picker row passes its current text as "curitem", and the result comes back under
		// the request code handled in onActivityResult.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.create_game_confirm_btn:
			
			// Clicks are blocked only while collectAndSubmit runs on this thread; the network
			// request itself continues after the button is enabled again.
			confirmButton.setClickable(false);
			collectAndSubmit();
			confirmButton.setClickable(true);
			break;
		case R.id.create_game_rule_state:// 打球规则
			Intent intent = new Intent(CreateGameActivity.this,
					SelectItemActivity.class);
			String[] items = new String[] {
					getResources().getString(R.string.gamematchrule_default),
					getResources().getString(R.string.gamematchrule_notouch),
					getResources().getString(R.string.gamematchrule_liumang),
					getResources().getString(R.string.gamematchrule_other) };
			// Keys 0 to 3 line up with the four rule names, matching getMatchRuleName.
			String[] itemKeys = new String[] { "0", "1", "2", "3" };
			intent.putExtra("items", items);
			intent.putExtra("itemKeys", itemKeys);

			intent.putExtra("curitem", ruleItem.getContent());
			intent.putExtra("titlename", "选择规则");
			startActivityForResult(intent, 102);
			break;

		case R.id.create_game_format_state: // 选择赛制
			Intent intent2 = new Intent(this, SelectItemActivity.class);
			String[] items2 = new String[] {
					getResources().getString(R.string.gameformat_gross_text),
					getResources().getString(
							R.string.gameformat_fourball_hole_text),
					getResources().getString(R.string.gameformat_fourball_gross_text),
					getResources().getString(
							R.string.gameformat_secondball_hole_text),
					getResources().getString(R.string.gameformat_secondball_gross_text),
					getResources().getString(R.string.gameformat_fourball_best_hole_text),
					getResources().getString(R.string.gameformat_fourball_best_gross_text) 
					};
			// The keys follow the display order, not numeric order: the third item has key 3 and
			// the fourth key 2, matching getGameFormatName.
			String[] itemKeys2 = new String[] { "0", "1", "3", "2", "4", "5", "6" };
			intent2.putExtra("items", items2);
			intent2.putExtra("itemKeys", itemKeys2);
			intent2.putExtra("curitem", formatItem.getContent());
			intent2.putExtra("titlename", "选择赛制");
			intent2.putExtra("from", "gameformat");
			startActivityForResult(intent2, 108);
			break;

		case R.id.create_game_group_mode: // 分组方式
			Intent intentCircle = new Intent(this, SelectItemActivity.class);
			
			// The by-user group mode is offered only for format 0; other formats list only the
			// by-admin mode.
			if(gameFormat == 0){
				String[] itemsCircle = new String[] {
						getResources().getString(R.string.gamegroupmode_byadmin),
						getResources().getString(R.string.gamegroupmode_byuser) };
				String[] itemKeysCircle = new String[] { "0", "1"};
				
				intentCircle.putExtra("items", itemsCircle);
				intentCircle.putExtra("itemKeys", itemKeysCircle);
				
			}else{
				String[] itemsCircle = new String[] {
						getResources().getString(R.string.gamegroupmode_byadmin)};
				String[] itemKeysCircle = new String[] { "0" };
				
				intentCircle.putExtra("items", itemsCircle);
				intentCircle.putExtra("itemKeys", itemKeysCircle);
			}

			intentCircle.putExtra("curitem", groupModeItem.getContent());
			intentCircle.putExtra("titlename", "分组方式");
			startActivityForResult(intentCircle, 109);
			break;

		case R.id.create_game_select_age:
			showAgePicker();
			break;

		case R.id.create_game_caddie_state:
			Intent intent4 = new Intent(this, SelectItemActivity.class);
			String[] itemKeys4 = new String[] { "0", "1" };
			intent4.putExtra("items", getResources().getStringArray(R.array.caddie_mode));
			intent4.putExtra("itemKeys", itemKeys4);

			intent4.putExtra("curitem", caddieItem.getContent());
			intent4.putExtra("titlename", "是否公开球童记分");
			intent4.putExtra("from", "caddiemode");
			startActivityForResult(intent4, 105);
			break;

		case R.id.create_game_select_gender:// 选择性别
			Intent in = new Intent(CreateGameActivity.this,
					SelectItemActivity.class);
			in.putExtra("from", "yueqiuselectsex");
			in.putExtra("titlename", "性别要求");
			in.putExtra("itemKeys", new String[] { "0", "1", "2" });
			in.putExtra(
					"curitem",
					getResources().getStringArray(R.array.yueqiu_select_gender)[gender]);
			in.putExtra("items",
					getResources().getStringArray(R.array.yueqiu_select_gender));
			startActivityForResult(in, 112);
			break;

		case R.id.create_game_select_industry:// 选择行业
			Intent in1 = new Intent(CreateGameActivity.this,
					SelectIndustryActivity.class);
			in1.putExtra("from", "createyueqiu");
			in1.putExtra("meindustry", industry);
			in1.putExtra("otherindustry", industryRequirement);
			startActivityForResult(in1, 111);
			break;

		case R.id.create_game_course_name:
			Intent intent5 = new Intent(CreateGameActivity.this,
					SelectCourseActivity.class);
			String from;
			// Types 1 and 4 use the "team" mode; type 2 uses "selectcourse", but switches to
			// "team" when editing a game that already has half-courts; every other type uses
			// "immediatly".
			if (gameType == 1||gameType == 4) {
				from = "team";
			} else if (gameType == 2){
				from = "selectcourse";
				if (gameData != null && gameData.game_info != null && gameData.game_info.court_info != null && gameData.game_info.court_info.size() > 0) {
					from = "team";
				}
			}else{
				from = "immediatly";
			}
			intent5.putExtra(SelectCourseActivity.EXTRA_FROM, from);
			startActivityForResult(intent5, 101);
			break;

		case R.id.create_game_enroll_over_time://报名截至时间
			
			pickerMode = 1;
			GregorianCalendar cal2 = new GregorianCalendar();
			// The pickers start from the stored enrollment end, or from now when none is set yet.
			cal2.setTime(new Date(enrollEndTime <= 0 ? System.currentTimeMillis() : enrollEndTime));
			datePicker.updateDate(cal2.get(Calendar.YEAR),
					cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(cal2.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal2.get(Calendar.MINUTE));

			timeDialog.show();
			break;
			
		case R.id.create_game_start_time:// 开始时间
			
			pickerMode = 0;
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(new Date(startTime <= 0 ? System.currentTimeMillis() : startTime));
			datePicker.updateDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			timeDialog.show();
			break;

		case R.id.create_game_default_man_tland: // 男T
			
			showTlandPicker(0);
			
			break;
			
		case R.id.create_game_default_woman_tland: // 女T
			
			showTlandPicker(1);

			break;
		case R.id.create_game_open_state: // 是否公开
			Intent intent6 = new Intent(this, SelectItemActivity.class);
			String[] itemKeys6 = new String[] { "0", "1", "2" };
			intent6.putExtra("items", getResources().getStringArray(R.array.gamematchisopen));
			intent6.putExtra("itemKeys", itemKeys6);

			intent6.putExtra("curitem", openItem.getContent());
			intent6.putExtra("titlename", "是否公开");
			startActivityForResult(intent6, 103);
			break;

		case R.id.create_game_applyopen_state:// 报名方式

			Intent in2 = new Intent(this, SelectItemActivity.class);

			if (gameType == 2) {
				String[] itemKeys2a = new String[] { "0", "1", "2" };
				in2.putExtra("items", getResources().getStringArray(
						R.array.applyyueqiugameopen));
				in2.putExtra("itemKeys", itemKeys2a);
			} else {
				String[] itemKeys2a = new String[] { "0", "1" };
				in2.putExtra("items", getResources().getStringArray(
						R.array.applyteamgameopen));
				in2.putExtra("itemKeys", itemKeys2a);
			}

			in2.putExtra("curitem", applyOpenItem.getContent());
			in2.putExtra("titlename", "报名方式");

			startActivityForResult(in2, 110);
			break;

		case R.id.create_game_fendui_info:
			Intent in3 = new Intent(CreateGameActivity.this,
					EditSquadActivity.class);
			in3.putExtra("fendui", squads);
			startActivityForResult(in3, 106);
			break;

		case R.id.create_game_game_team_invited: // 受邀方

			Intent inteam = new Intent(CreateGameActivity.this,
					InvitedTeamActivity.class);
			inteam.putExtra("teamlist", teams);
			startActivityForResult(inteam, 107);
			break;

		case R.id.create_game_game_team_initiator:
		case R.id.create_game_team_name:
			Intent intent8 = new Intent(CreateGameActivity.this,
					TeamListActivity.class);
			intent8.putExtra("from", "selectTeam");
			startActivityForResult(intent8, 100);
			break;
		case R.id.create_game_price_value:

			// Editing prepaid pricing on a game that already has players asks for confirmation
			// first, because the message warns that existing applicants will be cancelled.
			if(isPrePayment == 1 && gameData != null && gameData.player_num > 0){
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setTitle("提示");
				dialog.setMessage("比赛已经有人报名，如果修改价格信息，所有报名球手将被取消报名！");
				dialog.setPositiveButton("修改", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						openPayInfoActivity();
					}
				});
				dialog.setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				openPayInfoActivity();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The type defaults to 1 and a missing "gamedata" extra leaves gameData null, which means
		// create mode.
		gameType = getIntent().getIntExtra("type", 1);
		gameData = (GameDetail) getIntent().getSerializableExtra("gamedata");

		// The user's own industry comes from stored prefs; an empty stored key leaves it null.
		industry = StringUtils.isEmpty(UserPrefs.getIndustry(this)) ? null
				: new KeyValue(UserPrefs.getIndustry(this),
				UserPrefs.getIndustryName(this));

		// Runs after super.onCreate and relies on the views bound in createContentView being
		// assigned by now.
		initViewsByType();

		// The receiver lets a successful share result move the screen on; it is unregistered in
		// onDestroy with the same instance.
		WxResultBroadcasts.registerResultReceiver(this, wxReceiver = new SuccessReceiver());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxResultBroadcasts.unregisterResultReceiver(this, wxReceiver);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// Inflates the form, sets each row's title and hint, and makes this activity the click
		// listener of every interactive row. Rows are bound here and later hidden or reordered by
		// type in initViewsByType.
		View view = getLayoutInflater().inflate(R.layout.create_game_layout, null);

		requiredTipsView = (TextView) view.findViewById(R.id.create_game_requird_tips);
		requiredTipsView.setText("注：红色 “★” 为必填项");

		teamInitiatorItem = (ListItem1Layout) view.findViewById(R.id.create_game_game_team_initiator);
		teamInitiatorItem.setTitleAndContent(true, "比赛发起方", "请选择球队");

		invitedTeamItem = (ListItem1Layout) view.findViewById(R.id.create_game_game_team_invited);
		invitedTeamItem.setTitleAndContent(true, "受邀方", "请选择其他参加比赛的球队");

		gameNameItem = (ListItem1Layout) view.findViewById(R.id.create_game_game_name);
		gameNameItem.setItemData(true, "活动名称", null, "请输入比赛名称", true, true, false);
		
		teamNameItem = (ListItem1Layout) view.findViewById(R.id.create_game_team_name);
		teamNameItem.setTitleAndContent(true, "球队名称", "请选择球队");
		courseItem = (ListItem1Layout) view.findViewById(R.id.create_game_course_name);
		courseItem.setTitleAndContent(true, "球场名称", "请选择球场");
		otherInfoLayout = (LinearLayout) view.findViewById(R.id.create_game_yueqiu_other_info_layout);
		industryItem = (ListItem1Layout) view.findViewById(R.id.create_game_select_industry);
		industryItem.setTitleAndContent(false, "行业要求", "请选择行业");
		genderItem = (ListItem1Layout) view.findViewById(R.id.create_game_select_gender);
		genderItem.setTitleAndContent(false, "性别要求", "请选择性别要求");
		ageItem = (ListItem1Layout) view.findViewById(R.id.create_game_select_age);
		ageItem.setTitleAndContent(false, "年龄要求", "请选择年龄区间");

		handicapItem = (ListItem1Layout) view.findViewById(R.id.create_game_select_chadian);
		handicapItem.setItemData(false, "差点要求", null, "请输入差点", true, true, false);

		playersLayout = (SubGroupLayout) view.findViewById(R.id.create_game_players);
		// Starts with one group, so submitImmediateGame can always read group 0.
		playersLayout.initGroups(1);
		playersLayout.gameType = 3;
		
		startTimeItem = (ListItem1Layout) view.findViewById(R.id.create_game_start_time);
		startTimeItem.setTitleAndContent(true, "开球时间", "请选择开球时间");
		enrollEndItem = (ListItem1Layout) view.findViewById(R.id.create_game_enroll_over_time);
		enrollEndItem.setTitleAndContent(false, "报名截至时间", "请选择截止时间");

		// 默认比赛tland
		defaultTlandLayout = (LinearLayout) view.findViewById(R.id.create_game_default_tland_layout);
		
		manTlandItem = (ListItem1Layout) view.findViewById(R.id.create_game_default_man_tland);
		womanTlandItem = (ListItem1Layout) view.findViewById(R.id.create_game_default_woman_tland);
		// Hidden by default; initViewsByType shows the tee rows only for types 1 and 4.
		defaultTlandLayout.setVisibility(View.GONE);
		
		manTlandItem.setTitleAndContent(false, "比赛时默认男蓝T(可修改):", null);
		womanTlandItem.setTitleAndContent(false, "比赛时默认女红T(可修改):", null);
		
		openItem = (ListItem1Layout) view.findViewById(R.id.create_game_open_state);
		openItem.setTitleAndContent(false, "是否公开", null);
		applyOpenItem = (ListItem1Layout) view.findViewById(R.id.create_game_applyopen_state);
		applyOpenItem.setTitleAndContent(false, "报名方式", null);

		ruleItem = (ListItem1Layout) view.findViewById(R.id.create_game_rule_state);
		ruleItem.setTitleAndContent(false, "打球规则", null);

		formatItem = (ListItem1Layout) view.findViewById(R.id.create_game_format_state);
		formatItem.setTitleAndContent(false, "赛制", null);

		groupModeItem = (ListItem1Layout) view.findViewById(R.id.create_game_group_mode);
		groupModeItem.setTitleAndContent(false, "分组方式", null);

		caddieItem = (ListItem1Layout) view.findViewById(R.id.create_game_caddie_state);
		caddieItem.setTitleAndContent(false, "是否公开球童记分", null);

		squadItem = (ListItem1Layout) view.findViewById(R.id.create_game_fendui_info);
		squadItem.setTitleAndContent(false, "分队比赛(球员报名时可自行选队):", "如：红队、蓝队、黄队");
		topNItem = (ListItem1Layout) view.findViewById(R.id.create_game_top_n_ranking);
		topNItem.setItemData(false, "取前N名成绩排行", null,"请输入分队成绩排名前N名人数", true, true, false);
		topNItem.setInputType(InputType.TYPE_CLASS_NUMBER);

		priceItem = (ListItem1Layout) view.findViewById(R.id.create_game_price_value);
		priceItem.setTitleAndContent(false, "设置打球费用", "请输入打球需要的费用");
		priceItem.setTextViewMinHeight(DensityUtil.dip2px(this, 45));

		phoneItem = (ListItem1Layout) view.findViewById(R.id.create_game_creator_phone);
		phoneItem.setItemData(false, "联系人电话", null, "请输入联系人电话", true, true, false);

		phoneItem.setEditTextMinHeight(DensityUtil.dip2px(this, 45));

		awardItem = (ListItem1Layout) view.findViewById(R.id.create_game_award_gifts);
		awardItem.setItemData(false, "奖项礼品", null, "设置些奖项礼品吧~~",
				true, true, false);
		awardItem.setEditTextMinHeight(DensityUtil.dip2px(this, 120));

		remarkItem = (ListItem1Layout) view.findViewById(R.id.create_game_mark);
		remarkItem.setItemData(false, "比赛备注", null, "写点备注吧!",
				true, true, false);
		remarkItem.setEditTextMinHeight(DensityUtil.dip2px(this, 120));

		confirmButton = (Button) view.findViewById(R.id.create_game_confirm_btn);
		confirmButton.setOnClickListener(this);

		teamNameItem.setOnClickListener(this);
		teamInitiatorItem.setOnClickListener(this);
		invitedTeamItem.setOnClickListener(this);

		courseItem.setOnClickListener(this);
		industryItem.setOnClickListener(this);
		genderItem.setOnClickListener(this);
		ageItem.setOnClickListener(this);

		manTlandItem.setOnClickListener(this);
		womanTlandItem.setOnClickListener(this);

		priceItem.setOnClickListener(this);
		squadItem.setOnClickListener(this);

		startTimeItem.setOnClickListener(this);
		enrollEndItem.setOnClickListener(this);
		
		openItem.setOnClickListener(this);
		applyOpenItem.setOnClickListener(this);

		ruleItem.setOnClickListener(this);
		formatItem.setOnClickListener(this);
		groupModeItem.setOnClickListener(this);
		caddieItem.setOnClickListener(this);

		return view;
	}


	/**
	 * Listens for the share result broadcast; a true "issuccess" extra opens the apply screen for
	 * the current gameId.
	 */
	class SuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent != null){
				// A missing extra counts as failure, so nothing happens.
				boolean isSuccess = intent.getBooleanExtra("issuccess", false);
				if(isSuccess){
					openApplyActivity();
				}
			}
		}
	}
}
